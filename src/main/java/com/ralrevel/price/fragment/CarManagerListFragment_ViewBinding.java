/*
 * Binds and releases the fragment's RefreshLayout field: the constructor finds the view with id
 * list in the inflated layout and assigns it, and unbind clears the field again.
 */
package com.ralrevel.price.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

public class CarManagerListFragment_ViewBinding implements Unbinder {
  private CarManagerListFragment target;

  @UiThread
  public CarManagerListFragment_ViewBinding(CarManagerListFragment target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.list, "field 'refreshLayout'", RefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CarManagerListFragment target = this.target;
    // A second unbind call throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
  }
}
