/*
 * Binds ReportCarActivity's five radio buttons, radio group and submit view, routes debounced
 * submit clicks to onViewClicked, and releases everything in unbind. Every lookup is required, so
 * construction throws if the layout lacks any of these ids.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class ReportCarActivity_ViewBinding implements Unbinder {
  private ReportCarActivity target;

  /**
   * Kept only so unbind can detach the submit listener.
   */
  private View submitView;

  @UiThread
  public ReportCarActivity_ViewBinding(ReportCarActivity target) {
    // Lookups are rooted at the decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportCarActivity_ViewBinding(final ReportCarActivity target, View source) {
    this.target = target;

    View view;
    target.mRbItem1 = Utils.findRequiredViewAsType(source, R.id.rb_item1, "field 'mRbItem1'", RadioButton.class);
    target.mRbItem2 = Utils.findRequiredViewAsType(source, R.id.rb_item2, "field 'mRbItem2'", RadioButton.class);
    target.mRbItem3 = Utils.findRequiredViewAsType(source, R.id.rb_item3, "field 'mRbItem3'", RadioButton.class);
    target.mRbItem4 = Utils.findRequiredViewAsType(source, R.id.rb_item4, "field 'mRbItem4'", RadioButton.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.tv_submit, "field 'mTvSubmit' and method 'onViewClicked'");
    target.mTvSubmit = Utils.castView(view, R.id.tv_submit, "field 'mTvSubmit'", TextView.class);
    submitView = view;
    // Debounced: clicks that arrive before the main thread re-enables the listener are dropped,
    // which limits duplicate report posts from a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mRbItem5 = Utils.findRequiredViewAsType(source, R.id.rb_item5, "field 'mRbItem5'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportCarActivity target = this.target;
    // The first call nulled target, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRbItem1 = null;
    target.mRbItem2 = null;
    target.mRbItem3 = null;
    target.mRbItem4 = null;
    target.mRadioGroup = null;
    target.mTvSubmit = null;
    target.mRbItem5 = null;

    // Clearing the listener drops its captured reference to the activity.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
