/*
 * Looks up the refresh layout, tab layout and criteria text view under a root view and stores them
 * in the activity's fields; unbind nulls the same three fields and the stored target. Construction
 * and unbind each run once, in that order, since a second unbind throws.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.branerio.library.RefreshLayout;
import com.google.android.material.tabs.TabLayout;

public class MyCarListActivity_ViewBinding implements Unbinder {
    private MyCarListActivity target;

    @UiThread
    public MyCarListActivity_ViewBinding(MyCarListActivity target) {
        // Uses the window's decor view as the root, so this must run after the activity's content
        // view is set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyCarListActivity_ViewBinding(MyCarListActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or the view is not of the given class; the
        // quoted string names the field in that error message.
        target.refresh_layout = Utils.findRequiredViewAsType(source, R.id.refresh_layout, "field 'refresh_layout'", RefreshLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.tv_criteria = Utils.findRequiredViewAsType(source, R.id.tv_criteria, "field 'tv_criteria'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCarListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Target is cleared before the fields, so any later unbind hits the exception above even
        // if field clearing were interrupted.
        this.target = null;

        target.refresh_layout = null;
        target.tabLayout = null;
        target.tv_criteria = null;
    }
}
