/*
 * Connects FreeAskLowestCarPriceActivity's mLayout field to its view by id and clears it again.
 * Binding from an activity searches its window's decor view, and findRequiredViewAsType fails when
 * the view is missing or of the wrong type. unbind drops the target first, so a second call throws
 * IllegalStateException.
 */
package com.ralrevel.price.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

public class FreeAskLowestCarPriceActivity_ViewBinding implements Unbinder {
  private FreeAskLowestCarPriceActivity target;

  @UiThread
  public FreeAskLowestCarPriceActivity_ViewBinding(FreeAskLowestCarPriceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FreeAskLowestCarPriceActivity_ViewBinding(FreeAskLowestCarPriceActivity target, View source) {
    this.target = target;

    target.mLayout = Utils.findRequiredViewAsType(source, R.id.mLayout, "field 'mLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FreeAskLowestCarPriceActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLayout = null;
  }
}
