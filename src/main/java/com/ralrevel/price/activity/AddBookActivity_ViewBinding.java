/*
 * Binds AddBookActivity's annotated views and click handlers in the way Butter Knife does. The
 * constructor finds each view by id under the source view, assigns the typed fields on the target,
 * and attaches debouncing listeners that all forward to target.onClick, which switches on the view
 * id. It also keeps its own references to the clickable views so that unbind can detach their
 * listeners. unbind then clears both the target's fields and the listeners; it works once and
 * throws on any later call.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class AddBookActivity_ViewBinding implements Unbinder {
    /**
     * Set for the lifetime of the binding; null marks the bindings as already cleared.
     */
    private AddBookActivity target;

    @UiThread
    public AddBookActivity_ViewBinding(AddBookActivity target) {
        // With no explicit source, views are searched under the whole window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddBookActivity_ViewBinding(AddBookActivity target, View source) {
        this.target = target;

        // Each lookup throws with its description string when the id is missing or the view is not
        // of the requested type.
        target.mMode = Utils.findRequiredViewAsType(source, R.id.mode, "field 'mMode'", EditText.class);
        target.mYear = Utils.findRequiredViewAsType(source, R.id.year, "field 'mYear'", EditText.class);
        target.mCity = Utils.findRequiredViewAsType(source, R.id.city, "field 'mCity'", EditText.class);
        target.mMile = Utils.findRequiredViewAsType(source, R.id.mile, "field 'mMile'", EditText.class);
        target.mColor = Utils.findRequiredViewAsType(source, R.id.color, "field 'mColor'", EditText.class);
        target.mGear = Utils.findRequiredViewAsType(source, R.id.gear, "field 'mGear'", EditText.class);
        target.mStandard = Utils.findRequiredViewAsType(source, R.id.standard, "field 'mStandard'", EditText.class);
        target.mStatus = Utils.findRequiredViewAsType(source, R.id.status, "field 'mStatus'", EditText.class);
        target.mStatusLayout = Utils.findRequiredViewAsType(source, R.id.s_layout, "field 'mStatusLayout'", FrameLayout.class);
        View view;
        // The book view is both a field and a click target, so it is found once, cast for mBook,
        // and kept for unbind.
        view = Utils.findRequiredView(source, R.id.book, "field 'mBook' and method 'onClick'");
        target.mBook = Utils.castView(view, R.id.book, "field 'mBook'", TextView.class);
        bookView = view;
        // Butter Knife's debouncing listener drops repeated taps that arrive before the previous
        // click has been dispatched, so one burst yields one onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The row layouts are not fields on the activity; they are bound only to route their
        // clicks into the shared onClick.
        view = Utils.findRequiredView(source, R.id.car_layout, "method 'onClick'");
        carLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.year_layout, "method 'onClick'");
        yearLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.city_layout, "method 'onClick'");
        cityLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.mile_layout, "method 'onClick'");
        mileLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.color_layout, "method 'onClick'");
        colorLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.gear_layout, "method 'onClick'");
        gearLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.standard_layout, "method 'onClick'");
        standardLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.status_layout, "method 'onClick'");
        statusLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Held only so that unbind can remove the listeners set in the constructor.
     */
    private View bookView;
    private View carLayout;
    private View yearLayout;
    private View cityLayout;
    private View mileLayout;
    private View colorLayout;
    private View gearLayout;
    private View standardLayout;
    private View statusLayout;

    @Override
    @CallSuper
    public void unbind() {
        // Copying target and nulling the field first makes a second unbind throw instead of
        // clearing twice.
        AddBookActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields stops the activity from holding views after unbinding.
        target.mMode = null;
        target.mYear = null;
        target.mCity = null;
        target.mMile = null;
        target.mColor = null;
        target.mGear = null;
        target.mStandard = null;
        target.mStatus = null;
        target.mStatusLayout = null;
        target.mBook = null;
        // Each listener refers to target, so it is removed before the view reference is dropped.
        bookView.setOnClickListener(null);
        bookView = null;
        carLayout.setOnClickListener(null);
        carLayout = null;
        yearLayout.setOnClickListener(null);
        yearLayout = null;
        cityLayout.setOnClickListener(null);
        cityLayout = null;
        mileLayout.setOnClickListener(null);
        mileLayout = null;
        colorLayout.setOnClickListener(null);
        colorLayout = null;
        gearLayout.setOnClickListener(null);
        gearLayout = null;
        standardLayout.setOnClickListener(null);
        standardLayout = null;
        statusLayout.setOnClickListener(null);
        statusLayout = null;
    }
}
