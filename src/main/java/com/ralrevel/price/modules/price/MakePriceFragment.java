/*
 * Shows one car valuation report and lets the user record their own buy and sell prices and
 * remarks against it. The report arrives as a sticky EventBus event and is kept in makePriceInfo.
 * Its handler fills the static sections, then starts the presenter's loads, which come back
 * through the PriceView callbacks, and this class's own HTTP requests for config, remark, stock
 * and trend data. carCommentInfo holds the saved remark and price state that saving compares
 * against. loadingDialog is shared by the share, remark, save and report flows, and it must exist
 * before any of them run. A screenshot callback from CityPickerHelper leads to a share dialog, and
 * the screenshot is watermarked off the main thread.
 */
package com.ralrevel.price.modules.price;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralrevel.kotlin.modules.job_log.JobLogApi;
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.activity.AddRemarkActivity;
import com.ralrevel.price.activity.CarConfigerActivity;
import com.ralrevel.price.activity.DiffConfigActivity;
import com.ralrevel.price.activity.MakePriceActivity;
import com.ralrevel.price.activity.NewModelActivity;
import com.ralrevel.price.activity.StockCarSourseActivity;
import com.ralrevel.price.adapter.CarSourceAdapter;
import com.ralrevel.price.adapter.CommonAdapter;
import com.ralrevel.price.adapter.DiffPriceConfigAdapter;
import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.CanWatchScrollView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.component.NoScrollListView;
import com.ralrevel.price.component.RegexEditText;
import com.ralrevel.price.data.BaseJson;
import com.ralrevel.price.data.CarCommentBaseInfo;
import com.ralrevel.price.data.CarConfigEvent;
import com.ralrevel.price.data.CarStockTrendInfo;
import com.ralrevel.price.data.CountryStockInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.DiffConfigNormalInfo;
import com.ralrevel.price.data.DiffConfigTopInfo;
import com.ralrevel.price.data.EventCountBaseInfo;
import com.ralrevel.price.data.NetCarSourceBaseInfo;
import com.ralrevel.price.data.NetCarSourceInfo;
import com.ralrevel.price.data.NewCarWarnInfo;
import com.ralrevel.price.data.RemarkItem;
import com.ralrevel.price.data.SellHistoryInfo;
import com.ralrevel.price.data.StockInfo;
import com.ralrevel.price.data.TagInfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CommentChangeEvent;
import com.ralrevel.price.help.CityPickerHelper;
import com.ralrevel.price.modules.MvpFragment;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.TrackUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.common.crypt.Crypt;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ItemConverter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.dialglibrary.DialogBuilder2;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.retrofit.ProxyInfo;
import com.peldevia.retrofit.ResultCallBack;
import com.peldevia.utillibrary.BitmapUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.FileUtils;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.StringUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.LoadDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import rx.Observable;
import rx.schedulers.Schedulers;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements PriceView so the presenter can push each loaded section back into the show* methods
 * below. The bound views are only usable after the base fragment has bound the layout.
 */
public class MakePriceFragment extends MvpFragment implements PriceView {

    /**
     * Key under which saveAssessCondition stores the inputs of the current report through
     * DataLoader, overwriting any previous set.
     */
    private static final String ASSESS_CONDITION_KEY = "AssessConditionMap";
    @BindView(R.id.tv_size)
    TextView mTvSize;
    /**
     * This id and those of mTvPrice and a few item views come from the com.peldevia.amoycar R
     * class, not this module's R; the layout must define them there.
     */
    @BindView(com.peldevia.amoycar.R.id.tv_title)
    TextView mTvTitle;
    @BindView(com.peldevia.amoycar.R.id.tv_price)
    TextView mTvPrice;
    /**
     * Receives the gear type of the same-config model in loadSameConfig, despite its field name.
     */
    @BindView(R.id.tv_lala)
    TextView mTvType;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.tv_buy_car_comment)
    TextView tvBuyCarComment;
    @BindView(R.id.ll_car_price)
    LinearLayout mLlCarPrice;
    @BindView(R.id.tv_new_car_guide_price)
    TextView mTvNewCarGuidePrive;
    @BindView(R.id.tv_guide_price)
    TextView tvGuidePrice;
    @BindView(R.id.tv_tip_remark)
    TextView tvTipRemark;
    @BindView(R.id.layout_comment_info)
    LinearLayout layoutCommentInfo;
    @BindView(R.id.history_chart)
    LineChartView historyChart;
    @BindView(R.id.history_price_layout)
    LinearLayout historyPriceLayout;
    @BindView(R.id.price_barchart)
    BarChartView priceBarchart;
    @BindView(R.id.prov_price_layout)
    LinearLayout provPriceLayout;
    @BindView(R.id.sell_history)
    NoScrollListView sellHistory;
    @BindView(R.id.sell_history_layout)
    LinearLayout sellHistoryLayout;
    @BindView(R.id.net_car_source)
    RelativeLayout netCarSource;
    @BindView(R.id.price_buy)
    TextView priceBuy;
    @BindView(R.id.price_sell)
    TextView priceSell;
    @BindView(R.id.rl_more_car_source)
    RelativeLayout rlMoreCarSource;
    @BindView(R.id.ed_ph_price_buy)
    RegexEditText edPhPriceBuy;
    @BindView(R.id.ed_ph_price_sell)
    RegexEditText edPhPriceSell;
    @BindView(R.id.tv_save)
    TextView tvSave;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.tv_model_name)
    TextView tvModelName;

    @BindView(R.id.tv_guide_price_tip)
    TextView tvGuidePriceTip;
    @BindView(R.id.history_tips)
    TextView historyTips;
    @BindView(R.id.tv_lowest_price)
    TextView tvLowestPrice;
    @BindView(R.id.further_chart)
    LineChartView furtherChart;
    @BindView(R.id.further_price_layout)
    LinearLayout furtherPriceLayout;
    @BindView(R.id.gv_base_config)
    GridView gv_base_config;
    @BindView(R.id.value1)
    TextView value1;
    @BindView(R.id.value2)
    TextView value2;
    @BindView(R.id.value3)
    TextView value3;
    @BindView(R.id.value4)
    TextView value4;
    @BindView(R.id.value5)
    TextView value5;
    @BindView(R.id.value6)
    TextView value6;
    @BindView(R.id.value7)
    TextView value7;
    @BindView(R.id.price2)
    TextView price2;
    @BindView(R.id.price1)
    TextView price1;
    @BindView(R.id.industry_collect_high)
    TextView industryCollectHigh;
    @BindView(R.id.industry_collect_low)
    TextView industryCollectLow;
    @BindView(R.id.industry_retail_high)
    TextView industryRetailHigh;
    @BindView(R.id.industry_retail_low)
    TextView industryRetailLow;
    @BindView(R.id.lv_car_source)
    NoScrollListView lvCarSource;
    @BindView(R.id.tv_car_source_more)
    TextView tvCarSourceMore;
    @BindView(R.id.tv_local_stock)
    TextView tv_local_stock;
    @BindView(R.id.more_new_car)
    ImageButton moreNewCar;
    @BindView(R.id.tv_source_title)
    TextView tvSourceTitle;
    @BindView(R.id.ll_car_type)
    LinearLayout ll_car_type;
    @BindView(R.id.tv_car_type)
    TextView tv_car_type;
    @BindView(R.id.work1)
    TextView work1;
    @BindView(R.id.work2)
    TextView work2;
    @BindView(R.id.work3)
    TextView work3;
    @BindView(R.id.work_layout)
    LinearLayout workLayout;
    @BindView(R.id.tv_new_car_warn)
    TextView tv_new_car_warn;
    @BindView(R.id.tv_stock_city)
    TextView tvStockCity;
    @BindView(R.id.tv_stock_price)
    TextView tvStockPrice;
    @BindView(R.id.stock_prov)
    TextView stockProv;
    @BindView(R.id.stock_list)
    NoScrollListView stockList;
    @BindView(R.id.tv_stock_guide_price)
    TextView tvStockGuidePrice;
    @BindView(R.id.ll_more_stock)
    LinearLayout llMoreStock;
    @BindView(R.id.fl_stock)
    LinearLayout flStock;
    @BindView(R.id.barchart_stock)
    LineChartView mBarCharStockTrend;
    @BindView(R.id.stock_trend)
    LinearLayout flStockTrend;
    @BindView(R.id.sv_container)
    CanWatchScrollView svContainer;
    @BindView(R.id.look_all_prov_price)
    FrameLayout lookAllProvPrice;
    @BindView(R.id.tv_location)
    TextView mTvLocation;
    @BindView(R.id.tv_location_select)
    TextView mTvLocationSelect;
    /**
     * Its onShot callback opens the share dialog. It is started and stopped in onStart and onStop,
     * so the callback can only fire while the fragment is started.
     */
    CityPickerHelper shareHelper;
    EventCountBaseInfo eventCountInfo;

    /**
     * Created in initData with this fragment as its view, so its results come back through the
     * PriceView methods.
     */
    PricePersenter presenter;
    /**
     * Set in onCreateView and used only by saveAssessCondition to persist the assessment inputs.
     */
    private DataLoader dataLoader;

    @BindView(R.id.tv_year)
    TextView mTvYear;
    @BindView(R.id.parent_sl)
    RelativeLayout mContentView;
    @BindView(R.id.ll_diff_config)
    LinearLayout mLLDiffConfig;
    @BindView(R.id.lv_diff_config)
    ListView mLvDiffConfig;
    @BindView(R.id.ll_look_more_diff)
    TextView mLLLookMore;
    @BindView(R.id.bcv_country_stock)
    BarChartView bcv_country_stock;
    @BindView(R.id.ll_country_stock_layout)
    LinearLayout ll_country_stock_layout;
    @BindView(R.id.line3)
    View line3;
    /**
     * Created in initView. The share flow changes its message, and that message must be set back
     * to "加载中" before other flows reuse the dialog.
     */
    private LoadDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_make_price;
    }

    /**
     * The loader and the screenshot helper are set up before delegating to the base class, so both
     * exist by the time onStart calls shareHelper.start().
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the application context means the loader instance is not tied to this fragment's
        // context.
        dataLoader = DataLoader.getInstance(mContext.getApplicationContext());
        shareHelper = CityPickerHelper.newInstance(mContext);
        shareHelper.setListener(new CityPickerHelper.CityPickListener() {
            @Override
            public void onShot(String s) {
                showShareDialog(s);
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initData() {
        presenter = new PricePersenter(mContext, this);
    }

    /**
     * Being sticky, an event posted before registration in onStart is still delivered once the
     * fragment registers, on the main thread. The dialog is dismissed first so that it never stays
     * up after a rejected event. A report without log_id is refused because every later request
     * sends that id as report_id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 10)
    public void getPriceInfoEvent(MakePriceInfo makePriceInfo) {
        loadingDialog.dismiss();
        if (makePriceInfo == null || StringUtil.isNullOrEmpty(makePriceInfo.getLog_id())) {
            ToastUtil2.show(mContext, "获取估值记录失败");
            return;
        }
        // Stored before showPriceInfo runs, because fillPriceViews, buildStockTrendMap and the
        // load* methods read the field, not the parameter.
        this.makePriceInfo = makePriceInfo;
        showPriceInfo(makePriceInfo);
    }

    /**
     * Reloads the remark section after another screen changes a remark. It is ignored until a
     * report is present, because loadCommentInfo needs the report's log_id.
     */
    @Subscribe
    public void onEvent(CommentChangeEvent event) {
        if (makePriceInfo == null) {
            return;
        }
        loadCommentInfo();
    }

    /**
     * Skips the share prompt while the host activity reports its configure tab as selected.
     * Otherwise it shows a 300dp preview image, and its share button leads to onShareConfirm.
     */
    void showShareDialog(String url) {
        final MakePriceActivity activity = (MakePriceActivity) getActivity();
        if (activity != null && !activity.isFinishing() && activity.isConfigureTabSelected()) {
            return;
        }
        new EventTracker(activity).addParam("来源", "估值报告").track("截屏统计");
        ImageView imageView = new ImageView(mContext);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_make_price_report_share));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(mContext, 300)));
        new DialogBuilder2(mContext).hideTitleBar().
                setContentView(imageView).
                setSureListener(view -> onShareConfirm(activity, view)).
                setSureText("分享").
                setCancelText("取消")
                .setCancelColor(R.color.blue_2a8cff)
                .setSureColor(R.color.blue_2a8cff)
                .create()
                .show();
    }

    private void onShareConfirm(MakePriceActivity activity, View view) {
        new EventTracker(activity).addParam("来源", "精准定价报告").track("估值报告截屏分享");
        shareScreenshot();
    }

    /**
     * Observable.just evaluates its argument at once, so the scroll view is captured on the
     * calling (main) thread. Only the watermark, scale and encode step runs on the computation
     * scheduler. The ShareAction is delivered on the main thread, opens the share panel, and then
     * doOnCompleted dismisses the dialog; an error takes doOnError instead.
     */
    void shareScreenshot() {
        loadingDialog.setMessage("正在压缩图片");
        loadingDialog.show();
        Observable.just(
                BitmapUtil.fromView(svContainer))
                .map(this::buildShareAction)
                .subscribeOn(Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(MakePriceFragment.this::onShareFailed)
                .doOnCompleted(MakePriceFragment.this::showShareLoading)
                .subscribe(MakePriceFragment::openShare, MakePriceFragment::logError);
    }

    /**
     * Builds the share image in this order: the watermark is laid over the screenshot, the footer
     * image is appended below it, and the result is scaled by 0.6 before it is encoded as PNG
     * bytes. Reordering the steps would change where the watermark and the footer land.
     */
    private ShareAction buildShareAction(Bitmap map) {
        Bitmap bottom = BitmapUtil.addWatermark(map, BitmapFactory.decodeResource(getResources(), R.drawable.img_share_watermark));
        bottom = BitmapUtil.appendBottom(bottom, BitmapFactory.decodeResource(getResources(), R.drawable.img_share_bottom));
        bottom = FileUtils.scale(bottom, 0.6f);
        byte[] b = FileUtils.toByteArray(bottom, Bitmap.CompressFormat.PNG, true);
        UMImage umImage = new UMImage(mContext, b);
        // The share panel offers exactly the five listed targets, and each one receives the same
        // image.
        return new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .withMedia(umImage);
    }

    /**
     * Restores the default message so later uses of the shared dialog do not keep showing the
     * compression text.
     */
    private void onShareFailed(Throwable throwable) {
        loadingDialog.dismiss();
        loadingDialog.setMessage("加载中");
    }

    private void showShareLoading() {
        loadingDialog.dismiss();
        loadingDialog.setMessage("加载中");
    }

    /**
     * Static, so the method reference in subscribe needs no captured fragment instance.
     */
    private static void openShare(ShareAction shareAction) {
        shareAction.open();
    }

    private static void logError(Throwable throwable) {
        throwable.printStackTrace();
    }

    /**
     * Most branches return when no report has arrived yet, because they read fields of
     * makePriceInfo. The net car source, stock and province price branches pass makePriceInfo on
     * as it is.
     */
    @OnClick({R.id.look_more_history, R.id.more_new_car, R.id.tv_guide_price, R.id.tv_buy_car_comment,
            R.id.look_all_prov_price, R.id.tv_car_source_more, R.id.ll_more_stock, R.id.tv_save,
            R.id.tv_location_select, R.id.ll_look_more_diff, R.id.iv_feedback
    })
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_car_source_more:
                new EventTracker(mContext).addParam("来源", "精准定价网售车源查看更多").track("进入网售同车型车源报价页");
                presenter.openNetCarSource(makePriceInfo);
                break;
            case R.id.tv_buy_car_comment:
                if (makePriceInfo == null) {
                    return;
                }
                // Without a saved remark carrying items_json, the remark item template must be
                // fetched first, which openAddRemark does. Otherwise the saved remark already
                // holds its items and is passed straight on.
                if (carCommentInfo == null || !Util.isNotEmpty(carCommentInfo.getItems_json())) {
                    openAddRemark();
                } else {
                    Intent intent = new Intent(mContext, AddRemarkActivity.class);
                    intent.putExtra("CarCommentBaseInfo", carCommentInfo);
                    intent.putExtra("MkpInfo", makePriceInfo);
                    startActivity(intent);
                }
                break;
            case R.id.more_new_car:
            case R.id.tv_guide_price:
                if (makePriceInfo != null) {
                    // The new car price screen receives the series name and id together with the
                    // report's city.
                    startActivity(new Intent(mContext, NewModelActivity.class)
                            .putExtra("series_name", makePriceInfo.getModelInfo().getSname())
                            .putExtra("series", makePriceInfo.getModelInfo().getSid())
                            .putExtra("city", makePriceInfo.getCity()));
                }
                break;
            case R.id.ll_more_stock:
                TrackUtil.getInstance().trackEvent(mContext, "来源", "估值定价报告", "查看更多平台报价");
                new EventTracker(mContext).addParam("来源", "点击查看全部-精准定价报告").track("进入库存详情页");
                startActivity(new Intent(mContext, StockCarSourseActivity.class).putExtra("MkpInfo", makePriceInfo));
                break;
            case R.id.tv_save:
                if (makePriceInfo == null) {
                    return;
                }
                TrackUtil.getInstance().trackEvent(mContext, "来源", "估值定价报告", "保存收车售车价格");
                // The keyboard is hidden before saving; saveCarPrice can show toasts and the
                // loading dialog.
                hideKeyboard();
                saveCarPrice();
                break;
            case R.id.look_more_history:
                if (makePriceInfo == null) {
                    return;
                }
                new EventTracker(mContext).addParam("来源", "精准定价零售价格查看更多").track("进入零售价格成交纪录列表页");
                presenter.openHistoryWeb(makePriceInfo);
                break;
            case R.id.look_all_prov_price:
                new EventTracker(mContext).addParam("来源", "精准定价各省价格查看更多").track("进入各省价格页");
                presenter.openProvPrices(makePriceInfo);
                break;
            case R.id.tv_location_select:
                // The popup has three states: showing (a tap dismisses it), built but hidden (a
                // tap shows it again), and never built (a tap builds it). Once built, it keeps the
                // location list it was created with.
                if (locationPopup != null && locationPopup.isShowing()) {
                    locationPopup.dismiss();
                } else if (locationPopup != null && !locationPopup.isShowing()) {
                    // The negative 1dp offset lets the popup overlap the bottom edge of the
                    // selector by one dp.
                    locationPopup.showAsDropDown(mTvLocationSelect, 0, -UIUtil.dp2pxInt(mContext, 1));
                } else if (locationPopup == null) {
                    showLocationPopup();
                }
                break;
            case R.id.ll_look_more_diff:
                if (makePriceInfo == null) {
                    return;
                }
                // diffConfigTop comes from loadSameConfig and is still null if that request has
                // not answered or found no data.
                Intent intent = new Intent(mContext, DiffConfigActivity.class);
                intent.putExtra("mkp_info", makePriceInfo);
                intent.putExtra("top_data", diffConfigTop);
                intent.putExtra("report_id", makePriceInfo.getLog_id());
                intent.putExtra("mode_id", makePriceInfo.getModelInfo().getId());
                mContext.startActivity(intent);
                new EventTracker(mContext).addParam("来源", "定价报告页").track("进入差异化配置");
                break;
            case R.id.iv_feedback:
                if (makePriceInfo == null) {
                    return;
                }
                new EventTracker(mContext).addParam("来源", "精准定价报告").track("进入业务日志添加页");
                JobLogApi.INSTANCE.fetchOriginInfo(getActivity(), makePriceInfo.getLog_id(), "4");
                break;
            default:
                break;
        }
    }

    /**
     * Null until the first tap on the location selector; after that, showLocationPopup is not
     * called again.
     */
    private PopupWindow locationPopup;

    /**
     * The keys come in insertion order: country, then province, then city, each only when its list
     * is non-empty. With more than one key, the highlight starts on the last one, which matches
     * the chart showStockTrend draws first. For example, three keys give index 2.
     */
    private void showLocationPopup() {
        final LinkedHashMap<String, ArrayList<CarStockTrendInfo>> stockTrendData = buildStockTrendMap();
        final String[] items = stockTrendData.keySet().toArray(new String[stockTrendData.size()]);
        if (items.length > 1) {
            selectedLocationIndex = items.length - 1;
        }
        // The width is a fixed 60dp and the height wraps the list.
        locationPopup = new PopupWindow(UIUtil.dp2pxInt(mContext, 60), ViewGroup.LayoutParams.WRAP_CONTENT);
        final ListView listView = new ListView(mContext);
        listView.setBackgroundResource(R.drawable.shape_stock_location_popup_bg);
        listView.setDivider(new ColorDrawable(0xFFE5E5E5));
        listView.setDividerHeight(UIUtil.dp2pxInt(mContext, 0.5f));
        listView.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Each row is built fresh at 26dp high, ignoring convertView. The row at
                // selectedLocationIndex is drawn blue and the others grey.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, UIUtil.dp2pxInt(MakePriceFragment.this.mContext, 26));
                TextView textView = new TextView(parent.getContext());
                textView.setText(items[position]);
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                textView.setTextColor(selectedLocationIndex == position ? 0xFF2A8CFF : 0xFF666666);
                textView.setLayoutParams(layoutParams);
                return textView;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is updated first so that notifyDataSetChanged recolours the rows. The
                // popup is then dismissed and the chart redrawn for the chosen key's list.
                selectedLocationIndex = position;
                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                locationPopup.dismiss();
                showStockTrendChart(stockTrendData.get(items[position]), items[position]);
            }
        });
        locationPopup.setContentView(listView);
        // With a background set, together with outside-touchable and focusable, a tap outside the
        // popup or the back key dismisses it.
        locationPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        locationPopup.setOutsideTouchable(true);
        locationPopup.setFocusable(true);
        locationPopup.showAsDropDown(mTvLocationSelect, 0, -UIUtil.dp2pxInt(mContext, 1));
    }

    /**
     * Index of the highlighted location row. showLocationPopup overwrites it when there are
     * several keys, and each row tap updates it.
     */
    private int selectedLocationIndex = 1;

    /**
     * Fetches the list of remark items, then opens the add-remark screen. When a remark exists,
     * the items are written into it and it is passed as CarCommentBaseInfo. Otherwise the items go
     * as the PARAM string with FLAG set to true. The dialog is dismissed in both callbacks, and a
     * failure is only logged.
     */
    private void openAddRemark() {
        Map<String, String> map = new HashMap<>();
        loadingDialog.show();
        HttpUtil.get("demo/remark/get_items", map, new ResultCallBack() {
            @Override
            public void onSuccess(String errorCode, String errorMsg) {
                loadingDialog.dismiss();
                BaseModel baseModel = new BaseModel(errorMsg);
                if (baseModel.status) {
                    List<RemarkItem> list = JsonUtils.fromJsonList(baseModel.data.toString(), new TypeToken<List<RemarkItem>>() {
                    });
                    if (carCommentInfo != null) {
                        carCommentInfo.setItems_json(JsonUtils.listToJson(list));
                        Intent intent = new Intent(mContext, AddRemarkActivity.class);
                        intent.putExtra("CarCommentBaseInfo", carCommentInfo);
                        intent.putExtra("MkpInfo", makePriceInfo);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AddRemarkActivity.class);
                        intent.putExtra("PARAM", JsonUtils.listToJson(list));
                        intent.putExtra("MkpInfo", makePriceInfo);
                        intent.putExtra("FLAG", true);
                        startActivity(intent);
                    }
                } else {
                    UIUtil.toastShort(mContext, baseModel.msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {
                Log.e("errorMsg", errorMsg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * A null list returns without touching the layout, so the section keeps whatever visibility
     * the layout gave it; the other sections below hide themselves on null.
     */
    @Override
    public void showPriceHistory(List<LineChartView.ItemInfo> historyPrices) {
        if (historyPrices == null) {
            return;
        }
        historyPriceLayout.setVisibility(View.VISIBLE);
        historyChart.setPrices(historyPrices);
    }

    /**
     * The trend section is shown only for a non-null list and is hidden otherwise.
     */
    @Override
    public void showPriceTrend(List<LineChartView.ItemInfo> trendPrices) {
        if (trendPrices == null) {
            furtherPriceLayout.setVisibility(View.GONE);
            return;
        }
        furtherPriceLayout.setVisibility(View.VISIBLE);
        furtherChart.setPrices(trendPrices);
    }

    /**
     * The bars are set, the section is made visible, and then the chart is refreshed and animated,
     * in that order.
     */
    @Override
    public void showSameAreaPrices(List<BarChartView.BarItem> provPrices) {
        if (provPrices == null) {
            provPriceLayout.setVisibility(View.GONE);
            return;
        }
        priceBarchart.setItems(provPrices);
        provPriceLayout.setVisibility(View.VISIBLE);
        priceBarchart.refresh();
        priceBarchart.startAnimation();
    }

    /**
     * Shows the country stock bars without a null check on countryPrices; the countryStock
     * argument is not read here.
     */
    @Override
    public void showCityStore(List<BarChartView.BarItem> countryPrices, CountryStockInfo countryStock) {
        bcv_country_stock.setItems(countryPrices);
        ll_country_stock_layout.setVisibility(View.VISIBLE);
        bcv_country_stock.refresh();
        bcv_country_stock.startAnimation();
    }

    /**
     * Only the first three deals are shown. The "see more" link becomes visible only when there
     * are more than three, and it is never hidden here.
     */
    @Override
    public void showHistoryCars(List<SellHistoryInfo> sellHistoryInfos) {
        if (sellHistoryInfos == null) {
            sellHistoryLayout.setVisibility(View.GONE);
            return;
        }
        sellHistoryLayout.setVisibility(View.VISIBLE);
        //只显示3条
        if (sellHistoryInfos.size() > 3) {
            lookMoreHistory.setVisibility(View.VISIBLE);
            // subList returns a view backed by the presenter's list, not a copy.
            sellHistoryInfos = sellHistoryInfos.subList(0, 3);
        }
        sellHistory.setAdapter(new ListViewAdapter<SellHistoryInfo>(mContext, sellHistoryInfos, R.layout.deal_record_layout).setConverter(new ItemConverter<SellHistoryInfo>() {
            @Override
            public void convert(ViewHelper holder, SellHistoryInfo data) {
                holder.setText(R.id.car_type, data.getModel_name());
                holder.setText(R.id.deal_price, Util.formatPrice(data.getSold_price()) + "万");
                holder.setText(com.peldevia.amoycar.R.id.car_city, data.getCity_name());
                // The registration date is cut at its last "-", so a year-month-day value keeps
                // only year-month. The deal time keeps the part before the space, with "-"
                // replaced by ".".
                holder.setText(R.id.car_reg_time, MessageFormat.format("{0}上牌"
                        , data.getReg_date().substring(0, data.getReg_date().lastIndexOf("-"))));
                holder.setText(R.id.car_mile, data.getMile_age() + "万公里");
                holder.setText(R.id.car_update_time, MessageFormat.format("成交于{0}"
                        , data.getUpdate_time().split(" ")[0].replace("-", ".")));
                // Rows whose model id equals the report's model id get the same-model marker; the
                // others have it hidden.
                if (makePriceInfo.getModelInfo().getId().equals(data.getModel_id())) {
                    holder.findView(R.id.is_same).setVisibility(View.VISIBLE);
                } else {
                    holder.findView(R.id.is_same).setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * The section is hidden for a null result or an empty car list. The "more" link is shown only
     * when the server sets show_more, and it is not hidden again here.
     */
    @Override
    public void showNetCarSource(NetCarSourceBaseInfo netCarSourceBaseInfo) {
        if (netCarSourceBaseInfo == null) {
            netCarSource.setVisibility(View.GONE);
            return;
        }
        List<NetCarSourceInfo> netCarSourceList = netCarSourceBaseInfo.getCars();
        if (netCarSourceList == null || netCarSourceList.isEmpty()) {
            netCarSource.setVisibility(View.GONE);
            return;
        }
        netCarSource.setVisibility(View.VISIBLE);
        if (netCarSourceBaseInfo.isShow_more()) {
            tvCarSourceMore.setVisibility(View.VISIBLE);
        }
        CarSourceAdapter carSourceAdapter = new CarSourceAdapter(mContext, netCarSourceList);
        lvCarSource.setAdapter(carSourceAdapter);
    }

    @BindView(R.id.look_more_history)
    TextView lookMoreHistory;

    /**
     * Each reminder is added with a leading newline, and replaceFirst removes only the first one.
     * Two reminders A and B give "\nA…\nB…", which becomes "A…\nB…". An empty list leaves the view
     * untouched.
     */
    @Override
    public void showReminders(List<NewCarWarnInfo> reminder) {
        String value = "";
        if (!reminder.isEmpty()) {
            tv_new_car_warn.setVisibility(View.VISIBLE);
            for (NewCarWarnInfo reminderItem : reminder) {
                value += "\n预计【" + reminderItem.getTitle() + "】新车上市时间：" + reminderItem.getDate();
            }
            value = value.replaceFirst("\n", "");
            tv_new_car_warn.setText(value);
        }
    }

    /**
     * Set only by getPriceInfoEvent and null until a valid report arrives; almost every method
     * here reads it.
     */
    private MakePriceInfo makePriceInfo;

    /**
     * The parameter shadows the field. The helpers called here read the field, which
     * getPriceInfoEvent sets first, so both refer to the same report.
     */
    public void showPriceInfo(final MakePriceInfo makePriceInfo) {
        tvModelName.setText(makePriceInfo.getModelInfo().getName());
        fillPriceViews();
        List<TagInfo> baseConfig = new ArrayList<>();
        MakePriceInfo.NewCarPriceBean newCar_price = makePriceInfo.getNewCarPrice();
        mTvNewCarGuidePrive.setText(makePriceInfo.getGuide_car_price() + "万");
        tvGuidePrice.setClickable(false);
        // Status "0" shows a tip that no local discount price exists. "1" and "2" show the price
        // with different tips and make it clickable, which enables the new-model branch of
        // onClick. Any other value hides the whole price row.
        switch (newCar_price.getStatus()) {
            case "0":
                tvGuidePriceTip.setText("暂无新车优惠价");
                break;
            case "1":
                moreNewCar.setVisibility(View.VISIBLE);
                tvGuidePrice.setClickable(true);
                tvGuidePrice.setText(newCar_price.getPrice() + "万");
                tvGuidePriceTip.setText("本地新车价：");
                break;
            case "2":
                moreNewCar.setVisibility(View.VISIBLE);
                tvGuidePrice.setClickable(true);
                tvGuidePriceTip.setText("本地近款新车价：");
                tvGuidePrice.setText(newCar_price.getPrice() + "万");
                break;
            default:
                mLlCarPrice.setVisibility(View.GONE);
                break;
        }
        String cityName = makePriceInfo.getCity_name();
        String regDate = String.valueOf(makePriceInfo.getReg_year());
        regDate += "-";
        // A single-digit month is zero-padded, so month "5" becomes "05". openCarConfig and
        // saveAssessCondition pad the month the same way.
        if (makePriceInfo.getReg_month().length() < 2) {
            regDate += "0" + makePriceInfo.getReg_month();
        } else {
            regDate += makePriceInfo.getReg_month();
        }
        // Eight label and value tags fill the grid. Colour, usage type and factory date fall back
        // to "暂无数据" when empty, and the factory date is parsed and reformatted as yyyy-MM.
        baseConfig.add(new TagInfo("车牌所在地", cityName));
        baseConfig.add(new TagInfo("首次上牌", regDate));
        baseConfig.add(new TagInfo("行驶里程", makePriceInfo.getMile() + "万公里"));
        baseConfig.add(new TagInfo("排放标准", makePriceInfo.getModelInfo().getDischarge_standard()));
        baseConfig.add(new TagInfo("车身颜色", !Util.isEmpty(makePriceInfo.getColor()) ? makePriceInfo.getColor() : "暂无数据"));
        baseConfig.add(new TagInfo("过户次数", makePriceInfo.getTransferTimes() + "次"));
        baseConfig.add(new TagInfo("使用性质", !Util.isEmpty(makePriceInfo.getCar_type_name()) ? makePriceInfo.getCar_type_name() : "暂无数据"));
        baseConfig.add(new TagInfo("出厂时间", !Util.isEmpty(makePriceInfo.getMake_date()) ? Util.formatDate(Util.parseDate(makePriceInfo.getMake_date()), "yyyy-MM") : "暂无数据"));
        // The adapter is raw, so each item reaches the converter as Object and is cast to TagInfo.
        gv_base_config.setAdapter(new ListViewAdapter(mContext)
                .setLayoutId(R.layout.item_type_value)
                .withData(baseConfig)
                .setConverter((holder, data) -> bindTagInfo(makePriceInfo, holder, (TagInfo) data)));
        // The presenter loads its sections first, and their results come back through the
        // PriceView callbacks. Then come this class's own requests, the saved assessment inputs
        // and the stock data. The stock trend needs no request, because it is built from the
        // report itself.
        presenter.loadAllData(makePriceInfo);
        loadSameConfig();
        loadDiffConfig();
        loadCommentInfo();
        saveAssessCondition();
        tvStockCity.setText(makePriceInfo.getCity_name());
        loadStock();
        showStockTrend();
    }

    /**
     * Builds the same padded registration date as showPriceInfo. It passes it with mileage, city,
     * colour and factory date in a CarConfigEvent to the config screen for the given url. It needs
     * makePriceInfo to be set.
     */
    public void openCarConfig(String url) {
        String regDate = String.valueOf(makePriceInfo.getReg_year());
        regDate += "-";
        if (makePriceInfo.getReg_month().length() < 2) {
            regDate += "0" + makePriceInfo.getReg_month();
        } else {
            regDate += makePriceInfo.getReg_month();
        }
        CarConfigEvent carConfigEvent = new CarConfigEvent(
                url,
                makePriceInfo.getMile(),
                regDate,
                makePriceInfo.getCity_name(),
                makePriceInfo.getColor(),
                makePriceInfo.getMake_date()
        );
        Intent intent = new Intent(mContext, CarConfigerActivity.class).putExtra("config", carConfigEvent);
        startActivity(intent);
    }

    /**
     * Static and fed the report explicitly, so the converter lambda captures nothing else. The
     * usage type value is re-rendered in orange HTML only when the report sets its highlight flag.
     */
    private static void bindTagInfo(MakePriceInfo info, ViewHelper holder, final TagInfo data) {
        holder.setText(R.id.tv_value, data.value);
        holder.setText(com.peldevia.amoycar.R.id.tv_type, data.type);
        if (data.type.equals("使用性质") && info.isIs_car_type_highlight()) {
            ((TextView) holder.findView(R.id.tv_value)).setText(Html.fromHtml("<font color='#ff6600'>" + data.value + "</font>"));
        }
    }

    /**
     * Filled by loadSameConfig and handed to the diff config screen; it is null before that
     * response or when it carries no data.
     */
    private DiffConfigTopInfo diffConfigTop;

    /**
     * Draws the last key's list by default: the city if present, else the province, else the
     * country. The map holds at most three keys, so the three cases cover every non-empty map.
     */
    private void showStockTrend() {
        LinkedHashMap<String, ArrayList<CarStockTrendInfo>> stockTrendData = buildStockTrendMap();
        if (stockTrendData.size() == 0) {
            flStockTrend.setVisibility(View.GONE);
            return;
        }
        flStockTrend.setVisibility(View.VISIBLE);
        String[] strings = stockTrendData.keySet().toArray(new String[stockTrendData.size()]);
        switch (stockTrendData.size()) {
            case 3:
                showStockTrendChart(stockTrendData.get(strings[2]), strings[2]);
                break;
            case 2:
                showStockTrendChart(stockTrendData.get(strings[1]), strings[1]);
                break;
            case 1:
                showStockTrendChart(stockTrendData.get(strings[0]), strings[0]);
                // With a single key there is nothing to choose, so the arrow is removed and the
                // selector disabled; a disabled view gets no click from touch, so the popup is
                // never built.
                mTvLocationSelect.setCompoundDrawables(null, null, null, null);
                mTvLocationSelect.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilt from makePriceInfo on every call, both by showStockTrend and by showLocationPopup.
     * Without trend data it also hides the trend section and returns an empty map.
     */
    @NonNull
    private LinkedHashMap<String, ArrayList<CarStockTrendInfo>> buildStockTrendMap() {
        LinkedHashMap<String, ArrayList<CarStockTrendInfo>> stockTrendData = new LinkedHashMap<>();
        MakePriceInfo.StockTrend stock_trend = makePriceInfo.getStockTrend();
        if (stock_trend == null) {
            flStockTrend.setVisibility(View.GONE);
            return stockTrendData;
        }
        ArrayList<CarStockTrendInfo> country = stock_trend.getCountry();
        ArrayList<CarStockTrendInfo> province = stock_trend.getProvince();
        ArrayList<CarStockTrendInfo> city = stock_trend.getCity();
        if (country != null && country.size() > 0) {
            stockTrendData.put("全国", country);
        }
        if (province != null && province.size() > 0) {
            // If the province and city names are equal, the city list replaces this entry under
            // the same key and the map has one key fewer.
            stockTrendData.put(makePriceInfo.getProv_name(), province);
        }
        if (city != null && city.size() > 0) {
            stockTrendData.put(makePriceInfo.getCity_name(), city);
        }
        return stockTrendData;
    }

    //加载差异化配置
    private void loadDiffConfig() {
        // Asks for models whose params differ from the report's model. The first entry is dropped
        // when it is the report's own model, and at most three are kept. For example, five entries
        // with the first one matching become four, then the first three. An empty result or a
        // failure leaves the list without an adapter.
        HashMap<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());
        HttpUtil.get("demo/evaluate/getModelParamDiff", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                BaseModel baseModel = new BaseModel(data);
                if (baseModel.status) {
                    List<DiffConfigNormalInfo> list = JsonUtils.fromJsonList(baseModel.data, new TypeToken<List<DiffConfigNormalInfo>>() {
                    });
                    if (list != null && list.size() > 0) {
                        if (list.get(0).getModel_id().equals(makePriceInfo.getModelInfo().getId())) {
                            list.remove(0);
                        }
                        if (list.size() > 3) {
                            List<DiffConfigNormalInfo> list2 = new ArrayList<>();
                            for (int i = 0; i < 3; i++) {
                                list2.add(list.get(i));
                            }
                            list = list2;
                        }
                        mLvDiffConfig.setAdapter(new DiffPriceConfigAdapter(MakePriceFragment.this,
                                makePriceInfo.getModelInfo().getId(), list));
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {
            }
        });
    }

    //加载同车型配置
    private void loadSameConfig() {
        // Loads the report model's own parameter summary. A body of "[]", a failed status, a
        // failed request or an empty param list hides the whole diff config container, so this
        // request alone decides whether that section shows. On success the header gets year,
        // engine size, name, a min to max price and gear type.
        HashMap<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());
        HttpUtil.get("demo/evaluate/getModelParamSame", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                BaseModel baseModel = new BaseModel(data);
                if (baseModel.status && !"[]".equals(baseModel.data)) {
                    diffConfigTop = JsonUtils.fromJson5(baseModel.data, DiffConfigTopInfo.class);
                    if (diffConfigTop == null || diffConfigTop.getParam() == null || diffConfigTop.getParam().size() == 0) {
                        mLLDiffConfig.setVisibility(View.GONE);
                        return;
                    }
                    mTvYear.setText(diffConfigTop.getYear());
                    mTvSize.setText(diffConfigTop.getLiter());
                    mTvTitle.setText(diffConfigTop.getModel_name());
                    mTvPrice.setText(mContext.getResources()
                            .getString(R.string.price, diffConfigTop.getPrice_min(), diffConfigTop.getPrice_max()));
                    mTvType.setText(diffConfigTop.getGear_type());
                } else {
                    mLLDiffConfig.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {
                mLLDiffConfig.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts the comment rows created, so that createCommentItemView can alternate their
     * backgrounds. This class never resets it, so after a reload the first row's colour depends on
     * how many rows came before.
     */
    int commentRowCount = 0;

    /**
     * The header and selector both show the chosen location. A null count is plotted as 0; any
     * other count must parse as a float, or parseFloat throws.
     */
    private void showStockTrendChart(ArrayList<CarStockTrendInfo> stockTrend, String location) {
        mTvLocation.setText(mContext.getResources().getString(R.string.stork_location, location));
        mTvLocationSelect.setText(location);
        List<LineChartView.ItemInfo> barItems = new ArrayList<>();
        for (CarStockTrendInfo trendInfo : stockTrend) {
            barItems.add(new LineChartView.ItemInfo(Float.parseFloat(trendInfo.getCount() == null ? "0" : trendInfo.getCount()), trendInfo.getDate()));
        }
        mBarCharStockTrend.setPrices(barItems);
    }

    /**
     * Reads the field, not a parameter, so makePriceInfo must be set. Prices are formatted and
     * suffixed with "万". The usage type row is shown only when its tip is present. Each condition
     * line joins the value and its tip with a full-width comma.
     */
    private void fillPriceViews() {
        price1.setText(Util.formatPrice(makePriceInfo.getC2b_price()) + "万");
        price2.setText(Util.formatPrice(makePriceInfo.getB2c_price()) + "万");
        industryCollectLow.setText(Util.formatPrice(makePriceInfo.getLow_c2b_price()) + "万");
        industryCollectHigh.setText(Util.formatPrice(makePriceInfo.getHigh_c2b_price()) + "万");
        industryRetailLow.setText(Util.formatPrice(makePriceInfo.getLow_b2c_price()) + "万");
        industryRetailHigh.setText(Util.formatPrice(makePriceInfo.getHigh_b2c_price()) + "万");

        value1.setText(makePriceInfo.getNew_car_price_tip());
        value2.setText(makePriceInfo.getReg_date_tip());
        value3.setText(makePriceInfo.getMile_tip());
        value4.setText(makePriceInfo.getTransfer_times_tip());
        value5.setText(makePriceInfo.getColor_tip());
        value6.setText(makePriceInfo.getHot_level_tip());
        if (!Util.checkNULL(makePriceInfo.getCar_type_tip())) {
            ll_car_type.setVisibility(View.VISIBLE);
            tv_car_type.setText(makePriceInfo.getCar_type_name());
            value7.setText(makePriceInfo.getCar_type_tip());
        }
        work1.setText(makePriceInfo.getSurface() + "，" + makePriceInfo.getSurface_tip());
        work2.setText(makePriceInfo.getInterior() + "，" + makePriceInfo.getInterior_tip());
        work3.setText(makePriceInfo.getWorkState() + "，" + makePriceInfo.getWork_state_tip());
    }

    /**
     * The last remark loaded or saved for this report. It is null when none exists, set back to
     * null when the presenter reports the remark as empty, and created on demand by saveCarPrice.
     */
    CarCommentBaseInfo carCommentInfo;

    /**
     * 从服务器端获取备注信息
     */
    private void loadCommentInfo() {
        // Posts the report id. On success it first clears and hides the remark rows and divider,
        // so each load, including one after CommentChangeEvent, rebuilds the section from scratch.
        // A failed request is only logged and leaves the views as they were.
        Map<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());
        HttpUtil.post("demo/remark/get_info", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                BaseModel baseModel = new BaseModel(data);
                layoutCommentInfo.removeAllViews();
                layoutCommentInfo.setVisibility(View.GONE);
                line3.setVisibility(View.GONE);
                if (baseModel.status) {
                    CarCommentBaseInfo comment = JsonUtils.fromJson5(baseModel.data.toString(), CarCommentBaseInfo.class);
                    if (comment != null) {
                        // The response can arrive after the activity started finishing or the
                        // fragment was detached; the views are then left alone.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        carCommentInfo = comment;
                        // Each saved price fills both the summary text and its input field; a
                        // missing price clears the field and shows "--". The price summary row
                        // stays hidden only when both prices are missing.
                        if (!Util.isEmpty(comment.getMy_c2b_price())) {
                            priceBuy.setText("收车价: " + comment.getMy_c2b_price() + "万");
                            edPhPriceBuy.setText(comment.getMy_c2b_price());
                        } else {
                            edPhPriceBuy.setText("");
                            priceBuy.setText("收车价: --");
                        }
                        if (!Util.isEmpty(comment.getMy_b2c_price())) {
                            edPhPriceSell.setText(comment.getMy_b2c_price());
                            priceSell.setText("售车价: " + comment.getMy_b2c_price() + "万");
                        } else {
                            edPhPriceSell.setText("");
                            priceSell.setText("售车价: --");
                        }

                        if (Util.isEmpty(comment.getMy_c2b_price()) && Util.isEmpty(comment.getMy_b2c_price())) {
                            llPrice.setVisibility(View.GONE);
                        } else {
                            llPrice.setVisibility(View.VISIBLE);
                        }

                        if (!Util.isEmpty(comment.getTransfer_times())) {
                            layoutCommentInfo.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                            View item = createCommentItemView();
                            ((TextView) item.findViewById(R.id.lable)).setText("过户次数");
                            ((TextView) item.findViewById(R.id.value)).setText(comment.getTransfer_times().equals("11") ?
                                    "10次以上" : comment.getTransfer_times() + "次");
                            layoutCommentInfo.addView(item);
                        }

                        if (!Util.isEmpty(comment.getItems_json())) {
                            List<RemarkItem> data1 = JsonUtils.fromJsonList(comment.getItems_json(), new TypeToken<List<RemarkItem>>() {
                            });
                            // For each category, the checked item names are joined with "；" and
                            // the category's free comment is appended. Checked A and B with
                            // comment C give "A；B；C"; nothing checked with comment C gives "C". A
                            // row is added only when the result is non-empty.
                            for (int i = 0; i < data1.size(); i++) {
                                String items = "";
                                RemarkItem item = data1.get(i);
                                for (int i1 = 0; i1 < item.getItems().size(); i1++) {
                                    if (item.getItems().get(i1).is_checked()) {
                                        if (items.length() > 0) {
                                            items += "；";
                                        }
                                        items += item.getItems().get(i1).getItem_name();
                                    }
                                }
                                if (!Util.isEmpty(item.getComments())) {
                                    if (items.isEmpty()) {
                                        items = item.getComments();
                                    } else {
                                        items += "；" + item.getComments();
                                    }
                                }
                                if (!Util.isEmpty(items)) {
                                    layoutCommentInfo.setVisibility(View.VISIBLE);
                                    line3.setVisibility(View.VISIBLE);
                                    View v = createCommentItemView();
                                    ((TextView) v.findViewById(R.id.lable)).setText(item.getCategory_name());
                                    ((TextView) v.findViewById(R.id.value)).setText(items);
                                    layoutCommentInfo.addView(v);
                                }
                            }
                        }

                        if (!Util.isEmpty(comment.getComments())) {
                            layoutCommentInfo.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                            View v = createCommentItemView();
                            ((TextView) v.findViewById(R.id.lable)).setText("其他备注");
                            ((TextView) v.findViewById(R.id.value)).setText(comment.getComments());
                            layoutCommentInfo.addView(v);
                        }
                        // An empty remark is dropped to null, so the remark button takes the add
                        // path and the save checks compare against a fresh object.
                        if (presenter.isCommentEmpty(comment)) {
                            carCommentInfo = null;
                            tvBuyCarComment.setText("添加收车备注");
                        } else {
                            tvBuyCarComment.setText("修改收车备注");
                        }
                    } else {
                        // The server answered without a remark, so the inputs are cleared and the
                        // add state is shown.
                        edPhPriceBuy.setText("");
                        edPhPriceSell.setText("");
                        llPrice.setVisibility(View.GONE);
                        carCommentInfo = null;
                        tvBuyCarComment.setText("添加收车备注");
                    }
                } else {
                    llPrice.setVisibility(View.GONE);
                    tvBuyCarComment.setText("添加收车备注");
                    UIUtil.toastShort(mContext, baseModel.msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {
                Log.e("errorMsg", errorMsg);
            }
        });
    }

    //保存备注
    public void saveCarPrice() {
        // A new remark is created with only the report id, so the comparisons below have an object
        // to read. It stays in place even when a check below returns early.
        if (carCommentInfo == null) {
            carCommentInfo = new CarCommentBaseInfo();
            carCommentInfo.setId(makePriceInfo.getLog_id());
        }
        // The checks run in order and each one returns silently or with a toast. Both fields empty
        // means nothing to do, and a buy price without a sell price is refused with a toast.
        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isEmpty(edPhPriceBuy.getText().toString())) {
            return;
        }
        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isNotEmpty(edPhPriceBuy.getText().toString())) {
            UIUtil.toastShort(mContext, "售车价必须大于收车价");
            return;
        }
        // nothing to save when the entered prices equal the saved ones
        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().equals(carCommentInfo.getMy_b2c_price())
                && Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().equals(carCommentInfo.getMy_c2b_price())) {
            return;
        }
        // A sell field that is empty and was empty when saved, with an unchanged buy price, also
        // counts as no change.
        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isEmpty(carCommentInfo.getMy_b2c_price())
                && Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().equals(carCommentInfo.getMy_c2b_price())) {
            return;
        }
        // This is the mirror case: the sell price is unchanged, and the buy price is empty both in
        // the field and in the saved remark.
        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().equals(carCommentInfo.getMy_b2c_price())
                && Util.isEmpty(edPhPriceBuy.getText().toString()) && Util.isEmpty(carCommentInfo.getMy_c2b_price())) {
            return;
        }
        // Any text whose value is zero, such as "0", "0." or "0.00", and a lone "." are caught
        // here; the field's watcher decides what other text can be typed.
        if (Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().matches("0*(\\.0*)?")) {
            UIUtil.toastShort(mContext, "收车价不能为0");
            return;
        }
        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().matches("0*(\\.0*)?")) {
            UIUtil.toastShort(mContext, "售车价不能为0");
            return;
        }
        // Both prices are compared as floats, so buy "8.5" with sell "8" is refused, while equal
        // prices pass.
        if (Util.isNotEmpty(edPhPriceBuy.getText().toString()) && Util.isNotEmpty(edPhPriceSell.getText().toString()) && Float.parseFloat(edPhPriceSell.getText().toString()) < Float.parseFloat(edPhPriceBuy.getText().toString())) {
            ToastUtil2.show(mContext, "零售价必须大于收购价");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("report_id", makePriceInfo.getLog_id());
        // Only non-empty prices are sent, and transfer_times only when the remark has one.
        // Comments and items_json are always put, even when the remark holds none.
        if (Util.isNotEmpty(edPhPriceBuy.getText().toString())) {
            params.put("my_c2b_price", edPhPriceBuy.getText().toString());
        }
        if (Util.isNotEmpty(edPhPriceSell.getText().toString())) {
            params.put("my_b2c_price", edPhPriceSell.getText().toString());
        }
        if (Util.isNotEmpty(carCommentInfo.getTransfer_times())) {
            params.put("transfer_times", carCommentInfo.getTransfer_times());
        }
        params.put("comments", carCommentInfo.getComments());
        params.put("items_json", carCommentInfo.getItems_json());
        loadingDialog.show();
        HttpUtil.post("/demo/remark", params, new ResultCallBack() {
            @Override
            public void onSuccess(String code, String data) {
                loadingDialog.dismiss();
                BaseModel baseModel = new BaseModel(data);
                // On success the entered values are copied into carCommentInfo, so a second save
                // with the same text stops at the no-change checks. The summary row is shown, and
                // the button label follows whether the remark counts as empty.
                if (baseModel.status) {
                    if (!Util.isEmpty(edPhPriceBuy.getText().toString())) {
                        priceBuy.setText("收车价: " + edPhPriceBuy.getText().toString() + "万");
                        carCommentInfo.setMy_c2b_price(edPhPriceBuy.getText().toString());
                    } else {
                        carCommentInfo.setMy_c2b_price("");
                        priceBuy.setText("收车价: --");
                    }
                    if (!Util.isEmpty(edPhPriceSell.getText().toString())) {
                        priceSell.setText("售车价: " + edPhPriceSell.getText().toString() + "万");
                        carCommentInfo.setMy_b2c_price(edPhPriceSell.getText().toString());
                    } else {
                        carCommentInfo.setMy_b2c_price("");
                        priceSell.setText("售车价: --");
                    }
                    llPrice.setVisibility(View.VISIBLE);
                    if (presenter.isCommentEmpty(carCommentInfo)) {
                        tvBuyCarComment.setText("添加收车备注");
                    } else {
                        tvBuyCarComment.setText("修改收车备注");
                    }
                } else {
                    UIUtil.toastShort(mContext, baseModel.msg);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {
                loadingDialog.dismiss();
                UIUtil.toastShort(mContext, errorMsg);
            }
        });
    }

    /**
     * Inflating with a null parent drops any layout params on the item's root. Backgrounds
     * alternate by counter parity, so row 0 gets ebf0f2 and row 1 gets f2f7fa.
     */
    View createCommentItemView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_comment_item, null);
        if (commentRowCount % 2 == 0) {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.gray_ebf0f2));
        } else {
            v.setBackgroundColor(mContext.getResources().getColor(R.color.gray_f2f7fa));
        }
        commentRowCount++;
        return v;
    }

    @Override
    public void dismissDialog() {

    }

    /**
     * Either price field's window token would do, since both fields sit in the same window; the
     * keyboard closes whichever field has focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(edPhPriceSell.getWindowToken(), 0);
    }

    /**
     * Stores the brand, series and model ids, the model name, city, allowed registration years,
     * padded registration date, mileage, transfer count as a string, colour, paint, trim and work
     * state. The raw Map is saved under ASSESS_CONDITION_KEY, replacing the previous report's
     * values.
     */
    private void saveAssessCondition() {
        Map map = new HashMap<>();
        map.put("brandId", makePriceInfo.getModelInfo().getBid());
        map.put("seriesId", makePriceInfo.getModelInfo().getSid());
        map.put("modelId", makePriceInfo.getModelInfo().getId());
        map.put("modelName", makePriceInfo.getModelInfo().getName());
        map.put("city", makePriceInfo.getCity_name());
        map.put("minRegYear", makePriceInfo.getModelInfo().getMin_reg_year());
        map.put("maxRegYear", makePriceInfo.getModelInfo().getMax_reg_year());
        String dateValue = makePriceInfo.getReg_year() + "-";
        if (makePriceInfo.getReg_month().length() < 2) {
            dateValue += "0" + makePriceInfo.getReg_month();
        } else {
            dateValue += makePriceInfo.getReg_month();
        }
        map.put("registerDate", dateValue);
        map.put("milesStr", makePriceInfo.getMile());
        map.put("buyTimes", makePriceInfo.getTransferTimes() + "");
        map.put("color", makePriceInfo.getColor());
        map.put("paint", makePriceInfo.getSurface());
        map.put("trim", makePriceInfo.getInterior());
        map.put("work", makePriceInfo.getWorkState());
        dataLoader.saveMap(ASSESS_CONDITION_KEY, map);
    }

    @Override
    public void initView() {
        // The dialog is not cancelable, so the back key cannot dismiss it while a request it
        // covers is running; each flow dismisses it itself.
        loadingDialog = new LoadDialog(getActivity());
        loadingDialog.setCancelable(false);
        lvCarSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tapped net car source opens its detail screen by id; a null item at that
                // position is ignored.
                NetCarSourceInfo item = (NetCarSourceInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    Intent intent = new Intent(mContext, CarBasicInfoActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
            }
        });
        bindPriceTextWatchers();
        // Index 2 is the right-hand compound drawable, so the layout must give the selector one or
        // setBounds throws. setCompoundDrawables uses the bounds just set, 11 by 7 dp, not the
        // drawable's intrinsic size.
        Drawable drawable = mTvLocationSelect.getCompoundDrawables()[2];
        drawable.setBounds(0, 0, UIUtil.dp2pxInt(mContext, 11), UIUtil.dp2pxInt(mContext, 7));
        mTvLocationSelect.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Both watchers apply the same rule, so the save button is enabled while either price field
     * has text and disabled when both are empty, whichever field changed.
     */
    public void bindPriceTextWatchers() {
        edPhPriceBuy.addTextChangedListener(new RegexEditText.FourDigitDecimalWatcher(edPhPriceBuy) {

            @Override
            public void afterTextChanged(Editable editable) {
                if (Util.isEmpty(edPhPriceBuy.getText().toString()) && Util.isEmpty(edPhPriceSell.getText().toString())) {
                    UIUtil.disableButton(tvSave);
                } else {
                    UIUtil.enableButton(tvSave);
                }
            }
        });
        edPhPriceSell.addTextChangedListener(new RegexEditText.FourDigitDecimalWatcher(edPhPriceSell) {

            @Override
            public void afterTextChanged(Editable editable) {
                if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isEmpty(edPhPriceBuy.getText().toString())) {
                    UIUtil.disableButton(tvSave);
                } else {
                    UIUtil.enableButton(tvSave);
                }
            }
        });

    }

    /**
     * Sends the report's province, city, brand and series with a sign. The sign is Crypt.b applied
     * to one concatenated string: bid 12, sid 34, prov 5 and city 6 give
     * "brand12series34prov5city6". The field order in that string must stay as it is, or the sign
     * changes.
     */
    public void loadStock() {
        Map<String, String> params = new HashMap<>();
        long currentTime = System.currentTimeMillis() / 1000; //获取系统时间的10位的时间戳
        String bid = "brand" + makePriceInfo.getModelInfo().getBid();
        String sid = "series" + makePriceInfo.getModelInfo().getSid();
        String city = "prov" + makePriceInfo.getProv() + "city" + makePriceInfo.getCity();
        String md5 = Crypt.b(mContext, bid + sid + city);
        params.put("prov", makePriceInfo.getProv());
        params.put("city", makePriceInfo.getCity());
        params.put("brand", makePriceInfo.getModelInfo().getBid());
        params.put("series", makePriceInfo.getModelInfo().getSid());
        params.put("sign", md5);
        HttpUtil.post("pro/v1/estimate/stock", params, new ResultCallBack() {
            @Override
            public void onSuccess(String errorCode, String errorMsg) {
                BaseJson mBaseJson = Util.parse(errorMsg);
                if (mBaseJson.isStatus()) {
                    // The show_more flag sets the "more" link visible or gone on every response.
                    boolean isShow = JsonUtils.getBoolean(mBaseJson.getData(), "show_more");
                    if (isShow) {
                        llMoreStock.setVisibility(View.VISIBLE);
                    } else {
                        llMoreStock.setVisibility(View.GONE);
                    }
                    String s = JsonUtils.getString3(mBaseJson.getData(), "source");
                    List<StockInfo> list = JsonUtils.fromJsonList(s, new TypeToken<List<StockInfo>>() {
                    });

                    // The stock block is made visible only when the list is non-empty and is not
                    // hidden here, but the list is bound even when empty.
                    if (list.size() > 0) {
                        flStock.setVisibility(View.VISIBLE);
                    }
                    showStockList(list);

                } else {
                    UIUtil.toastShort(mContext, mBaseJson.getMsg());
                }

            }

            @Override
            public void onFailure(int errorCode, String errorMsg, Throwable e, ProxyInfo proxyInfo) {

            }
        });
    }

    /**
     * Rows alternate between two backgrounds by position parity. Each count is shown with "辆"
     * appended, and a non-zero count gets blue underline spans that cover every character but that
     * last unit character. For example, "12" becomes "12辆" with the spans on "12".
     */
    public void showStockList(List<StockInfo> list) {
        stockList.setAdapter(new CommonAdapter<StockInfo>(mContext, list, R.layout.makeprice_stock_item) {
            @Override
            public void bindViewAndData(CommonViewHolder holder, int position, StockInfo item) {
                if (position % 2 == 0) {
                    holder.findView(R.id.ll_stock_item).setBackgroundResource(R.color.back);
                } else {
                    holder.findView(R.id.ll_stock_item).setBackgroundResource(R.color.gray_ebeff2);
                }
                String local1 = item.getLocal() + "辆";
                SpannableString ss1 = new SpannableString(local1);
                ss1.setSpan(new UnderlineSpan(), 0, local1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fcs1 = new ForegroundColorSpan(MakePriceFragment.this.mContext.getResources().getColor(R.color.blue_2a8cff));
                ss1.setSpan(fcs1, 0, local1.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!item.getLocal().equals("0")) {
                    ((TextView) holder.findView(R.id.tv_stock_city)).setText(ss1);
                } else {
                    ((TextView) holder.findView(R.id.tv_stock_city)).setText(local1);
                }

                String allProv = item.getAll() + "辆";
                SpannableString allProvSS = new SpannableString(allProv);
                allProvSS.setSpan(new UnderlineSpan(), 0, allProv.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan allProvFCS = new ForegroundColorSpan(MakePriceFragment.this.mContext.getResources().getColor(R.color.blue_2a8cff));
                allProvSS.setSpan(allProvFCS, 0, allProv.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!item.getAll().equals("0")) {
                    ((TextView) holder.findView(R.id.stock_prov)).setText(allProvSS);
                } else {
                    ((TextView) holder.findView(R.id.stock_prov)).setText(allProv);
                }

                ((TextView) holder.findView(R.id.platflam)).setText(item.getCar_source_name());

                holder.findView(R.id.tv_stock_city).setOnClickListener(v -> onCityStockClick(item, v));

                holder.findView(R.id.stock_prov).setOnClickListener(v -> onAllStockClick(item, v));

            }

            // Only a non-zero city count opens the stock screen, limited to the report's city and
            // province.
            private void onCityStockClick(StockInfo item, View v) {
                if (!"0".equals(item.getLocal())) {
                    new EventTracker(MakePriceFragment.this.mContext).addParam("来源", "点击城市库存数-精准定价报告").track("进入库存详情页");
                    openStockCarSource(true, item.getCar_source(), item.getCar_source_name());
                }
            }

            // Only a non-zero all-region count opens the stock screen, without a city or province
            // filter.
            private void onAllStockClick(StockInfo item, View v) {
                if (!"0".equals(item.getAll())) {
                    new EventTracker(MakePriceFragment.this.mContext).addParam("来源", "点击全国库存数-精准定价报告").track("进入库存详情页");
                    openStockCarSource(false, item.getCar_source(), item.getCar_source_name());
                }
            }
        });
    }

    /**
     * City and province extras are added only for the local view. The source id and name are
     * joined with "&" into a single carSource extra.
     */
    public void openStockCarSource(boolean isLocal, String carSource, String carName) {
        Intent intent = new Intent(mContext, StockCarSourseActivity.class).putExtra("MkpInfo", makePriceInfo);
        if (isLocal) {
            intent.putExtra("city", makePriceInfo.getCity());
            intent.putExtra("prov", makePriceInfo.getProv());
        }

        intent.putExtra("from", 1);
        intent.putExtra("carSource", carSource + "&" + carName);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the fragment is started, but unregistering happens only in
        // onDestroy. EventBus throws on a second register, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        shareHelper.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Screenshot detection stops while the fragment is not started, so the share dialog cannot
        // pop up in the background.
        shareHelper.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onStart, so both event handlers stop receiving
        // once the fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
