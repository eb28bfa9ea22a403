/*
 * Wires the coins activity's views: the coin count and protocol text views are stored in its
 * fields, and the protocol, buy-coins and bill views each get a debouncing click listener that
 * calls the activity's onClick with the tapped view. The three clickable views are kept so unbind
 * can remove their listeners and drop every reference.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class MyCoinsActivity_ViewBinding implements Unbinder {
    private MyCoinsActivity target;

    /**
     * Kept only for unbind; protocol is both a field and a click target, while buy-coins and bill
     * are click targets only.
     */
    private View protocolView;
    private View buyCoinsView;
    private View billView;

    @UiThread
    public MyCoinsActivity_ViewBinding(MyCoinsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyCoinsActivity_ViewBinding(MyCoinsActivity target, View source) {
        this.target = target;
        target.coinNumber = Utils.findRequiredViewAsType(source, R.id.coin_number, "field 'coinNumber'", TextView.class);
        // One lookup serves both the field and the listener, so the error text names both uses.
        View temp = Utils.findRequiredView(source, R.id.protocol, "field 'protocol' and method 'onClick'");
        target.protocol = Utils.castView(temp, R.id.protocol, "field 'protocol'", TextView.class);
        protocolView = temp;
        // The debouncing base ignores further clicks until its re-enable runs on the next
        // main-loop pass, so a quick double tap starts only one screen.
        temp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        temp = Utils.findRequiredView(source, R.id.buy_coins, "method 'onClick'");
        buyCoinsView = temp;
        temp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        temp = Utils.findRequiredView(source, R.id.bill, "method 'onClick'");
        billView = temp;
        temp.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyCoinsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coinNumber = null;
        target.protocol = null;

        // Removing listeners stops a later tap from reaching onClick on an activity whose fields
        // are already null.
        protocolView.setOnClickListener(null);
        protocolView = null;
        buyCoinsView.setOnClickListener(null);
        buyCoinsView = null;
        billView.setOnClickListener(null);
        billView = null;
    }
}
