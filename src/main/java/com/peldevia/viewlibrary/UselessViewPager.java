package com.peldevia.viewlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager the user can't swipe: pages change only from code (tabs, setCurrentItem). */
public class UselessViewPager extends ViewPager {
    public UselessViewPager(Context context) {
        super(context);
    }

    public UselessViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
