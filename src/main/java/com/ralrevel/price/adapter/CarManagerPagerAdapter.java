/*
 * Drives a five-tab pager of CarManagerListFragment pages, one for each car status from all to
 * sold. getFragment creates a page the first time its position is asked for and tells it its tab
 * index through setContType. It then keeps the page in a SparseArray, so later calls return the
 * same instance.
 */
package com.ralrevel.price.adapter;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ralrevel.price.fragment.CarManagerListFragment;

public class CarManagerPagerAdapter extends FragmentPagerAdapter {
    public static final int PAGE_ALL = 0;
    public static final int PAGE_CONTACTED = 1;
    public static final int PAGE_VIEWED = 2;
    public static final int PAGE_RECEIVED = 3;
    public static final int PAGE_SOLD = 4;
    /**
     * Pages are keyed by position and are never removed once created.
     */
    private final SparseArray<CarManagerListFragment> fragments = new SparseArray<>();

    public CarManagerPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public CarManagerListFragment getFragment(int position) {
        CarManagerListFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = new CarManagerListFragment();
            // The position is used as the content type. It matches the PAGE_ constants, 0 to 4.
            fragment.setContType(position);
            fragments.append(position, fragment);
        }
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        // Matches the five PAGE_ constants and the five titles below.
        return 5;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "全部";
            case 1:
                return "已联系";
            case 2:
                return "已看车";
            case 3:
                return "已收车";
            case 4:
                return "已销售";

        }
        // Any position outside 0 to 4 gets an empty title.
        return "";
    }
}
