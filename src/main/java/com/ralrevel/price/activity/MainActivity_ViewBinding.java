/*
 * Looks up MainActivity's views under a root view, stores them in the activity's fields, and wires
 * six views to the activity's single onClick handler through debouncing listeners. The constructor
 * does all the binding at once, and unbind reverses it by nulling each field and detaching each
 * listener. The clickable views are also kept in this object's own fields, because unbind still
 * needs them after the activity's fields are cleared. Unbind may run only once per binding, and a
 * second call throws.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private MainActivity target;

  /**
   * Kept only so unbind can remove the listener; the same view is also given to the activity as
   * ivPriceTool.
   */
  private View viewIvPriceTool;

  /**
   * The home, loan, price-tool frame, message and mine views have no activity field, so these
   * references are unbind's only handle on them.
   */
  private View viewHome;

  private View viewLoan;

  private View viewFrPriceTool;

  private View viewMsg;

  private View viewMine;

  /**
   * Binds against the window's decor view, so setContentView must already have run and every id
   * below must exist in the inflated content.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup fails through ButterKnife's Utils when the id is absent or the view has another
   * class, and the quoted text names the field or method in that error.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.imgHome = Utils.findRequiredViewAsType(source, R.id.img_home, "field 'imgHome'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tvHome'", TextView.class);
    target.imgMessage = Utils.findRequiredViewAsType(source, R.id.img_msg, "field 'imgMessage'", ImageView.class);
    target.tvMessage = Utils.findRequiredViewAsType(source, R.id.tv_msg, "field 'tvMessage'", TextView.class);
    target.imgMine = Utils.findRequiredViewAsType(source, R.id.img_mine, "field 'imgMine'", ImageView.class);
    target.tvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'tvMine'", TextView.class);
    target.imgLoan = Utils.findRequiredViewAsType(source, R.id.img_loan, "field 'imgLoan'", ImageView.class);
    target.tvLoan = Utils.findRequiredViewAsType(source, R.id.tv_loan, "field 'tvLoan'", TextView.class);
    target.tvPriceTool = Utils.findRequiredViewAsType(source, R.id.tv_price_tool, "field 'tvPriceTool'", TextView.class);
    // iv_price_tool is both a field and a click target, so it is found untyped once, then cast,
    // and that same view gets the listener.
    view = Utils.findRequiredView(source, R.id.iv_price_tool, "field 'ivPriceTool' and method 'onClick'");
    target.ivPriceTool = Utils.castView(view, R.id.iv_price_tool, "field 'ivPriceTool'", ImageView.class);
    viewIvPriceTool = view;
    // The debouncing listener drops rapid repeat taps; every clickable view forwards to the same
    // target.onClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llBottomBar = Utils.findRequiredViewAsType(source, R.id.ll_bottom_bar, "field 'llBottomBar'", LinearLayout.class);
    target.lvIndicator = Utils.findRequiredViewAsType(source, R.id.lv_indicator, "field 'lvIndicator'", LinearLayout.class);
    target.tvMsgCount = Utils.findRequiredViewAsType(source, R.id.tv_msg_count, "field 'tvMsgCount'", TextView.class);
    // mainBottomLine is stored as a plain View, so no cast is done.
    target.mainBottomLine = Utils.findRequiredView(source, R.id.main_bottom_line, "field 'mainBottomLine'");
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.home, "method 'onClick'");
    viewHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.loan, "method 'onClick'");
    viewLoan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_price_tool, "method 'onClick'");
    viewFrPriceTool = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.msg, "method 'onClick'");
    viewMsg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.mine, "method 'onClick'");
    viewMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgHome = null;
    target.tvHome = null;
    target.imgMessage = null;
    target.tvMessage = null;
    target.imgMine = null;
    target.tvMine = null;
    target.imgLoan = null;
    target.tvLoan = null;
    target.tvPriceTool = null;
    target.ivPriceTool = null;
    target.llBottomBar = null;
    target.lvIndicator = null;
    target.tvMsgCount = null;
    target.mainBottomLine = null;
    target.content = null;

    // Each anonymous listener captures the activity, so clearing the listeners stops the views
    // from holding it after unbind.
    viewIvPriceTool.setOnClickListener(null);
    viewIvPriceTool = null;
    viewHome.setOnClickListener(null);
    viewHome = null;
    viewLoan.setOnClickListener(null);
    viewLoan = null;
    viewFrPriceTool.setOnClickListener(null);
    viewFrPriceTool = null;
    viewMsg.setOnClickListener(null);
    viewMsg = null;
    viewMine.setOnClickListener(null);
    viewMine = null;
  }
}
