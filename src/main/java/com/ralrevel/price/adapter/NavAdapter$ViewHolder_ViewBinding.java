/*
 * Binds the icon and title views of a NavAdapter.ViewHolder from the row view, and clears them on
 * unbind. findRequiredViewAsType reports the field name when a view is missing or of the wrong
 * type.
 */
package com.ralrevel.price.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class NavAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound. It is null once unbound, and that is how a second unbind call is
     * detected.
     */
    private NavAdapter.ViewHolder target;

    @UiThread
    public NavAdapter$ViewHolder_ViewBinding(NavAdapter.ViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        NavAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
    }
}
