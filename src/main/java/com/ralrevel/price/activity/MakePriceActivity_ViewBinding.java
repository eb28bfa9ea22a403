/*
 * Finds thirteen views of MakePriceActivity under a root view and assigns them to the activity's
 * fields, without attaching any click listeners. unbind nulls every one of those fields along with
 * the target, and throws if it is called a second time.
 */
package com.ralrevel.price.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.peldevia.viewlibrary.UselessViewPager;
import com.google.android.material.tabs.TabLayout;

public class MakePriceActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind clears it, so null here means the bindings are already gone.
   */
  private MakePriceActivity target;

  /**
   * Uses the window's decor view as the root, so setContentView must already have run.
   */
  @UiThread
  public MakePriceActivity_ViewBinding(MakePriceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredViewAsType fails when the id is missing or the view is not of the given
   * class; the quoted text names the field in that failure.
   */
  @UiThread
  public MakePriceActivity_ViewBinding(MakePriceActivity target, View source) {
    this.target = target;

    target.tablayout = Utils.findRequiredViewAsType(source, R.id.tablayout, "field 'tablayout'", TabLayout.class);
    // The view at R.id.viewpager must be a UselessViewPager or a subclass of it for this lookup to
    // succeed.
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", UselessViewPager.class);
    target.tvPostCar = Utils.findRequiredViewAsType(source, R.id.tv_post_car, "field 'tvPostCar'", TextView.class);
    target.llBottomContent = Utils.findRequiredViewAsType(source, R.id.ll_bottom_content, "field 'llBottomContent'", LinearLayout.class);
    target.tvPlatformCar = Utils.findRequiredViewAsType(source, R.id.tv_platform_car, "field 'tvPlatformCar'", TextView.class);
    target.tvStockCar = Utils.findRequiredViewAsType(source, R.id.tv_stock_car, "field 'tvStockCar'", TextView.class);
    target.rlSync = Utils.findRequiredViewAsType(source, R.id.rl_sync, "field 'rlSync'", RelativeLayout.class);
    target.tvSyncContent = Utils.findRequiredViewAsType(source, R.id.tv_sync_content, "field 'tvSyncContent'", TextView.class);
    target.llSyncDone = Utils.findRequiredViewAsType(source, R.id.ll_sync_done, "field 'llSyncDone'", LinearLayout.class);
    target.tvCancelSync = Utils.findRequiredViewAsType(source, R.id.tv_cancel_sync, "field 'tvCancelSync'", TextView.class);
    target.tvDeleteMoment = Utils.findRequiredViewAsType(source, R.id.tv_delete_moment, "field 'tvDeleteMoment'", TextView.class);
    target.tvGetDetail = Utils.findRequiredViewAsType(source, R.id.tv_get_detail, "field 'tvGetDetail'", TextView.class);
    target.ivCloseSync = Utils.findRequiredViewAsType(source, R.id.iv_close_sync, "field 'ivCloseSync'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MakePriceActivity target = this.target;
    // A second unbind finds target already null and throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tablayout = null;
    target.viewpager = null;
    target.tvPostCar = null;
    target.llBottomContent = null;
    target.tvPlatformCar = null;
    target.tvStockCar = null;
    target.rlSync = null;
    target.tvSyncContent = null;
    target.llSyncDone = null;
    target.tvCancelSync = null;
    target.tvDeleteMoment = null;
    target.tvGetDetail = null;
    target.ivCloseSync = null;
  }
}
