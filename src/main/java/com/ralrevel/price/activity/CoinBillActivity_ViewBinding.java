/*
 * Connects CoinBillActivity's coinNumber and mLayout fields to their views by id and clears them
 * again. Binding from an activity searches its window's decor view, and findRequiredViewAsType
 * fails when a view is missing or of the wrong type. unbind drops the target first, so calling it
 * a second time throws IllegalStateException.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

public class CoinBillActivity_ViewBinding implements Unbinder {
  private CoinBillActivity target;

  @UiThread
  public CoinBillActivity_ViewBinding(CoinBillActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoinBillActivity_ViewBinding(CoinBillActivity target, View source) {
    this.target = target;

    target.coinNumber = Utils.findRequiredViewAsType(source, R.id.coin_number, "field 'coinNumber'", TextView.class);
    target.mLayout = Utils.findRequiredViewAsType(source, R.id.mLayout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinBillActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coinNumber = null;
    target.mLayout = null;
  }
}
