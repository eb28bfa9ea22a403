/*
 * Wires three clickable views to the activity's onclick method and later unwires them. The
 * constructors look up each view under the given root, by default the window's decor view, and
 * fail if one is missing. Clicks pass through debouncing listeners to target.onclick with the
 * clicked view, so onclick tells them apart by id. unbind clears the listeners and the held
 * references.
 */
package com.ralrevel.kotlin.modules.enquiry;

import android.view.View;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public final class EnquireDetailAcitivty_ViewBinding implements Unbinder {
  private EnquireDetailAcitivty target;

  private View lookCarConfigureView;

  private View bidView;

  private View actionView;

  @UiThread
  public EnquireDetailAcitivty_ViewBinding(EnquireDetailAcitivty target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EnquireDetailAcitivty_ViewBinding(final EnquireDetailAcitivty target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_look_car_configure, "method 'onclick'");
    lookCarConfigureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_bid, "method 'onclick'");
    bidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_action, "method 'onclick'");
    actionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onclick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind finds target already null and throws, so unbinding may happen only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    lookCarConfigureView.setOnClickListener(null);
    lookCarConfigureView = null;
    bidView.setOnClickListener(null);
    bidView = null;
    actionView.setOnClickListener(null);
    actionView = null;
  }
}
