/*
 * Shows the user's car listings in tabs over a ViewPager whose pages come from
 * CarManagerPagerAdapter.
 */
package com.ralrevel.price.activity;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.ralrevel.price.adapter.CarManagerPagerAdapter;
import com.branerio.imlib.R;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.viewlibrary.Activity.BaseActivity;

public class CarManagerActivity extends BaseActivity {
    /**
     * View ids here come from the imported com.branerio.imlib R class, while getLayoutId uses
     * com.ralrevel.price.R.
     */
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tab_layout)
    TabLayout mTabLayout;
    private CarManagerPagerAdapter pagerAdapter;

    @Override
    public void initViews(Bundle savedInstanceState) {
        titleBar.setTitle("个人车源管理");
        pagerAdapter = new CarManagerPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // Opens on index 1, the second page, rather than the first.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void initData() {

    }

    public CarManagerPagerAdapter getPagerAdapter() {
        return pagerAdapter;
    }

    /**
     * Shows the shared loading dialog; refresh decides whether the user can dismiss it with back.
     */
    public void refreshList(boolean refresh) {
        super.showLoading();
        loadingDialog.setCancelable(refresh);
    }

    @Override
    public int getLayoutId() {
        return com.ralrevel.price.R.layout.activity_car_manager;
    }
}
