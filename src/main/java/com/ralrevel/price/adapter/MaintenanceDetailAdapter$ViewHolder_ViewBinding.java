/*
 * Binds the five text views of a MaintenanceDetailAdapter.ViewHolder and releases them again. The
 * constructor finds each view by id in the source view, checks its type and stores it in the
 * matching holder field. unbind sets those fields back to null. findRequiredViewAsType reports the
 * field name when a view is missing, so a layout without one of these ids fails at bind time
 * rather than later.
 */
package com.ralrevel.price.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MaintenanceDetailAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is set to null on unbind, and that null is how a second unbind call
     * is detected.
     */
    private MaintenanceDetailAdapter.ViewHolder target;

    @UiThread
    public MaintenanceDetailAdapter$ViewHolder_ViewBinding(MaintenanceDetailAdapter.ViewHolder target, View source) {
        this.target = target;

        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.mile = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.mile, "field 'mile'", TextView.class);
        target.type = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.type, "field 'type'", TextView.class);
        target.item = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.item, "field 'item'", TextView.class);
        target.part = Utils.findRequiredViewAsType(source, com.ralrevel.price.R.id.part, "field 'part'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MaintenanceDetailAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so any later unbind call throws
        // even though this one ran.
        this.target = null;

        target.time = null;
        target.mile = null;
        target.type = null;
        target.item = null;
        target.part = null;
    }
}
