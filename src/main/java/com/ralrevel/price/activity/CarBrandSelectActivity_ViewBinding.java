/*
 * Binds CarBrandSelectActivity's list and SlideBar fields to the views with ids lv and slidebar,
 * throwing if either is missing or of the wrong type, and clears both fields on unbind.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.SlideBar;

public class CarBrandSelectActivity_ViewBinding implements Unbinder {
    private CarBrandSelectActivity target;

    @UiThread
    public CarBrandSelectActivity_ViewBinding(CarBrandSelectActivity target) {
        // The one-argument form searches the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public CarBrandSelectActivity_ViewBinding(CarBrandSelectActivity target, View source) {
        this.target = target;

        target.brandListView = Utils.findRequiredViewAsType(source, R.id.lv, "field 'brandListView'", ListView.class);
        target.slideBar = Utils.findRequiredViewAsType(source, R.id.slidebar, "field 'slideBar'", SlideBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CarBrandSelectActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.brandListView = null;
        target.slideBar = null;
    }
}
