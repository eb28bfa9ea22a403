/*
 * Binds CarManagerActivity's tab layout and view pager to the views with ids tab_layout and
 * view_pager, throwing if either is missing or of the wrong type, and clears both fields on
 * unbind.
 */
package com.ralrevel.price.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.branerio.imlib.R;
import com.google.android.material.tabs.TabLayout;

public class CarManagerActivity_ViewBinding implements Unbinder {
    private CarManagerActivity target;

    @UiThread
    public CarManagerActivity_ViewBinding(CarManagerActivity target) {
        // The one-argument form searches the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CarManagerActivity_ViewBinding(CarManagerActivity target, View source) {
        this.target = target;

        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarManagerActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
    }
}
