/*
 * Binds the views of a fragment's layout into that fragment's fields, and wires click handling for
 * twelve of them. The constructor looks up every view by id under the given root, casts it to the
 * field's type and stores it on the target fragment. Each clickable view gets a listener that
 * calls the fragment's single onClick, and the view is also kept in a field of this class. unbind
 * then clears every fragment field and detaches each kept listener. The constructor must run
 * before the fragment touches its view fields, and unbind may run only once per binding.
 */
package com.ralrevel.price.modules.price;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralrevel.price.R;
import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.CanWatchScrollView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.component.NoScrollListView;
import com.ralrevel.price.component.RegexEditText;

public class MakePriceFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields this binding fills. It is set in the constructor and cleared first thing
   * in unbind, so a second unbind call finds null and throws.
   */
  private MakePriceFragment target;

  /**
   * Each View field from here down holds one view that was given a click listener, so unbind can
   * detach it later. These twelve are the only views this class keeps a reference to itself.
   */
  private View tvGuidePriceView;

  private View moreNewCarView;

  private View lookAllProvPriceView;

  private View tvCarSourceMoreView;

  private View lookMoreHistoryView;

  private View tvBuyCarCommentView;

  private View tvSaveView;

  private View llMoreStockView;

  private View mTvLocationSelectView;

  private View mLLLookMoreView;

  /**
   * Holds the view with id back, which has no matching fragment field, so this reference is the
   * only way unbind can reach it.
   */
  private View clickTargetView;

  /**
   * Holds the view with id iv_feedback, which also has no fragment field and is kept here only to
   * remove its listener.
   */
  private View ivFeedbackView;

  /**
   * Takes source as the root that every id is looked up under. The required lookups throw
   * IllegalStateException, with the description string in the message, when an id is absent or the
   * view has another type. A layout missing any of these ids therefore fails here at bind time
   * instead of leaving a null field. Runs on the UI thread because it attaches listeners to views.
   */
  @UiThread
  public MakePriceFragment_ViewBinding(final MakePriceFragment target, View source) {
    this.target = target;

    // Scratch variable reused for every clickable view. Each one is found once, cast into the
    // fragment field, remembered in its own field here and given a listener, so all three refer to
    // the same object.
    View view;
    // Plain fields use findRequiredViewAsType, which finds and casts in one step. Clickable ones
    // below split this into findRequiredView and castView because the uncast view is also needed
    // for the listener.
    target.tvModelName = Utils.findRequiredViewAsType(source, R.id.tv_model_name, "field 'tvModelName'", TextView.class);
    target.gv_base_config = Utils.findRequiredViewAsType(source, R.id.gv_base_config, "field 'gv_base_config'", GridView.class);
    // The description names both the field and the handler method, but it is used only in the
    // exception message if the lookup fails.
    view = Utils.findRequiredView(source, R.id.tv_guide_price, "field 'tvGuidePrice' and method 'onClick'");
    target.tvGuidePrice = Utils.castView(view, R.id.tv_guide_price, "field 'tvGuidePrice'", TextView.class);
    tvGuidePriceView = view;
    // ButterKnife's debouncing listener drops a click that arrives before the main thread
    // re-enables clicks. That gate is shared by all such listeners, so a click on one view also
    // blocks a near-simultaneous click on another. Every listener forwards to the same
    // target.onClick(v), so the fragment must tell the views apart by v's id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvLowestPrice = Utils.findRequiredViewAsType(source, R.id.tv_lowest_price, "field 'tvLowestPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_new_car, "field 'moreNewCar' and method 'onClick'");
    target.moreNewCar = Utils.castView(view, R.id.more_new_car, "field 'moreNewCar'", ImageButton.class);
    moreNewCarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.layoutCommentInfo = Utils.findRequiredViewAsType(source, R.id.layout_comment_info, "field 'layoutCommentInfo'", LinearLayout.class);
    // Custom chart types are checked by the cast just like platform widgets, so putting a
    // different view class under this id fails at bind time.
    target.historyChart = Utils.findRequiredViewAsType(source, R.id.history_chart, "field 'historyChart'", LineChartView.class);
    target.historyTips = Utils.findRequiredViewAsType(source, R.id.history_tips, "field 'historyTips'", TextView.class);
    target.historyPriceLayout = Utils.findRequiredViewAsType(source, R.id.history_price_layout, "field 'historyPriceLayout'", LinearLayout.class);
    target.furtherChart = Utils.findRequiredViewAsType(source, R.id.further_chart, "field 'furtherChart'", LineChartView.class);
    target.furtherPriceLayout = Utils.findRequiredViewAsType(source, R.id.further_price_layout, "field 'furtherPriceLayout'", LinearLayout.class);
    target.priceBarchart = Utils.findRequiredViewAsType(source, R.id.price_barchart, "field 'priceBarchart'", BarChartView.class);
    target.provPriceLayout = Utils.findRequiredViewAsType(source, R.id.prov_price_layout, "field 'provPriceLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.look_all_prov_price, "field 'lookAllProvPrice' and method 'onClick'");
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
    target.rlMoreCarSource = Utils.findRequiredViewAsType(source, R.id.rl_more_car_source, "field 'rlMoreCarSource'", RelativeLayout.class);
    target.lvCarSource = Utils.findRequiredViewAsType(source, R.id.lv_car_source, "field 'lvCarSource'", NoScrollListView.class);
    target.netCarSource = Utils.findRequiredViewAsType(source, R.id.net_car_source, "field 'netCarSource'", RelativeLayout.class);
    // svContainer must be the custom CanWatchScrollView, not a plain ScrollView, or the cast
    // throws.
    target.svContainer = Utils.findRequiredViewAsType(source, R.id.sv_container, "field 'svContainer'", CanWatchScrollView.class);
    // The field name and the id differ here: mContentView takes the view with id parent_sl.
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.parent_sl, "field 'mContentView'", RelativeLayout.class);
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
    target.price1 = Utils.findRequiredViewAsType(source, R.id.price1, "field 'price1'", TextView.class);
    target.price2 = Utils.findRequiredViewAsType(source, R.id.price2, "field 'price2'", TextView.class);
    target.industryCollectLow = Utils.findRequiredViewAsType(source, R.id.industry_collect_low, "field 'industryCollectLow'", TextView.class);
    target.industryCollectHigh = Utils.findRequiredViewAsType(source, R.id.industry_collect_high, "field 'industryCollectHigh'", TextView.class);
    target.industryRetailLow = Utils.findRequiredViewAsType(source, R.id.industry_retail_low, "field 'industryRetailLow'", TextView.class);
    target.industryRetailHigh = Utils.findRequiredViewAsType(source, R.id.industry_retail_high, "field 'industryRetailHigh'", TextView.class);
    target.value1 = Utils.findRequiredViewAsType(source, R.id.value1, "field 'value1'", TextView.class);
    target.value2 = Utils.findRequiredViewAsType(source, R.id.value2, "field 'value2'", TextView.class);
    target.value3 = Utils.findRequiredViewAsType(source, R.id.value3, "field 'value3'", TextView.class);
    target.value4 = Utils.findRequiredViewAsType(source, R.id.value4, "field 'value4'", TextView.class);
    target.value5 = Utils.findRequiredViewAsType(source, R.id.value5, "field 'value5'", TextView.class);
    target.value6 = Utils.findRequiredViewAsType(source, R.id.value6, "field 'value6'", TextView.class);
    target.value7 = Utils.findRequiredViewAsType(source, R.id.value7, "field 'value7'", TextView.class);
    target.tv_car_type = Utils.findRequiredViewAsType(source, R.id.tv_car_type, "field 'tv_car_type'", TextView.class);
    target.ll_car_type = Utils.findRequiredViewAsType(source, R.id.ll_car_type, "field 'll_car_type'", LinearLayout.class);
    target.work1 = Utils.findRequiredViewAsType(source, R.id.work1, "field 'work1'", TextView.class);
    target.work2 = Utils.findRequiredViewAsType(source, R.id.work2, "field 'work2'", TextView.class);
    target.work3 = Utils.findRequiredViewAsType(source, R.id.work3, "field 'work3'", TextView.class);
    target.tvStockPrice = Utils.findRequiredViewAsType(source, R.id.tv_stock_price, "field 'tvStockPrice'", TextView.class);
    target.tvStockGuidePrice = Utils.findRequiredViewAsType(source, R.id.tv_stock_guide_price, "field 'tvStockGuidePrice'", TextView.class);
    target.stockList = Utils.findRequiredViewAsType(source, R.id.stock_list, "field 'stockList'", NoScrollListView.class);
    target.workLayout = Utils.findRequiredViewAsType(source, R.id.work_layout, "field 'workLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_buy_car_comment, "field 'tvBuyCarComment' and method 'onClick'");
    target.tvBuyCarComment = Utils.castView(view, R.id.tv_buy_car_comment, "field 'tvBuyCarComment'", TextView.class);
    tvBuyCarCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvStockCity = Utils.findRequiredViewAsType(source, R.id.tv_stock_city, "field 'tvStockCity'", TextView.class);
    target.stockProv = Utils.findRequiredViewAsType(source, R.id.stock_prov, "field 'stockProv'", TextView.class);
    target.tvTipRemark = Utils.findRequiredViewAsType(source, R.id.tv_tip_remark, "field 'tvTipRemark'", TextView.class);
    target.llPrice = Utils.findRequiredViewAsType(source, R.id.ll_price, "field 'llPrice'", LinearLayout.class);
    // Both price inputs must be RegexEditText in the layout. A plain EditText under these ids
    // fails the cast.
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
    target.priceBuy = Utils.findRequiredViewAsType(source, R.id.price_buy, "field 'priceBuy'", TextView.class);
    target.priceSell = Utils.findRequiredViewAsType(source, R.id.price_sell, "field 'priceSell'", TextView.class);
    target.flStock = Utils.findRequiredViewAsType(source, R.id.fl_stock, "field 'flStock'", LinearLayout.class);
    // line3 is stored as a plain View without a cast, so any view type under that id is accepted.
    target.line3 = Utils.findRequiredView(source, R.id.line3, "field 'line3'");
    view = Utils.findRequiredView(source, R.id.ll_more_stock, "field 'llMoreStock' and method 'onClick'");
    target.llMoreStock = Utils.castView(view, R.id.ll_more_stock, "field 'llMoreStock'", LinearLayout.class);
    llMoreStockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLlCarPrice = Utils.findRequiredViewAsType(source, R.id.ll_car_price, "field 'mLlCarPrice'", LinearLayout.class);
    target.mTvNewCarGuidePrive = Utils.findRequiredViewAsType(source, R.id.tv_new_car_guide_price, "field 'mTvNewCarGuidePrive'", TextView.class);
    // The id barchart_stock is cast to LineChartView, so the layout must hold a line chart under
    // it despite the id's wording.
    target.mBarCharStockTrend = Utils.findRequiredViewAsType(source, R.id.barchart_stock, "field 'mBarCharStockTrend'", LineChartView.class);
    target.flStockTrend = Utils.findRequiredViewAsType(source, R.id.fl_stock_trend, "field 'flStockTrend'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_location_select, "field 'mTvLocationSelect' and method 'onClick'");
    target.mTvLocationSelect = Utils.castView(view, R.id.tv_location_select, "field 'mTvLocationSelect'", TextView.class);
    mTvLocationSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.bcv_country_stock = Utils.findRequiredViewAsType(source, R.id.bcv_country_stock, "field 'bcv_country_stock'", BarChartView.class);
    target.ll_country_stock_layout = Utils.findRequiredViewAsType(source, R.id.ll_country_stock_layout, "field 'll_country_stock_layout'", LinearLayout.class);
    target.tv_local_stock = Utils.findRequiredViewAsType(source, R.id.tv_local_stock, "field 'tv_local_stock'", TextView.class);
    target.mTvLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'mTvLocation'", TextView.class);
    target.mLLDiffConfig = Utils.findRequiredViewAsType(source, R.id.ll_diff_config, "field 'mLLDiffConfig'", LinearLayout.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mTvYear = Utils.findRequiredViewAsType(source, R.id.tv_year, "field 'mTvYear'", TextView.class);
    target.mTvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'mTvSize'", TextView.class);
    // mTvType is bound to id tv_lala. Rename the id and the layout together, or this lookup
    // throws.
    target.mTvType = Utils.findRequiredViewAsType(source, R.id.tv_lala, "field 'mTvType'", TextView.class);
    // These two ids come from a different R class than every other lookup here. They must still
    // name views inside source, or the required lookup throws.
    target.mTvTitle = Utils.findRequiredViewAsType(source, com.peldevia.amoycar.R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mTvPrice = Utils.findRequiredViewAsType(source, com.peldevia.amoycar.R.id.tv_price, "field 'mTvPrice'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_look_more_diff, "field 'mLLLookMore' and method 'onClick'");
    // The id ll_look_more_diff is cast to TextView, so the layout must put a TextView there and
    // not a LinearLayout.
    target.mLLLookMore = Utils.castView(view, R.id.ll_look_more_diff, "field 'mLLLookMore'", TextView.class);
    mLLLookMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mLvDiffConfig = Utils.findRequiredViewAsType(source, R.id.lv_diff_config, "field 'mLvDiffConfig'", ListView.class);
    target.tv_new_car_warn = Utils.findRequiredViewAsType(source, R.id.tv_new_car_warn, "field 'tv_new_car_warn'", TextView.class);
    // Only the handler is bound for this view, so no fragment field is set. The found view lives
    // only in clickTargetView.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    clickTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Same pattern as back: the feedback view gets a click listener but no fragment field.
    view = Utils.findRequiredView(source, R.id.iv_feedback, "method 'onClick'");
    ivFeedbackView = view;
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
    MakePriceFragment target = this.target;
    // Guards against a second call. Because target is nulled right after, repeated unbinds always
    // throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Drops this binding's hold on the fragment before anything else, so the fragment is no longer
    // reachable through this object.
    this.target = null;

    // After these assignments the fragment's view fields read null, so fragment code that touches
    // them after unbind gets a NullPointerException. Clearing them lets the view tree be released
    // while the fragment object lives on.
    target.tvModelName = null;
    target.gv_base_config = null;
    target.tvGuidePrice = null;
    target.tvLowestPrice = null;
    target.moreNewCar = null;
    target.layoutCommentInfo = null;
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
    target.rlMoreCarSource = null;
    target.lvCarSource = null;
    target.netCarSource = null;
    target.svContainer = null;
    target.mContentView = null;
    target.sellHistory = null;
    target.sellHistoryLayout = null;
    target.lookMoreHistory = null;
    target.tvGuidePriceTip = null;
    target.price1 = null;
    target.price2 = null;
    target.industryCollectLow = null;
    target.industryCollectHigh = null;
    target.industryRetailLow = null;
    target.industryRetailHigh = null;
    target.value1 = null;
    target.value2 = null;
    target.value3 = null;
    target.value4 = null;
    target.value5 = null;
    target.value6 = null;
    target.value7 = null;
    target.tv_car_type = null;
    target.ll_car_type = null;
    target.work1 = null;
    target.work2 = null;
    target.work3 = null;
    target.tvStockPrice = null;
    target.tvStockGuidePrice = null;
    target.stockList = null;
    target.workLayout = null;
    target.tvBuyCarComment = null;
    target.tvStockCity = null;
    target.stockProv = null;
    target.tvTipRemark = null;
    target.llPrice = null;
    target.edPhPriceBuy = null;
    target.edPhPriceSell = null;
    target.tvSave = null;
    target.priceBuy = null;
    target.priceSell = null;
    target.flStock = null;
    target.line3 = null;
    target.llMoreStock = null;
    target.mLlCarPrice = null;
    target.mTvNewCarGuidePrive = null;
    target.mBarCharStockTrend = null;
    target.flStockTrend = null;
    target.mTvLocationSelect = null;
    target.bcv_country_stock = null;
    target.ll_country_stock_layout = null;
    target.tv_local_stock = null;
    target.mTvLocation = null;
    target.mLLDiffConfig = null;
    target.mTitle = null;
    target.mTvYear = null;
    target.mTvSize = null;
    target.mTvType = null;
    target.mTvTitle = null;
    target.mTvPrice = null;
    target.mLLLookMore = null;
    target.mLvDiffConfig = null;
    target.tv_new_car_warn = null;

    // Each listener captures target, so removing it breaks the reference from the view back to the
    // fragment. Nulling the kept field then releases the view from this binding. The order of the
    // pairs below does not matter.
    tvGuidePriceView.setOnClickListener(null);
    tvGuidePriceView = null;
    moreNewCarView.setOnClickListener(null);
    moreNewCarView = null;
    lookAllProvPriceView.setOnClickListener(null);
    lookAllProvPriceView = null;
    tvCarSourceMoreView.setOnClickListener(null);
    tvCarSourceMoreView = null;
    lookMoreHistoryView.setOnClickListener(null);
    lookMoreHistoryView = null;
    tvBuyCarCommentView.setOnClickListener(null);
    tvBuyCarCommentView = null;
    tvSaveView.setOnClickListener(null);
    tvSaveView = null;
    llMoreStockView.setOnClickListener(null);
    llMoreStockView = null;
    mTvLocationSelectView.setOnClickListener(null);
    mTvLocationSelectView = null;
    mLLLookMoreView.setOnClickListener(null);
    mLLLookMoreView = null;
    // The back and feedback views have no fragment field to clear, so removing their listeners and
    // nulling these two fields is the only cleanup they need.
    clickTargetView.setOnClickListener(null);
    clickTargetView = null;
    ivFeedbackView.setOnClickListener(null);
    ivFeedbackView = null;
  }
}
