/*
 * Binds the views of an assessment fragment's inflated layout to that fragment's fields and wires
 * their click events, then undoes all of it on unbind. The constructor looks up each view by
 * resource id in source, casts it to the field's type and assigns it on target. Twelve clickable
 * views also get a debouncing listener that forwards to either target.onCarWorkStateClick or
 * target.onClick, and those views are kept in this object's own fields. unbind nulls every field
 * it assigned on target and removes each listener, and it works only once per binding.
 */
package com.ralrevel.price.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.component.NoScrollListView;
import com.ralrevel.price.component.RegexEditText;

public class AssessFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled. The constructor sets it and unbind nulls it, so a null value
   * marks a binding that was already cleared.
   */
  private AssessFragment target;

  /**
   * Each of these View fields holds a clickable view so unbind can remove its listener. The views
   * bound only for clicks (car_work_state, add_log) have no field on target and are reachable only
   * through these.
   */
  private View carWorkLeftView;

  private View carWorkMidView;

  private View carWorkRightView;

  private View tvGuidePriceView;

  private View moreNewCarView;

  private View tvBuyCarCommentView;

  private View lookAllProvPriceView;

  private View tvCarSourceMoreView;

  private View lookMoreHistoryView;

  private View tvSaveView;

  private View carWorkStateView;

  private View addLogView;

  /**
   * Must run on the main thread, with source being the root of the fragment's inflated layout.
   * Every lookup is required: if any id is missing, or a view is not of the requested class, a
   * Utils call throws IllegalStateException and binding stops part way. The fields assigned so far
   * stay set on target, and no Unbinder is returned.
   */
  @UiThread
  public AssessFragment_ViewBinding(final AssessFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text only names the field in the exception message when the lookup fails.
    target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tvModelName'", TextView.class);
    target.tvRegion = Utils.findRequiredViewAsType(source, R.id.tv_region, "field 'tvRegion'", TextView.class);
    target.tvRegTime = Utils.findRequiredViewAsType(source, R.id.tv_reg_time, "field 'tvRegTime'", TextView.class);
    target.tvMile = Utils.findRequiredViewAsType(source, R.id.tv_mile, "field 'tvMile'", TextView.class);
    target.tvPaifang = Utils.findRequiredViewAsType(source, R.id.tv_paifang, "field 'tvPaifang'", TextView.class);
    // Clickable views are fetched as plain View first because the same instance is needed both for
    // the typed field and for the listener. The message names both the field and the handler it
    // feeds.
    view = Utils.findRequiredView(source, R.id.car_work_left, "field 'carWorkLeft' and method 'onCarWorkStateClick'");
    target.carWorkLeft = Utils.castView(view, R.id.car_work_left, "field 'carWorkLeft'", TextView.class);
    carWorkLeftView = view;
    // DebouncingOnClickListener shares one enabled flag across all its instances and re-enables it
    // on the next main-thread pass. A second tap on any debounced view within that window is
    // dropped, and its handler is not called.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // carWorkLeft, carWorkMid, carWorkRight, car_work_state and add_log all feed this same
        // handler, so onCarWorkStateClick has to tell them apart by the view it receives, for
        // example by v.getId().
        target.onCarWorkStateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.car_work_mid, "field 'carWorkMid' and method 'onCarWorkStateClick'");
    target.carWorkMid = Utils.castView(view, R.id.car_work_mid, "field 'carWorkMid'", TextView.class);
    carWorkMidView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCarWorkStateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.car_work_right, "field 'carWorkRight' and method 'onCarWorkStateClick'");
    target.carWorkRight = Utils.castView(view, R.id.car_work_right, "field 'carWorkRight'", TextView.class);
    carWorkRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCarWorkStateClick(v);
      }
    });
    // etC2b, etC2c and etB2c are cast to TextView, so the layout may use TextView or any subclass
    // of it for these ids.
    target.etC2b = Utils.findRequiredViewAsType(source, R.id.et_c2b, "field 'etC2b'", TextView.class);
    target.etC2c = Utils.findRequiredViewAsType(source, R.id.et_c2c, "field 'etC2c'", TextView.class);
    target.etB2c = Utils.findRequiredViewAsType(source, R.id.et_b2c, "field 'etB2c'", TextView.class);
    // No class is given here, so fl_post_peer is accepted as whatever View type the layout
    // declares. line1, line and line3 below are bound the same way.
    target.fl_post_peer = Utils.findRequiredView(source, R.id.fl_post_peer, "field 'fl_post_peer'");
    target.iv_post_peer = Utils.findRequiredViewAsType(source, R.id.iv_post_peer, "field 'iv_post_peer'", ImageView.class);
    target.tvLowC2b = Utils.findRequiredViewAsType(source, R.id.tv_low_c2b, "field 'tvLowC2b'", TextView.class);
    target.tvHighC2b = Utils.findRequiredViewAsType(source, R.id.tv_high_c2b, "field 'tvHighC2b'", TextView.class);
    target.tvLowB2c = Utils.findRequiredViewAsType(source, R.id.tv_low_b2c, "field 'tvLowB2c'", TextView.class);
    target.tvHighB2c = Utils.findRequiredViewAsType(source, R.id.tv_high_b2c, "field 'tvHighB2c'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_guide_price, "field 'tvGuidePrice' and method 'onClick'");
    target.tvGuidePrice = Utils.castView(view, R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
    tvGuidePriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // tvGuidePrice, moreNewCar, tvBuyCarComment, lookAllProvPrice, tvCarSourceMore,
        // lookMoreHistory and tvSave all route to this one onClick, which likewise must branch on
        // the clicked view.
        target.onClick(v);
      }
    });
    target.tvLowestPrice = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price, "field 'tvLowestPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_new_car, "field 'moreNewCar' and method 'onClick'");
    // moreNewCar must be an ImageButton in the layout, or castView throws.
    target.moreNewCar = Utils.castView(view, R.id.more_new_car, "field 'moreNewCar'", ImageButton.class);
    moreNewCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutCommentInfo = Utils.findRequiredViewAsType(source, R.id.layout_comment_info, "field 'layoutCommentInfo'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_buy_car_comment, "field 'tvBuyCarComment' and method 'onClick'");
    target.tvBuyCarComment = Utils.castView(view, R.id.tv_buy_car_comment, "field 'tvBuyCarComment'", TextView.class);
    tvBuyCarCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // historyChart and furtherChart must be LineChartView instances and priceBarchart a
    // BarChartView. Swapping these chart classes in the layout means changing the field types as
    // well.
    target.historyChart = Utils.findRequiredViewAsType(source, R.id.history_chart, "field 'historyChart'", LineChartView.class);
    target.historyTips = Utils.findRequiredViewAsType(source, R.id.history_tips, "field 'historyTips'", TextView.class);
    target.historyPriceLayout = Utils.findRequiredViewAsType(source, R.id.history_price_layout, "field 'historyPriceLayout'", LinearLayout.class);
    target.furtherChart = Utils.findRequiredViewAsType(source, R.id.further_chart, "field 'furtherChart'", LineChartView.class);
    target.furtherPriceLayout = Utils.findRequiredViewAsType(source, R.id.further_price_layout, "field 'furtherPriceLayout'", LinearLayout.class);
    target.priceBarchart = Utils.findRequiredViewAsType(source, R.id.price_barchart, "field 'priceBarchart'", BarChartView.class);
    target.provPriceLayout = Utils.findRequiredViewAsType(source, R.id.prov_price_layout, "field 'provPriceLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.look_all_prov_price, "field 'lookAllProvPrice' and method 'onClick'");
    // lookAllProvPrice must be a FrameLayout in the layout, and the listener is set on that
    // container.
    target.lookAllProvPrice = Utils.castView(view, R.id.look_all_prov_price, "field 'lookAllProvPrice'", FrameLayout.class);
    lookAllProvPriceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvSourceTitle = Utils.findRequiredViewAsType(source, R.id.tv_source_title, "field 'tvSourceTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_car_source_more, "field 'tvCarSourceMore' and method 'onClick'");
    target.tvCarSourceMore = Utils.castView(view, R.id.tv_car_source_more, "field 'tvCarSourceMore'", TextView.class);
    tvCarSourceMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // lvCarSource and sellHistory require the NoScrollListView class in the layout; a plain
    // ListView at these ids fails the cast.
    target.lvCarSource = Utils.findRequiredViewAsType(source, R.id.lv_car_source, "field 'lvCarSource'", NoScrollListView.class);
    target.netCarSource = Utils.findRequiredViewAsType(source, R.id.net_car_source, "field 'netCarSource'", RelativeLayout.class);
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'svContainer'", ScrollView.class);
    target.screen = Utils.findRequiredViewAsType(source, R.id.screen, "field 'screen'", LinearLayout.class);
    target.parentSl = Utils.findRequiredViewAsType(source, R.id.parent_sl, "field 'parentSl'", RelativeLayout.class);
    target.sellHistory = Utils.findRequiredViewAsType(source, R.id.sell_history, "field 'sellHistory'", NoScrollListView.class);
    target.sellHistoryLayout = Utils.findRequiredViewAsType(source, R.id.sell_history_layout, "field 'sellHistoryLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.look_more_history, "field 'lookMoreHistory' and method 'onClick'");
    target.lookMoreHistory = Utils.castView(view, R.id.look_more_history, "field 'lookMoreHistory'", TextView.class);
    lookMoreHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvGuidePriceTip = Utils.findRequiredViewAsType(source, R.id.tv_guide_price_tip, "field 'tvGuidePriceTip'", TextView.class);
    target.mLlCarPrice = Utils.findRequiredViewAsType(source, R.id.ll_car_price, "field 'mLlCarPrice'", LinearLayout.class);
    target.mTvNewCarGuidePrive = Utils.findRequiredViewAsType(source, R.id.tv_new_car_guide_price, "field 'mTvNewCarGuidePrive'", TextView.class);
    target.tvTipRemark = Utils.findRequiredViewAsType(source, R.id.tv_tip_remark, "field 'tvTipRemark'", TextView.class);
    target.priceBuy = Utils.findRequiredViewAsType(source, R.id.price_buy, "field 'priceBuy'", TextView.class);
    target.priceSell = Utils.findRequiredViewAsType(source, R.id.price_sell, "field 'priceSell'", TextView.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'llPrice'", LinearLayout.class);
    target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
    target.llTag = Utils.findRequiredViewAsType(source, R.id.ll_tag, "field 'llTag'", LinearLayout.class);
    // Both price inputs must be RegexEditText instances, not plain EditText, for the cast to
    // succeed.
    target.edPhPriceBuy = Utils.findRequiredViewAsType(source, R.id.ed_ph_price_buy, "field 'edPhPriceBuy'", RegexEditText.class);
    target.edPhPriceSell = Utils.findRequiredViewAsType(source, R.id.ed_ph_price_sell, "field 'edPhPriceSell'", RegexEditText.class);
    view = Utils.findRequiredView(source, R.id.tv_save, "field 'tvSave' and method 'onClick'");
    target.tvSave = Utils.castView(view, R.id.tv_save, "field 'tvSave'", TextView.class);
    tvSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llPriceAdd = Utils.findRequiredViewAsType(source, R.id.ll_price_add, "field 'llPriceAdd'", LinearLayout.class);
    // This id is resolved through the com.ralrevel.commonepc R class instead of this package's R.
    // Renaming or removing that id in that module breaks this lookup.
    target.line = Utils.findRequiredView(source, com.ralrevel.commonepc.R.id.line, "field 'line'");
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
    target.buyCarComment = Utils.findRequiredViewAsType(source, R.id.buy_car_comment, "field 'buyCarComment'", RelativeLayout.class);
    target.tv_new_car_warn = Utils.findRequiredViewAsType(source, R.id.tv_new_car_warn, "field 'tv_new_car_warn'", TextView.class);
    target.tv_time_code = Utils.findRequiredViewAsType(source, R.id.tv_time_code, "field 'tv_time_code'", TextView.class);
    // car_work_state and add_log are bound only for their click, and target gets no field for
    // them.
    view = Utils.findRequiredView(source, R.id.car_work_state, "method 'onCarWorkStateClick'");
    carWorkStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCarWorkStateClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.add_log, "method 'onCarWorkStateClick'");
    addLogView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCarWorkStateClick(v);
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation. A second call throws
   * IllegalStateException because target was already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    AssessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind call hits the check above.
    this.target = null;

    // Nulls each view field this binding set, so the fragment stops referencing the old view
    // hierarchy. Fragment code that reads these fields after unbind sees null.
    target.tvModelName = null;
    target.tvRegion = null;
    target.tvRegTime = null;
    target.tvMile = null;
    target.tvPaifang = null;
    target.carWorkLeft = null;
    target.carWorkMid = null;
    target.carWorkRight = null;
    target.etC2b = null;
    target.etC2c = null;
    target.etB2c = null;
    target.fl_post_peer = null;
    target.iv_post_peer = null;
    target.tvLowC2b = null;
    target.tvHighC2b = null;
    target.tvLowB2c = null;
    target.tvHighB2c = null;
    target.tvGuidePrice = null;
    target.tvLowestPrice = null;
    target.moreNewCar = null;
    target.layoutCommentInfo = null;
    target.tvBuyCarComment = null;
    target.historyChart = null;
    target.historyTips = null;
    target.historyPriceLayout = null;
    target.furtherChart = null;
    target.furtherPriceLayout = null;
    target.priceBarchart = null;
    target.provPriceLayout = null;
    target.lookAllProvPrice = null;
    target.tvSourceTitle = null;
    target.tvCarSourceMore = null;
    target.lvCarSource = null;
    target.netCarSource = null;
    target.svContainer = null;
    target.screen = null;
    target.parentSl = null;
    target.sellHistory = null;
    target.sellHistoryLayout = null;
    target.lookMoreHistory = null;
    target.tvGuidePriceTip = null;
    target.mLlCarPrice = null;
    target.mTvNewCarGuidePrive = null;
    target.tvTipRemark = null;
    target.priceBuy = null;
    target.priceSell = null;
    target.llPrice = null;
    target.line1 = null;
    target.llTag = null;
    target.edPhPriceBuy = null;
    target.edPhPriceSell = null;
    target.tvSave = null;
    target.llPriceAdd = null;
    target.line = null;
    target.line3 = null;
    target.buyCarComment = null;
    target.tv_new_car_warn = null;
    target.tv_time_code = null;

    // The anonymous listeners hold the fragment through the captured target parameter. Removing
    // them from each view cuts the view-to-fragment link, and the view references here are then
    // dropped too.
    carWorkLeftView.setOnClickListener(null);
    carWorkLeftView = null;
    carWorkMidView.setOnClickListener(null);
    carWorkMidView = null;
    carWorkRightView.setOnClickListener(null);
    carWorkRightView = null;
    tvGuidePriceView.setOnClickListener(null);
    tvGuidePriceView = null;
    moreNewCarView.setOnClickListener(null);
    moreNewCarView = null;
    tvBuyCarCommentView.setOnClickListener(null);
    tvBuyCarCommentView = null;
    lookAllProvPriceView.setOnClickListener(null);
    lookAllProvPriceView = null;
    tvCarSourceMoreView.setOnClickListener(null);
    tvCarSourceMoreView = null;
    lookMoreHistoryView.setOnClickListener(null);
    lookMoreHistoryView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    carWorkStateView.setOnClickListener(null);
    carWorkStateView = null;
    addLogView.setOnClickListener(null);
    addLogView = null;
  }
}
