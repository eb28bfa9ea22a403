/*
 * Binds the activity's bad-network layout, found under its window's decor view, into the activity
 * field, and clears that field on unbind; a second unbind throws.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.peldevia.amoycar.R;

public class MessageListActivity_ViewBinding implements Unbinder {
    private MessageListActivity target;

    @UiThread
    public MessageListActivity_ViewBinding(MessageListActivity target) {
        // Uses the window's decor view as the search root, so the content view must already be set
        // or the required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MessageListActivity_ViewBinding(MessageListActivity target, View source) {
        this.target = target;
        target.badNetwork = Utils.findRequiredViewAsType(source, R.id.bad_network, "field 'badNetwork'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageListActivity target = this.target;
        // A null target marks a finished unbind, so calling unbind twice fails loudly here rather
        // than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.badNetwork = null;
    }
}
