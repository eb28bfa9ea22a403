/*
 * Displays a used-car valuation report and the actions built around it. The report arrives as a
 * sticky MakePriceInfo EventBus event once onStart registers the fragment. getPriceInfoEvent
 * stores it in priceInfo, and bindPriceInfo fills the header and rescales prices with the
 * condition factors. bindPriceInfo then starts separate requests for price history, price trend,
 * nearby-province prices, remark info, past sales, recommended listings and new-car reminders, and
 * each request updates its own section when its response lands. Users can switch the condition
 * tab, save their own buy and sell prices, edit remarks behind a login check and share a
 * watermarked capture of the scrolling report. These flows share priceInfo, commentInfo, the
 * factor fields and a single loading dialog, and views must be bound in onCreateView before any of
 * them runs.
 */
package com.ralrevel.price.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralrevel.kotlin.util.TextExtKt;
import com.ralrevel.kotlin.modules.cars.PostCarActivity;
import com.ralrevel.kotlin.modules.job_log.JobLogApi;
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.activity.AddRemarkActivity;
import com.ralrevel.price.activity.MakePriceActivity;
import com.ralrevel.price.activity.NetCarSourceActivity;
import com.ralrevel.price.activity.NewModelActivity;
import com.ralrevel.price.activity.SimpleWebViewActivity;
import com.ralrevel.price.adapter.CarSourceAdapter;
import com.ralrevel.price.component.BarChartView;
import com.ralrevel.price.component.LineChartView;
import com.ralrevel.price.component.NoScrollListView;
import com.ralrevel.price.component.RegexEditText;
import com.ralrevel.price.data.AccountInfo;
import com.ralrevel.price.data.CarCommentBaseInfo;
import com.ralrevel.price.data.CarInfo;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.NearProvPrice;
import com.ralrevel.price.data.NetCarSourceBaseInfo;
import com.ralrevel.price.data.NetCarSourceInfo;
import com.ralrevel.price.data.NewCarWarnInfo;
import com.ralrevel.price.data.PriceModel;
import com.ralrevel.price.data.RemarkItem;
import com.ralrevel.price.data.SellHistoryInfo;
import com.ralrevel.price.data.price.MakePriceInfo;
import com.ralrevel.price.event.CommentChangeEvent;
import com.ralrevel.price.help.CityPickerHelper;
import com.ralrevel.price.modules.price.PricePersenter;
import com.ralrevel.price.util.CarConfigureUtil;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.ThreadUtil;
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
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.FileUtils;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.LoginUtils;
import com.peldevia.viewlibrary.LoadDialog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import rx.Observable;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssessFragment extends Fragment {
    /**
     * Key under which saveConditionMap stores the report's search conditions through DataLoader;
     * anything that reads that map back must use the same key.
     */
    private static final String CONDITION_MAP_KEY = "AssessConditionMap";
    /**
     * Message codes read by MessageHandler.handleMessage; EmailSendTask posts MSG_TOAST with the
     * text to show, and MSG_ACCOUNT carries an AccountInfo.
     */
    private static final int MSG_ERROR_TOAST = 4;
    private static final int MSG_TOAST = 5;
    private static final int MSG_ACCOUNT = 8;
    private static final int MSG_PAYLOAD_A = 11;
    private static final int MSG_PAYLOAD_B = 12;
    /**
     * Set when the remark button was tapped while logged out; the success callback of
     * loadCommentInfo clears it and opens the remark editor, so the tap still completes after
     * login.
     */
    boolean pendingCommentEdit = false;
    /**
     * Running count of remark rows built by createCommentItemView; its parity picks the row's
     * background shade.
     */
    int commentRowIndex = 0;
    @BindView(R.id.screen)
    LinearLayout screen;
    @BindView(R.id.tv_model_name)
    TextView tvModelName;
    @BindView(R.id.tv_guide_price)
    TextView tvGuidePrice;
    @BindView(R.id.tv_new_car_warn)
    TextView tv_new_car_warn;
    @BindView(R.id.tv_guide_price_tip)
    TextView tvGuidePriceTip;
    @BindView(R.id.ll_car_price)
    LinearLayout mLlCarPrice;
    @BindView(R.id.tv_new_car_guide_price)
    TextView mTvNewCarGuidePrive;
    @BindView(R.id.parent_sl)
    RelativeLayout parentSl;
    @BindView(R.id.car_work_left)
    TextView carWorkLeft;
    @BindView(R.id.car_work_mid)
    TextView carWorkMid;
    @BindView(R.id.car_work_right)
    TextView carWorkRight;
    @BindView(R.id.et_c2b)
    TextView etC2b;
    @BindView(R.id.et_c2c)
    TextView etC2c;
    /**
     * Province and city ids taken from the loadRecommendCars response; they stay null until that
     * response arrives and are passed on to the car-source list page.
     */
    String cityId;
    String provId;
    @BindView(R.id.et_b2c)
    TextView etB2c;
    @BindView(R.id.tv_source_title)
    TextView tvSourceTitle;

    @BindView(R.id.tv_low_c2b)
    TextView tvLowC2b;
    @BindView(R.id.tv_high_c2b)
    TextView tvHighC2b;

    @BindView(com.ralrevel.commonepc.R.id.line)
    View line;
    @BindView(R.id.tv_low_b2c)
    TextView tvLowB2c;
    @BindView(R.id.tv_high_b2c)
    TextView tvHighB2c;
    @BindView(R.id.more_new_car)
    ImageButton moreNewCar;
    @BindView(R.id.tv_car_source_more)
    TextView tvCarSourceMore;
    @BindView(R.id.fl_post_peer)
    View fl_post_peer;
    @BindView(R.id.iv_post_peer)
    ImageView iv_post_peer;
    /**
     * Recommended-car list, bound by numeric id; loadRecommendCars sets its adapter and
     * initLoadingAndList opens a car's detail page on item click.
     */
    @BindView(2131297647)
    NoScrollListView lvCarSource;

    @BindView(R.id.net_car_source)
    RelativeLayout netCarSource;
    @BindView(R.id.tv_lowest_price)
    TextView tvLowestPrice;
    @BindView(R.id.tv_tip_remark)
    TextView tvTipRemark;
    /**
     * The buy price field and the sell price field below feed submitCommentPrices and the
     * save-button watchers; loadCommentInfo fills them from the stored remark.
     */
    @BindView(R.id.ed_ph_price_buy)
    com.ralrevel.price.component.RegexEditText edPhPriceBuy;
    @BindView(R.id.price_buy)
    TextView priceBuy;
    @BindView(R.id.ed_ph_price_sell)
    com.ralrevel.price.component.RegexEditText edPhPriceSell;
    @BindView(R.id.price_sell)
    TextView priceSell;
    @BindView(R.id.ll_price)
    LinearLayout llPrice;
    @BindView(R.id.ll_price_add)
    LinearLayout llPriceAdd;
    @BindView(R.id.ll_tag)
    LinearLayout llTag;
    @BindView(R.id.line1)
    View line1;
    @BindView(R.id.layout_comment_info)
    LinearLayout layoutCommentInfo;
    @BindView(R.id.buy_car_comment)
    RelativeLayout buyCarComment;
    @BindView(R.id.line3)
    View line3;
    @BindView(R.id.tv_buy_car_comment)
    TextView tvBuyCarComment;
    @BindView(R.id.tv_paifang)
    TextView tvPaifang;
    @BindView(2131298810)
    TextView tvMile;
    @BindView(2131299020)
    TextView tvRegTime;
    @BindView(2131299021)
    TextView tvRegion;
    /**
     * Save view; its numeric id is the one handled by the save case in onClick, and
     * bindPriceTextWatchers enables it while either price field has text.
     */
    @BindView(2131299062)
    TextView tvSave;
    @BindView(R.id.sell_history_layout)
    LinearLayout sellHistoryLayout;
    @BindView(R.id.sell_history)
    NoScrollListView sellHistory;
    @BindView(R.id.look_more_history)
    TextView lookMoreHistory;
    @BindView(R.id.price_barchart)
    BarChartView priceBarchart;

    @BindView(R.id.look_all_prov_price)
    FrameLayout lookAllProvPrice;

    @BindView(R.id.further_chart)
    LineChartView furtherChart;
    @BindView(R.id.history_chart)
    LineChartView historyChart;
    @BindView(R.id.history_tips)
    TextView historyTips;
    @BindView(R.id.further_price_layout)
    LinearLayout furtherPriceLayout;
    @BindView(R.id.history_price_layout)
    LinearLayout historyPriceLayout;
    @BindView(R.id.tv_time_code)
    TextView tv_time_code;
    @BindView(R.id.prov_price_layout)
    LinearLayout provPriceLayout;
    /**
     * Scrolling report body; shareReport captures it as the picture to share.
     */
    @BindView(2131298255)
    ScrollView svContainer;
    /**
     * Condition multipliers copied from the report in bindPriceInfo. Server prices are for the
     * defaultFactor condition, so a tab shows price / defaultFactor * tabFactor, and
     * refreshWorkState picks the tab whose factor equals defaultFactor.
     */
    double excellentFactor;
    double goodFactor;
    double normalFactor;
    double defaultFactor;
    /**
     * Remark loaded from the server or saved here; null means there is no remark yet, and
     * submitCommentPrices then creates one keyed by the report's log id.
     */
    CarCommentBaseInfo commentInfo;
    private AlertDialog dialog;
    private AccountInfo accountInfo;
    /**
     * One non-cancelable progress dialog shared by sharing, remark item loading, saving,
     * recommendations and email sending; each of these dismisses it on both success and failure.
     */
    private LoadDialog loadingDialog;
    /**
     * Report received through the sticky MakePriceInfo event; it is null until then, and several
     * click paths return early while it is.
     */
    private MakePriceInfo priceInfo;
    /**
     * MessageHandler created in onCreateView; background work posts results to it so they are
     * shown on the main thread.
     */
    private Handler handler;
    private Context context;
    private DataLoader dataLoader;
    /**
     * Base page for the all-provinces view, taken from the loadSameAreaPrices response; while it
     * is empty, openAllProvPrices does nothing.
     */
    private String allProvPricesUrl = "";
    CityPickerHelper cityPicker;
    private String pendingText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hosting activity serves as the context for views, dialogs and intents throughout the
        // fragment.
        this.context = getActivity();
        final View view = inflater.inflate(R.layout.frag_assess, null);
        // Views must be bound here, before initLoadingAndList attaches watchers and a click
        // listener to them.
        ButterKnife.bind(this, view);
        // Constructed on the main thread, so its messages are handled there; it keeps only a weak
        // reference to the fragment.
        handler = new MessageHandler(this);
        dataLoader = DataLoader.getInstance(context.getApplicationContext());

        cityPicker = CityPickerHelper.newInstance(context);

        // The picker's shot callback opens the share prompt; the picker itself is started in
        // onStart and stopped in onStop.
        cityPicker.setListener(new CityPickerHelper.CityPickListener() {
            @Override
            public void onShot(String city) {
                showReportShareDialog(city);
            }
        });

        initLoadingAndList();

        ((TextView) view.findViewById(R.id.tv_price_title)).setText("车辆估值数据");

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, while registration lasts until
        // onDestroy, and EventBus throws when the same subscriber registers twice. The first
        // registration hands the sticky MakePriceInfo to getPriceInfoEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        cityPicker.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        cityPicker.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the fragment unregisters only here, events such as CommentChangeEvent still
        // arrive while it is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CommentChangeEvent event) {
        // loadCommentInfo reads the report's log id, so nothing is reloaded before the report
        // arrives; with no thread mode given, this runs on the posting thread.
        if (priceInfo == null) {
            return;
        }

        loadCommentInfo();
    }

    /**
     * Called from the picker's shot callback: records the event and shows an image prompt whose
     * confirm button shares the report through shareFreeReport.
     */
    void showReportShareDialog(String text) {
        final MakePriceActivity activity = (MakePriceActivity) getActivity();

        // No prompt while the activity is alive and its configure tab is selected.
        if (activity != null && !activity.isFinishing() && activity.isConfigureTabSelected()) {
            return;
        }

        EventTracker eventTracker = new EventTracker(activity);
        eventTracker.put("来源", "估值报告").track("截屏统计");

        final ImageView imageView = new ImageView(context);
        imageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_assess_report_share));
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The prompt image is wrap-content wide and a fixed 300dp tall, converted to pixels for
        // the device density.
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DensityUtils.dp2px(context, 300)));

        final DialogBuilder2 builder = new DialogBuilder2(context);
        builder.hideTitleBar().setContentView(imageView).
                setSureListener(view -> shareFreeReport(activity, view)).
                setSureText("分享").setCancelText("取消").setTitleColor(R.color.blue_2a8cff).setSureColor(R.color.blue_2a8cff).create().show();
    }

    /**
     * Confirm handler of the share prompt: records a separate share event and then starts the
     * capture and share.
     */
    private void shareFreeReport(MakePriceActivity activity, View view) {
        EventTracker eventTracker2 = new EventTracker(activity);
        eventTracker2.put("来源", "免费估值报告").track("估值报告截屏分享");

        shareReport();
    }

    /**
     * Shows the loading dialog with a compressing message, captures the report, builds the share
     * image in the background and opens the share panel on the main thread.
     */
    void shareReport() {
        loadingDialog.setMessage("正在压缩图片");
        loadingDialog.show();

        // The capture draws the view hierarchy, so it happens here on the main thread; only the
        // bitmap work below moves to a computation thread.
        final Bitmap bitmap = BitmapUtil.captureView(svContainer);

        // The map step runs on the computation scheduler and the result is delivered on the main
        // thread. doOnError and doOnCompleted dismiss the dialog and restore its default message,
        // because other flows reuse the same dialog.
        Observable.just(bitmap)
                .map((bitmap1) -> {
                    // Stamps the watermark over the capture, then appends the footer image under
                    // it.
                    Bitmap scrollBitmap = BitmapUtil.addWatermark(bitmap1,
                            BitmapFactory.decodeResource(getResources(), R.drawable.img_share_watermark));
                    Bitmap bottomBitmap = BitmapUtil.appendBottom(scrollBitmap,
                            BitmapFactory.decodeResource(getResources(), R.drawable.img_share_bottom));

                    // Compresses the final bitmap to PNG bytes, which become the share image.
                    byte[] thumb = FileUtils.bitmapToBytes(bottomBitmap, Bitmap.CompressFormat.PNG, true);

                    UMImage image = new UMImage(context, thumb);
                    // The share action lists the five targets given here and carries the image; it
                    // is only built here and is opened later on the main thread.
                    ShareAction shareAction = new ShareAction(getActivity()).
                            setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).withMedia(image);

                    return shareAction;
                })
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnError(e -> onShareError(e))
                .doOnCompleted(() -> showLoadingState())
                .subscribe(shareAction -> openShare(shareAction),
                        e -> logShareError(e));

    }

    /**
     * Completion hook of the share chain: hides the dialog and puts back the default text that
     * shareReport replaced.
     */
    private void showLoadingState() {
        loadingDialog.dismiss();
        loadingDialog.setMessage("加载中");
    }
    /**
     * Error hook of the share chain; it resets the dialog in the same way, so a failed share does
     * not leave it showing.
     */
    private void onShareError(Throwable e) {
        loadingDialog.dismiss();
        loadingDialog.setMessage("加载中");
    }

    /**
     * Error consumer passed to subscribe; supplying one stops RxJava 1 from throwing
     * OnErrorNotImplementedException when the chain fails.
     */
    private static void logShareError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Opens the share panel built in shareReport; it is called on the main thread.
     */
    private static void openShare(ShareAction shareAction) {
        shareAction.open();
    }

    /**
     * Opens the all-provinces price page in a web view; it needs both the report and the URL
     * returned by loadSameAreaPrices, and otherwise does nothing.
     */
    private void openAllProvPrices() {
        if (priceInfo == null) {
            return;
        }

        if (allProvPricesUrl.isEmpty()) {
            return;
        }

        // The registration date goes out as year-month without zero padding, so a month of "3"
        // becomes "<year>-3".
        PricePersenter.NearProv nearProv = new PricePersenter.NearProv(priceInfo.getCity(), priceInfo.getModelInfo().getId(),
                "dealer_price", null, null, null,
                null, null,
                priceInfo.getReg_year() + "-" + priceInfo.getReg_month(),
                priceInfo.getMile(),
                priceInfo.getProv(),
                priceInfo.getModelInfo().getSid(),
                priceInfo.getModelInfo().getBid());

        // The query object is serialized to JSON and added as the params parameter of the
        // server-supplied page URL.
        String url = TextExtKt.addParam(allProvPricesUrl, "params", JsonUtils.toJson4(nearProv));
        startActivity(new Intent(context, SimpleWebViewActivity.class).putExtra("title",
                "各省价格").putExtra("url", url));
    }

    /**
     * Handles taps on the report's action views; the numeric id in the list is the one bound to
     * tvSave.
     */
    @OnClick({2131299062, R.id.more_new_car,
            R.id.tv_guide_price, R.id.tv_car_source_more, R.id.tv_buy_car_comment,
            R.id.look_all_prov_price, R.id.look_more_history})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.look_all_prov_price:
                EventTracker eventTracker1 = new EventTracker(context);
                eventTracker1.put("来源", "免费估值各省价格查看更多").track("进入各省价格页");
                // openAllProvPrices returns silently when the report or the page URL is not there
                // yet.
                openAllProvPrices();
                break;
            case R.id.look_more_history:
                EventTracker eventTracker3 = new EventTracker(context);
                eventTracker3.put("来源", "免费估值零售价格查看更多").track("进入零售价格成交纪录列表页");
                // openHistoryList needs priceInfo to be set; lookMoreHistory is made visible only
                // in loadSellHistory, which runs once the report is bound.
                openHistoryList();
                break;
            case R.id.more_new_car:
                // Opens the new-model list for the report's series and city; a tap before the
                // report arrives does nothing.
                if (priceInfo != null) {
                    Intent intent = new Intent(context, NewModelActivity.class);
                    intent.putExtra("series_name", priceInfo.getModelInfo().getSname())
                            .putExtra("series", priceInfo.getModelInfo().getSid()).
                            putExtra("city", priceInfo.getCity());
                    startActivity(intent);
                }
                break;
            // Logged-in users go straight to the editor. Otherwise the login callback marks the
            // edit as pending and asks the activity to request the report again; the flag is
            // consumed after the next remark load.
            case R.id.tv_buy_car_comment: {
                if (priceInfo == null) {
                    return;
                }

                if (LoginUtils.isLoggedIn(context)) {
                    openCommentEditor();
                } else {
                    LoginUtils.checkLogin(context, this::markPendingCommentEdit);
                }
                break;
            }
            // The tracking event fires on every tap, but the page opens only once the report is
            // present; provId and cityId come from loadRecommendCars.
            case R.id.tv_car_source_more: {
                EventTracker eventTracker = new EventTracker(context);
                eventTracker.put("来源", "免费估值网售车源查看更多").track("进入网售同车型车源报价页");

                Intent intent = new Intent(context, NetCarSourceActivity.class);
                if (priceInfo != null) {
                    intent.putExtra("brand", priceInfo.getModelInfo().getBid());
                    intent.putExtra("series", priceInfo.getModelInfo().getSid());
                    intent.putExtra("provId", provId);
                    intent.putExtra("cityId", cityId);
                    intent.putExtra("model", priceInfo.getModelInfo().getId());
                    // Same price window as buildPriceParams. Example: low b2c 10, default 1.0,
                    // normal 0.95 gives 10 / 1.0 * 0.95 * 0.9 = 8.55; high b2c 12 with excellent
                    // 1.05 gives 12 * 1.05 * 1.1 = 13.86.
                    intent.putExtra("minPrice", (priceInfo.getLow_b2c_price() / defaultFactor * normalFactor * 0.9) + "");
                    intent.putExtra("maxPrice", (priceInfo.getHigh_b2c_price() / defaultFactor * excellentFactor * 1.1) + "");
                    startActivity(intent);
                }
                break;
            }

            // bindPriceInfo makes tvGuidePrice clickable only for new-car status "1" or "2", so
            // this opens the same new-model list as more_new_car only when a local price is shown.
            case R.id.tv_guide_price: {
                if (priceInfo != null) {
                    Intent intent = new Intent(context, NewModelActivity.class);
                    intent.putExtra("series_name", priceInfo.getModelInfo().getSname())
                            .putExtra("series", priceInfo.getModelInfo().getSid()).
                            putExtra("city", priceInfo.getCity());
                    startActivity(intent);
                }
            }
            break;

            case 2131299062: {
                // Logged in: hide the keyboard and submit the entered prices. Logged out: the
                // login callback only asks the activity to request the report again, and the save
                // is not retried.
                if (LoginUtils.isLoggedIn(context)) {
                    TrackUtil.getInstance().trackEvent(context, "来源", "估值定价报告", "保存收车售车价格");

                    hideKeyboard();
                    submitCommentPrices();
                } else {
                    LoginUtils.checkLogin(context, this::hideActivityKeyboard);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Login callback of the remark button: sets the pending-edit flag, then asks a live activity
     * to request the report again. The flag is set before the activity check, so it stays set even
     * when the activity is gone.
     */
    private void markPendingCommentEdit() {
        pendingCommentEdit = true;
        MakePriceActivity activity = (MakePriceActivity) getActivity();
        boolean flag = (activity == null || activity.isFinishing());

        if (flag) {
            return;
        }
        
        activity.requestPrice();
    }

    /**
     * Login callback of the save button: asks a live activity to request the report again; nothing
     * is saved here.
     */
    private void hideActivityKeyboard() {
        MakePriceActivity activity = (MakePriceActivity) getActivity();
        boolean flag = (activity == null || activity.isFinishing());

        if (flag) {
            return;
        }

        activity.requestPrice();
    }

    /**
     * Opens the remark editor with the current remark and report. When no remark exists, or the
     * remark has no item list, the item list is fetched first through
     * fetchRemarkItemsAndOpenEditor.
     */
    private void openCommentEditor() {
        if (commentInfo == null || !Util.isNotEmpty(commentInfo.getItems_json())) {
            fetchRemarkItemsAndOpenEditor();
            return;
        }

        Intent intent = new Intent(context, AddRemarkActivity.class);
        intent.putExtra("CarCommentBaseInfo", commentInfo);
        intent.putExtra("MkpInfo", priceInfo);
        startActivity(intent);

    }

    /**
     * Opens the web page listing more past sales for this report.
     */
    private void openHistoryList() {
        String historyUrl = DataLoader.BASE_SERVER + "/h5pages/H5pages/historyCarListBapp?";
        // Values are appended as they are, with evalResult serialized to JSON; the page receives
        // the report's model ids, model year, registration year, place and model price.
        String params = "brand=" + priceInfo.getModelInfo().getBid() +
                "&series=" + priceInfo.getModelInfo().getSid() +
                "&model=" + priceInfo.getModelInfo().getId() +
                "&regYear=" + priceInfo.getReg_year() +
                "&modelYear=" + priceInfo.getModelInfo().getYear() +
                "&prov=" + priceInfo.getProv() +
                "&city=" + priceInfo.getCity() +
                "&evalResult=" + JsonUtils.toJson4(priceInfo.getEvalResult()) +
                "&modelPrice=" + priceInfo.getModelInfo().getPrice();

        String realUrl = historyUrl + params;

        Intent intent = new Intent(context, SimpleWebViewActivity.class);
        intent.putExtra("title", "更多成交记录").putExtra("url", realUrl);
        startActivity(intent);
    }

    /**
     * Fetches the remark item catalogue, shows the loading dialog while it waits, then opens the
     * editor with it.
     */
    private void fetchRemarkItemsAndOpenEditor() {
        Map<String, String> params = new HashMap<>();
        loadingDialog.show();
        HttpUtil.get("demo/remark/get_items", params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                loadingDialog.dismiss();
                BaseModel jsonModel = new BaseModel(json);
                if (jsonModel.status) {
                    List<RemarkItem> list = JsonUtils.fromJsonList(jsonModel.data.toString(), new TypeToken<List<RemarkItem>>() {
                    });

                    // An existing remark gets the fetched list as its items JSON and is passed on
                    // whole.
                    if (commentInfo != null) {
                        commentInfo.setItems_json(JsonUtils.toJson4(list));
                        Intent intent = new Intent(context, AddRemarkActivity.class);
                        intent.putExtra("CarCommentBaseInfo", commentInfo);
                        intent.putExtra("MkpInfo", priceInfo);
                        startActivity(intent);
                    } else {
                        // With no remark yet, the editor gets the raw item list under PARAM with
                        // FLAG set to true, instead of a CarCommentBaseInfo.
                        Intent intent = new Intent(context, AddRemarkActivity.class);
                        intent.putExtra("PARAM", JsonUtils.toJson4(list));
                        intent.putExtra("MkpInfo", priceInfo);
                        intent.putExtra("FLAG", true);
                        startActivity(intent);
                    }
                } else {
                    // A response with a false status shows the server message and opens no editor.
                    UIUtil.toastShort(context, jsonModel.msg);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
                // A network failure only logs the message and closes the dialog.
                Log.e("errorMsg", msg);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Handles the three condition tabs and the job-log entry; without a report none of them
     * reacts.
     */
    @OnClick({R.id.car_work_left, R.id.car_work_mid, R.id.car_work_right, 2131296350})
    public void onCarWorkStateClick(View view) {
        if (priceInfo == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.car_work_left: {
                applyLeftWorkState();
                break;
            }
            case R.id.car_work_mid: {
                applyMidWorkState();
                break;
            }

            case R.id.car_work_right:
                applyRightWorkState();
                break;

            case 2131296350:
                // Opens the job-log flow for this report's log id from inside a
                // LoginUtils.checkLogin callback, with "3" as the last argument.
                LoginUtils.checkLogin(context, new LoginUtils.Callback() {
                    @Override
                    public void callBack() {
                        EventTracker eventTracker = new EventTracker(getActivity());
                        eventTracker.put("来源", "免费估值报告").track("进入业务日志添加页");
                        JobLogApi.INSTANCE.fetchOriginInfo(getActivity(), priceInfo.getLog_id(), "3");
                    }
                });

                break;
        }
    }

    /**
     * Highlights the tab whose factor equals defaultFactor, using exact double comparison, and
     * falls back to the right tab. Example: excellent 1.05, good 1.0, normal 0.95 and default 1.0
     * select the middle tab, so the prices show unscaled.
     */
    void refreshWorkState() {
        if ((defaultFactor) == excellentFactor) {
            applyLeftWorkState();
        } else if (defaultFactor == goodFactor) {
            applyMidWorkState();
        } else {
            applyRightWorkState();
        }
    }

    /**
     * Highlights the left tab and rescales all seven prices by excellentFactor. Example: c2b price
     * 8.0, default 1.0, excellent 1.05 gives 8.0 / 1.0 * 1.05 = 8.4.
     */
    void applyLeftWorkState() {
        carWorkLeft.setTextColor(getResources().getColor(R.color.white));
        carWorkMid.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkRight.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_blue_left));
        carWorkMid.setBackgroundColor(getResources().getColor(R.color.white));
        carWorkRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_white_right));
        etC2b.setText(Util.formatPrice(priceInfo.getC2b_price() / defaultFactor * excellentFactor));
        etC2c.setText(Util.formatPrice(priceInfo.getC2c_price() / defaultFactor * excellentFactor));
        etB2c.setText(Util.formatPrice(priceInfo.getB2c_price() / defaultFactor * excellentFactor));
        tvLowC2b.setText(Util.formatPrice(priceInfo.getLow_c2b_price() / defaultFactor * excellentFactor));
        tvHighC2b.setText(Util.formatPrice(priceInfo.getHigh_c2b_price() / defaultFactor * excellentFactor));
        tvLowB2c.setText(Util.formatPrice(priceInfo.getLow_b2c_price() / defaultFactor * excellentFactor));
        tvHighB2c.setText(Util.formatPrice(priceInfo.getHigh_b2c_price() / defaultFactor * excellentFactor));
    }

    /**
     * Middle tab: same layout switch, with prices scaled by goodFactor.
     */
    void applyMidWorkState() {
        carWorkLeft.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkMid.setTextColor(getResources().getColor(R.color.white));
        carWorkRight.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_white_left));
        carWorkMid.setBackgroundColor(getResources().getColor(R.color.blue_2a8cff));
        carWorkRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_white_right));
        etC2b.setText(Util.formatPrice(priceInfo.getC2b_price() / defaultFactor * goodFactor));
        etC2c.setText(Util.formatPrice(priceInfo.getC2c_price() / defaultFactor * goodFactor));
        etB2c.setText(Util.formatPrice(priceInfo.getB2c_price() / defaultFactor * goodFactor));
        tvLowC2b.setText(Util.formatPrice(priceInfo.getLow_c2b_price() / defaultFactor * goodFactor));
        tvHighC2b.setText(Util.formatPrice(priceInfo.getHigh_c2b_price() / defaultFactor * goodFactor));
        tvLowB2c.setText(Util.formatPrice(priceInfo.getLow_b2c_price() / defaultFactor * goodFactor));
        tvHighB2c.setText(Util.formatPrice(priceInfo.getHigh_b2c_price() / defaultFactor * goodFactor));
    }

    /**
     * Right tab: prices scaled by normalFactor; refreshWorkState also lands here when no factor
     * equals the default.
     */
    void applyRightWorkState() {
        carWorkLeft.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkMid.setTextColor(getResources().getColor(R.color.gray666666));
        carWorkRight.setTextColor(getResources().getColor(R.color.white));
        carWorkLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_white_left));
        carWorkMid.setBackgroundColor(getResources().getColor(R.color.white));
        carWorkRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.car_work_state_back_blue_right));
        etC2b.setText(Util.formatPrice(priceInfo.getC2b_price() / defaultFactor * normalFactor));
        etC2c.setText(Util.formatPrice(priceInfo.getC2c_price() / defaultFactor * normalFactor));
        etB2c.setText(Util.formatPrice(priceInfo.getB2c_price() / defaultFactor * normalFactor));
        tvLowC2b.setText(Util.formatPrice(priceInfo.getLow_c2b_price() / defaultFactor * normalFactor));
        tvHighC2b.setText(Util.formatPrice(priceInfo.getHigh_c2b_price() / defaultFactor * normalFactor));
        tvLowB2c.setText(Util.formatPrice(priceInfo.getLow_b2c_price() / defaultFactor * normalFactor));
        tvHighB2c.setText(Util.formatPrice(priceInfo.getHigh_b2c_price() / defaultFactor * normalFactor));
    }

    public void hideKeyboard() {
        // hideSoftInputFromWindow works on a window token, so the sell field's token closes the
        // keyboard for the whole window, whichever field has focus.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        imm.hideSoftInputFromWindow(edPhPriceSell.getWindowToken(), 0);
    }

    /**
     * Request body for loadRecommendCars: the report's place and model ids plus a b2c price window
     * from 0.9 times the normal-condition low price to 1.1 times the excellent-condition high
     * price.
     */
    private Map<String, String> buildPriceParams(MakePriceInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("city", info.getCity());
        params.put("prov", info.getProv());
        params.put("brand", info.getModelInfo().getBid());
        params.put("series", info.getModelInfo().getSid());
        params.put("model", info.getModelInfo().getId());
        params.put("minPrice", (info.getLow_b2c_price() / defaultFactor * normalFactor * 0.9) + "");
        params.put("maxPrice", (info.getHigh_b2c_price() / defaultFactor * excellentFactor * 1.1) + "");
        return params;
    }

    /**
     * Fills the report header and starts the section loads. It reads the factors and everything
     * the loaders need from the priceInfo field, so that field must already hold this report.
     */
    public void bindPriceInfo(MakePriceInfo info) {
        tvModelName.setText(info.getModelInfo().getName());
        String region = info.getCity_name();
        tvRegion.setText(region);
        String paiFang = info.getModelInfo().getDischarge_standard();
        tvPaifang.setText(paiFang);
        tv_time_code.setText(info.getTime_code());

        // The factors must be set before refreshWorkState, which compares them and divides prices
        // by defaultFactor.
        excellentFactor = priceInfo.getFactors().getExcellent();
        goodFactor = priceInfo.getFactors().getGood();
        normalFactor = priceInfo.getFactors().getNormal();
        defaultFactor = priceInfo.getFactors().getDefaultX();
        refreshWorkState();
        MakePriceInfo.NewCarPriceBean newcar = info.getNewCarPrice();
        mTvNewCarGuidePrive.setText(info.getGuide_car_price() + "万");
        // Reset first so a later status of "0" does not leave the price clickable from an earlier
        // binding.
        tvGuidePrice.setClickable(false);
        // Status "0" shows a no-price tip, "1" and "2" show the local price with different labels
        // and enable the new-car links, and any other value hides the whole price row.
        switch (newcar.getStatus()) {
            case "0":
                tvGuidePriceTip.setText("暂无新车优惠价");
                break;

            case "1":
                moreNewCar.setVisibility(View.VISIBLE);
                tvGuidePrice.setClickable(true);
                tvGuidePrice.setText(newcar.getPrice() + "万");
                tvGuidePriceTip.setText("本地新车价：");
                break;

            case "2":
                tvGuidePrice.setClickable(true);
                moreNewCar.setVisibility(View.VISIBLE);
                tvGuidePriceTip.setText("本地近款新车价：");
                tvGuidePrice.setText(newcar.getPrice() + "万");
                break;

            default:
                mLlCarPrice.setVisibility(View.GONE);

        }

        // The month is zero-padded to two digits, so year Y with month "3" shows as "Y-03".
        String reg_time = info.getReg_year() + "-";
        if (info.getReg_month().length() < 2) {
            reg_time = reg_time + "0" + info.getReg_month();
        } else {
            reg_time = reg_time + info.getReg_month();
        }

        tvRegTime.setText(reg_time);

        // Mileage is shown in units of ten thousand kilometres.
        tvMile.setText(info.getMile() + "万公里");

        // Each of these requests runs on its own and updates its own section when its response
        // lands; they do not depend on each other.
        loadPriceHistory(info);
        loadPriceTrend(info);
        loadSameAreaPrices(info);
        loadCommentInfo();
        loadSellHistory();

        loadRecommendCars();
        saveConditionMap();
        loadNewCarReminder(info.getModelInfo().getSid());
    }

    /**
     * 新车上市提醒
     */
    void loadNewCarReminder(String sid) {
        // Requests release reminders for the series; responses whose code is not 1 are dropped
        // with no change to the screen, and errors are only logged.
        new HttpUtil.Builder("api/car/reminder/" + sid).Open().Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .filter(jsonString -> isReminderOk(jsonString))
                .map(data -> extractReminderData(data))
                .subscribe(data -> {
                    showNewCarWarn(data);
                }, e -> logRemindError(e));
    }

    /**
     * Reads the numeric code field of the raw response text.
     */
    private static Boolean isReminderOk(String jsonString) {
        return JsonUtils.getInt3(jsonString, "code") == 1;
    }

    private static String extractReminderData(String data) {
        // Passes on the data field, still as JSON text, for showNewCarWarn to parse.
        return JsonUtils.getString3(data, "data");
    }

    /**
     * Shows one line per upcoming release; an empty list leaves the view as it was.
     */
    private void showNewCarWarn(String data) {
        List<NewCarWarnInfo> list = JsonUtils.fromJsonList(data, new TypeToken<List<NewCarWarnInfo>>() {
        });
        if (!list.isEmpty()) {
            tv_new_car_warn.setVisibility(View.VISIBLE);
            String text = "";
            for (NewCarWarnInfo warnInfo : list) {
                // Every entry gets a leading newline, and the first one is removed afterwards, so
                // two entries give "line1\nline2" with no blank first line.
                String add = "\n预计【" + warnInfo.getTitle() + "】新车上市时间：" + warnInfo.getDate();
                text += add;
            }
            text = text.replaceFirst("\n", "");
            tv_new_car_warn.setText(text);
        }
    }

    private static void logRemindError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The login prompt is requested on every attach, before any view exists; it appears later,
        // after the delay set by the server.
        requestLoginPop();
    }

    void requestLoginPop() {
        // Posts the request, wraps the reply in a BaseModel and goes on only when the server's
        // is_show flag is true.
        new HttpUtil.Builder("pro/v1/estimate/login-pop").Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(json -> parseBaseModel(json))
                .filter(model -> isLoginPopShown(model))
                .subscribe(model -> {
                    scheduleLoginPop(model);
                }, error -> logLoginError(error));
    }

    private static BaseModel parseBaseModel(String json) {
        return new BaseModel(json);
    }

    private static Boolean isLoginPopShown(BaseModel model) {
        // Reads the boolean is_show from the response data.
        return JsonUtils.getBoolean(model.data, "is_show");
    }

    /**
     * Waits the server's time value, in seconds, before showing the prompt: "1.5" gives 1.5 * 1000
     * = 1500 ms. A value that is not numeric makes Float.parseFloat throw NumberFormatException.
     */
    private void scheduleLoginPop(BaseModel model) {
        String time = JsonUtils.getString3(model.data, "time");
        // A Handler built without a Looper binds to the current thread's looper, so the delayed
        // prompt runs on the thread that handled the response.
        new Handler().postDelayed(() -> showLoginDialog(model), (long) (Float.parseFloat(time) * 1000));
    }

    private void showLoginDialog(BaseModel model) {
        // Checked again because the activity may have finished while the delay ran.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        DialogBuilder2 builder = new DialogBuilder2(context);
        builder.hideTitleBar().setMessage(JsonUtils.getString3(model.data, "contents")).
                setSureListener(v -> {
                    this.onLoginDialogClick(v);
                }).
                setSureText("登录").setCancelText("取消")
                .setSureColor(R.color.blue_2a8cff).create().show();
    }

    /**
     * Records the entry event and starts the login page through LoginUtils.checkLoginOnly.
     */
    private void onLoginDialogClick(View view) {
        EventTracker eventTracker = new EventTracker(context);
        eventTracker.put("来源", "免费估值进入报告页").track("重要入口进入登录页");
        LoginUtils.checkLoginOnly(context);
    }

    private static void logLoginError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * Loads recent sales of similar cars and shows at most three of them in the sell-history list.
     */
    private void loadSellHistory() {
        Map<String, String> params = new HashMap<>();
        params.put("provId", priceInfo.getProv());
        params.put("cityId", priceInfo.getCity());
        params.put("brandId", priceInfo.getModelInfo().getBid());
        params.put("modelId", priceInfo.getModelInfo().getId());
        params.put("seriesId", priceInfo.getModelInfo().getSid());
        params.put("regYear", priceInfo.getReg_year());
        params.put("modelYear", priceInfo.getModelInfo().getYear());
        params.put("mile", priceInfo.getMile());
        params.put("regMonth", priceInfo.getReg_month());

        String url = "app/EvalResult/getHistoryCarListSign";
        // Only seven of the nine parameters are signed, in this fixed order; mile and regMonth are
        // sent unsigned. Changing any signed value or the order changes the result of Crypt.b.
        String sign = "provId" + priceInfo.getProv() +
                "cityId" + priceInfo.getCity() +
                "brandId" + priceInfo.getModelInfo().getBid() +
                "seriesId" + priceInfo.getModelInfo().getSid() +
                "modelId" + priceInfo.getModelInfo().getId() +
                "modelYear" + priceInfo.getModelInfo().getYear() +
                "regYear" + priceInfo.getReg_year();

        sign = Crypt.b(context, sign);
        params.put("sign", sign);
        HttpUtil.get(url, params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                // An empty body or an empty JSON array hides the whole section.
                if (Util.isEmpty(json) || json.equals("[]")) {
                    sellHistoryLayout.setVisibility(View.GONE);
                } else {
                    List<SellHistoryInfo> list = JsonUtils.fromJsonList(json, new TypeToken<List<SellHistoryInfo>>() {
                    });

                    if (list != null && list.size() > 0) {
                        sellHistoryLayout.setVisibility(View.VISIBLE);
                        // More than three records reveal the look-more link, and only the first
                        // three are listed.
                        if (list.size() > 3) {
                            lookMoreHistory.setVisibility(View.VISIBLE);
                            list = list.subList(0, 3);
                        }
                        sellHistory.setAdapter(new ListViewAdapter(context, list,
                                R.layout.deal_record_layout).setConverter(new ItemConverter<SellHistoryInfo>() {
                            @Override
                            public void convert(ViewHelper vHelper, SellHistoryInfo item) {
                                vHelper.setText(R.id.car_type, item.getModel_name());
                                vHelper.setText(R.id.deal_price, Util.formatPrice(Double.valueOf(item.getSold_price())) + "万");
                                vHelper.setText(com.peldevia.amoycar.R.id.car_city, item.getCity_name());
                                // The registration date is cut at its last dash, so "yyyy-MM-dd"
                                // shows as "yyyy-MM" followed by the registered label.
                                vHelper.setText(R.id.car_reg_time, MessageFormat.format("{0}上牌",
                                        item.getReg_date().substring(0, item.getReg_date().lastIndexOf("-"))));
                                vHelper.setText(R.id.car_mile, item.getMile_age() + "万公里");
                                // The update time keeps only its date part with dots, so
                                // "yyyy-MM-dd HH:mm:ss" shows as "yyyy.MM.dd".
                                vHelper.setText(R.id.car_update_time,
                                        MessageFormat.format("成交于{0}", item.getUpdate_time().split(" ")[0].replace("-", ".")));

                                // The same-model badge appears only when the sale's model id
                                // equals the report's.
                                if (priceInfo.getModelInfo().getId().equals(item.getModel_id())) {
                                    vHelper.findView(R.id.is_same).setVisibility(View.VISIBLE);
                                } else {
                                    vHelper.findView(R.id.is_same).setVisibility(View.GONE);
                                }
                            }
                        }));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
                // A failure only logs; the section keeps whatever state it had.
                Log.e("errorMsg", msg);
            }
        });
    }

    /**
     * Loads the saved remark for this report and rebuilds the price summary and remark rows.
     * Without a log id it returns before making any request.
     */
    private void loadCommentInfo() {
        if (Util.isEmpty(priceInfo.getLog_id())) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("report_id", priceInfo.getLog_id());
        HttpUtil.post("demo/remark/get_info", params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                BaseModel jsonModel = new BaseModel(json);
                // Rows and dividers are cleared first, so each response rebuilds them from
                // scratch.
                layoutCommentInfo.removeAllViews();
                line3.setVisibility(View.GONE);
                layoutCommentInfo.setVisibility(View.GONE);
                if (jsonModel.status) {
                    CarCommentBaseInfo baseInfo = JsonUtils.fromJson5(jsonModel.data.toString(), CarCommentBaseInfo.class);
                    if (baseInfo != null) {
                        // An early return here also skips the pending-edit step at the end of this
                        // callback, so that flag stays set.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        commentInfo = baseInfo;
                        // Each stored price fills both its field and its summary text; a missing
                        // one shows "--" and clears the field.
                        if (!Util.isEmpty(baseInfo.getMy_c2b_price())) {
                            priceBuy.setText("收车价: " + baseInfo.getMy_c2b_price() + "万");
                            edPhPriceBuy.setText(baseInfo.getMy_c2b_price());
                        } else {
                            edPhPriceBuy.setText("");
                            priceBuy.setText("收车价: --");
                        }
                        if (!Util.isEmpty(baseInfo.getMy_b2c_price())) {
                            edPhPriceSell.setText(baseInfo.getMy_b2c_price());
                            priceSell.setText("售车价: " + baseInfo.getMy_b2c_price() + "万");
                        } else {
                            edPhPriceSell.setText("");
                            priceSell.setText("售车价: --");
                        }

                        if (Util.isEmpty(baseInfo.getMy_c2b_price()) && Util.isEmpty(baseInfo.getMy_b2c_price())) {
                            llPrice.setVisibility(View.GONE);
                        } else {
                            llPrice.setVisibility(View.VISIBLE);
                        }


                        // A transfer count of "0" or empty adds no row.
                        if (!Util.isEmpty(baseInfo.getTransfer_times()) && !baseInfo.getTransfer_times().equals("0")) {
                            layoutCommentInfo.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                            View item = createCommentItemView();
                            TextView tvLable = item.findViewById(R.id.lable);
                            tvLable.setText("过户次数");
                            TextView tvValue = item.findViewById(R.id.value);
                            // The value "11" is shown as more than ten transfers; other values
                            // show the count followed by the word for times.
                            tvValue.setText(baseInfo.getTransfer_times().equals("11") ? "10次以上" : baseInfo.getTransfer_times() + "次");
                            layoutCommentInfo.addView(item);
                        }

                        // For each category, checked item names are joined with "；" and the
                        // category comment is appended: checked A and B with comment C give
                        // "A；B；C". Categories with nothing to show add no row.
                        if (!Util.isEmpty(baseInfo.getItems_json())) {
                            List<RemarkItem> list = JsonUtils.fromJsonList(baseInfo.getItems_json(), new TypeToken<List<RemarkItem>>() {
                            });
                            for (int i = 0; i < list.size(); i++) {
                                RemarkItem remarkItem = list.get(i);
                                String value = "";
                                for (int j = 0; j < remarkItem.getItems().size(); j++) {
                                    RemarkItem.Items item = remarkItem.getItems().get(j);
                                    if (item.is_checked()) {
                                        if (value.length() > 0) {
                                            value += "；";
                                        }
                                        value += remarkItem.getItems().get(j).getItem_name();
                                    }
                                }

                                if (!Util.isEmpty(remarkItem.getComments())) {
                                    if (value.isEmpty()) {
                                        value = remarkItem.getComments();
                                    } else {
                                        value += "；" + remarkItem.getComments();
                                    }
                                }

                                if (!Util.isEmpty(value)) {
                                    layoutCommentInfo.setVisibility(View.VISIBLE);
                                    line3.setVisibility(View.VISIBLE);

                                    View item = createCommentItemView();
                                    TextView tvLable = item.findViewById(R.id.lable);
                                    tvLable.setText(remarkItem.getCategory_name());
                                    TextView tvValue = item.findViewById(R.id.value);
                                    tvValue.setText(value);
                                    layoutCommentInfo.addView(item);
                                }
                            }
                        }

                        // A free-text remark adds a final row labelled as other remarks.
                        if (!Util.isEmpty(baseInfo.getComments())) {
                            layoutCommentInfo.setVisibility(View.VISIBLE);
                            line3.setVisibility(View.VISIBLE);
                            View item2 = createCommentItemView();
                            TextView tvLable2 = item2.findViewById(R.id.lable);
                            tvLable2.setText("其他备注");
                            TextView tvValue2 = item2.findViewById(R.id.value);
                            tvValue2.setText(baseInfo.getComments());
                            layoutCommentInfo.addView(item2);
                        }

                        // An all-empty remark is treated as no remark: commentInfo goes back to
                        // null and the button offers to add one instead of editing.
                        if (isCommentEmpty(baseInfo)) {
                            llPrice.setVisibility(View.GONE);
                            commentInfo = null;
                            tvBuyCarComment.setText("添加收车备注");
                        } else {
                            tvBuyCarComment.setText("修改收车备注");
                        }

                    } else {
                        // A null remark from a successful response resets the fields and the state
                        // to having no remark.
                        edPhPriceBuy.setText("");
                        edPhPriceSell.setText("");
                        llPrice.setVisibility(View.GONE);
                        commentInfo = null;
                        tvBuyCarComment.setText("添加收车备注");
                    }
                } else {
                    // A false status hides the price summary, keeps the add label and shows the
                    // server message.
                    llPrice.setVisibility(View.GONE);
                    tvBuyCarComment.setText("添加收车备注");
                    UIUtil.toastShort(context, jsonModel.msg);
                }

                // Finishes a remark edit started before login; the flag is cleared first so it
                // opens the editor only once.
                if (pendingCommentEdit) {
                    pendingCommentEdit = false;
                    openCommentEditor();
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
                Log.e("errorMsg", msg);
            }
        });
    }

    /**
     * True only when the remark has no prices, no transfer count, no free text and no checked item
     * or category comment in its items JSON.
     */
    private boolean isCommentEmpty(CarCommentBaseInfo mkp) {
        if (!Util.isEmpty(mkp.getMy_b2c_price())) {
            return false;
        }

        if (!Util.isEmpty(mkp.getMy_c2b_price())) {
            return false;
        }

        // Any non-empty transfer count, "0" included, makes the remark non-empty.
        if (!Util.isEmpty(mkp.getTransfer_times())) {
            return false;
        }

        if (!Util.isEmpty(mkp.getComments())) {
            return false;
        }

        // Looks through each category for a checked item or a category comment.
        if (!Util.isEmpty(mkp.getItems_json())) {
            List<RemarkItem> list = JsonUtils.fromJsonList(mkp.getItems_json(), new TypeToken<List<RemarkItem>>() {
            });
            for (int i = 0; i < list.size(); i++) {
                RemarkItem remarkItem = list.get(i);
                for (int j = 0; j < remarkItem.getItems().size(); j++) {
                    RemarkItem.Items item = remarkItem.getItems().get(j);
                    if (item.is_checked()) {
                        return false;
                    }
                }

                if (!Util.isEmpty(remarkItem.getComments())) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Inflates one label/value row for the remark list, alternating between two background shades
     * by the running row count.
     */
    View createCommentItemView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_comment_item, null);
        if (commentRowIndex % 2 == 0) {
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_ebf0f2));
        } else {
            view.setBackgroundColor(context.getResources().getColor(R.color.gray_f2f7fa));
        }
        commentRowIndex++;

        return view;
    }

    /**
     * Loads past valuation prices and shows the history chart when there are at least two points.
     */
    private void loadPriceHistory(final MakePriceInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("prov", info.getProv());
        params.put("city", info.getCity());
        params.put("model", info.getModelInfo().getId());
        params.put("year", info.getReg_year());
        params.put("price", info.getB2c_price() + "");
        params.put("type", "dealer_price");

        String url = "demo/evaluate/getPriceHistorySign";
        // The signed text keeps the fixed key order price, prov, city, model, year, type, which
        // differs from the order the map is filled in.
        String sign = "price" + info.getB2c_price() +
                "prov" + info.getProv() +
                "city" + info.getCity() +
                "model" + info.getModelInfo().getId() +
                "year" + info.getReg_year() +
                "typedealer_price";

        sign = Crypt.b(context, sign);
        params.put("sign", sign);

        HttpUtil.get(url, params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                BaseModel jsonModel = new BaseModel(json);
                if (jsonModel.status) {
                    List<PriceModel> list = JsonUtils.fromJsonList(jsonModel.data.toString(), new TypeToken<List<PriceModel>>() {
                    });
                    if (list != null) {
                        List<LineChartView.ItemInfo> items = new ArrayList<>();
                        // Points are added in reverse of the response order; each label is the
                        // date formatted as yyyy-MM.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            float data = Float.parseFloat(list.get(i).getEval_price());
                            String desc = Util.formatDate(Util.parseDate(list.get(i).getDate()), "yyyy-MM");
                            items.add(new LineChartView.ItemInfo(data, desc));
                        }

                        // A line needs two points, so with zero or one point the section stays as
                        // it was.
                        if (items.size() > 1) {
                            historyPriceLayout.setVisibility(View.VISIBLE);
                            historyChart.setPrices(items);
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
            }
        });
    }

    /**
     * Loads the predicted price trend and draws it in the trend chart.
     */
    private void loadPriceTrend(final MakePriceInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("prov", info.getProv());
        params.put("city", info.getCity());
        params.put("model", info.getModelInfo().getId());
        params.put("mile", info.getMile());
        params.put("year", info.getReg_year());
        params.put("month", info.getReg_month());
        params.put("type", "dealer_price");
        params.put("price", info.getB2c_price() + "");

        String url = "demo/evaluate/getPriceTrendSign";
        // Signed in the fixed order price, prov, city, mile, model, year, month, type.
        String sign = "price" + info.getB2c_price() +
                "prov" + info.getProv() +
                "city" + info.getCity() +
                "mile" + info.getMile() +
                "model" + info.getModelInfo().getId() +
                "year" + info.getReg_year() +
                "month" + info.getReg_month() +
                "typedealer_price";

        sign = Crypt.b(context, sign);
        params.put("sign", sign);

        HttpUtil.get(url, params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                BaseModel jsonModel = new BaseModel(json);
                if (jsonModel.status) {
                    List<PriceModel> list = JsonUtils.fromJsonList(jsonModel.data.toString(), new TypeToken<List<PriceModel>>() {
                    });
                    if (list != null) {
                        // The section is shown for any parsed list, even an empty one; points keep
                        // the response order and use the trend date text as label.
                        furtherPriceLayout.setVisibility(View.VISIBLE);
                        List<LineChartView.ItemInfo> items = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            float data = Float.parseFloat(list.get(i).getEval_price());
                            String desc = list.get(i).getTrend_Date();
                            items.add(new LineChartView.ItemInfo(data, desc));
                        }

                        furtherChart.setPrices(items);

                    }
                } else {
                    // A false status hides the trend section; a network failure leaves it as it
                    // was.
                    furtherPriceLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
            }
        });
    }

    /**
     * Loads valuation prices in nearby provinces for the bar chart and stores the URL of the
     * all-provinces page.
     */
    private void loadSameAreaPrices(final MakePriceInfo info) {
        Map<String, String> params = new HashMap<>();
        params.put("prov", info.getProv());
        params.put("city", info.getCity());
        params.put("model", info.getModelInfo().getId());
        params.put("mile", info.getMile());
        params.put("regDate", info.getReg_year() + "-" + info.getReg_month());
        params.put("type", "dealer_price");

        String url = "app/EvalResult/getSameAreaEvalPricesSign";
        // Signed in the order prov, city, mile, model, regDate, type, with the registration month
        // left unpadded in both the parameter and the signed text.
        String sign = "prov" + info.getProv() +
                "city" + info.getCity() +
                "mile" + info.getMile() +
                "model" + info.getModelInfo().getId() +
                "regDate" + info.getReg_year() + "-" + info.getReg_month() +
                "typedealer_price";

        sign = Crypt.b(context, sign);
        params.put("sign", sign);

        HttpUtil.get(url, params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                String success = com.peldevia.utillibrary.json.JsonUtils.optString(json, "success");

                // Without a success object nothing changes, and allProvPricesUrl stays empty.
                if (success == null) {
                    return;
                }

                // Stored for openAllProvPrices even when the prices list turns out empty.
                allProvPricesUrl = com.peldevia.utillibrary.json.JsonUtils.optString(success, "all_prov_prices_url");

                String prices = com.peldevia.utillibrary.json.JsonUtils.optString(success, "prices");
                if (!Util.isEmpty(prices)) {
                    List<NearProvPrice> list = com.peldevia.utillibrary.json.JsonUtils.parseList(prices, new TypeToken<List<NearProvPrice>>() {
                    });
                    if (list != null) {
                        List<BarChartView.BarItem> items = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            // Each price is turned into text and then passed through
                            // Util.formatPrice for the bar label.
                            String data = Double.toString(list.get(i).getPrice());
                            String name = list.get(i).getProvName();
                            items.add(new BarChartView.BarItem(name, Util.formatPrice(data)));
                        }

                        // Items are set before the animation starts and the chart refreshes.
                        priceBarchart.setItems(items);
                        provPriceLayout.setVisibility(View.VISIBLE);
                        priceBarchart.startAnimation();
                        priceBarchart.refresh();
                    }
                } else {
                    // An empty prices value hides the province section.
                    provPriceLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)//获取到的估值信息事件
    public void getPriceInfoEvent(MakePriceInfo info) {
        loadingDialog.dismiss();
        if (info != null) { //数据不为空
            // Assigned before binding, because bindPriceInfo and the section loaders read the
            // field rather than the argument.
            priceInfo = info;
            bindPriceInfo(info);
        } else {
            ToastUtil2.show(context, "获取估值记录失败");
        }
    }

    /**
     * Loads cars on sale in the price window from buildPriceParams and lists them; it also closes
     * the loading dialog in both callbacks.
     */
    void loadRecommendCars() {
        HttpUtil.post("/demo/CarService/getRecommendOnSaleCarList",
                buildPriceParams(priceInfo), new ResultCallBack() {
                    @Override
                    public void onSuccess(String url, String json) {
                        loadingDialog.dismiss();
                        BaseModel jsonModel = new BaseModel(json);
                        if (jsonModel.status) {
                            NetCarSourceBaseInfo info = JsonUtils.fromJson5(jsonModel.data, NetCarSourceBaseInfo.class);
                            if (info != null) {
                                // The returned province and city ids are kept as text for the
                                // car-source list page.
                                provId = info.getProv() + "";
                                cityId = info.getCity() + "";
                                List<NetCarSourceInfo> carList = info.getCars();
                                if (carList != null && !carList.isEmpty()) {
                                    netCarSource.setVisibility(View.VISIBLE);
                                    // The more link appears only when the server sets show_more;
                                    // it is never hidden again here.
                                    if (info.isShow_more()) {
                                        tvCarSourceMore.setVisibility(View.VISIBLE);
                                    }
                                    CarSourceAdapter adapter = new CarSourceAdapter(context, carList);
                                    lvCarSource.setAdapter(adapter);
                                } else {
                                    netCarSource.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
                        loadingDialog.dismiss();
                    }
                });

    }

    /**
     * Saves the report's search conditions under CONDITION_MAP_KEY, with the registration month
     * padded as in bindPriceInfo.
     */
    private void saveConditionMap() {
        Map<String, String> maps = new HashMap<>();
        maps.put("brandId", priceInfo.getModelInfo().getBid());
        maps.put("seriesId", priceInfo.getModelInfo().getSid());
        maps.put("modelId", priceInfo.getModelInfo().getId());
        maps.put("modelName", priceInfo.getModelInfo().getName());
        maps.put("city", priceInfo.getCity_name());
        maps.put("minRegYear", priceInfo.getModelInfo().getMin_reg_year());
        maps.put("maxRegYear", priceInfo.getModelInfo().getMax_reg_year());
        String time = priceInfo.getReg_year() + "-";
        if (priceInfo.getReg_month().length() < 2) {
            time = time + "0" + priceInfo.getReg_month();
        } else {
            time = time + priceInfo.getReg_month();
        }
        maps.put("registerDate", time);
        maps.put("milesStr", priceInfo.getMile());
        maps.put("buyTimes", priceInfo.getTransferTimes() + "");
        maps.put("color", priceInfo.getColor());
        maps.put("paint", priceInfo.getSurface());
        maps.put("trim", priceInfo.getInterior());
        maps.put("work", priceInfo.getWorkState());
        dataLoader.saveMap(CONDITION_MAP_KEY, maps);
    }

    private String gradeToLevel(String grade) {
        if (grade == null) {
            return "";
        }

        switch (grade) {
            case "优":
                return "level_a";
            case "良":
                return "level_b";
            case "中":
                return "level_c";
            case "差":
                return "level_d";
            default:
                return "";
        }
    }

    /**
     * Creates the shared loading dialog as non-cancelable, hooks the price field watchers and
     * opens a car's detail page from the recommended list.
     */
    private void initLoadingAndList() {
        loadingDialog = new LoadDialog(getActivity());
        loadingDialog.setCancelable(false);
        bindPriceTextWatchers();
        lvCarSource.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NetCarSourceInfo info = (NetCarSourceInfo) parent.getItemAtPosition(position);
                // A missing item at the tapped position opens nothing.
                if (info != null) {
                    Intent intent = new Intent(context, CarBasicInfoActivity.class);
                    intent.putExtra("id", info.getId());
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Keeps the save view enabled while either price field has text and disables it when both are
     * empty; each listener checks both fields.
     */
    public void bindPriceTextWatchers() {
        edPhPriceBuy.addTextChangedListener(new RegexEditText.FourDigitDecimalWatcher(edPhPriceBuy) {
            @Override
            public void afterTextChanged(Editable s) {
                if (Util.isEmpty(edPhPriceBuy.getText().toString()) && Util.isEmpty(edPhPriceSell.getText().toString())) {
                    UIUtil.disableButton(tvSave);
                } else {
                    UIUtil.enableButton(tvSave);
                }
            }
        });
        edPhPriceSell.addTextChangedListener(new RegexEditText.FourDigitDecimalWatcher(edPhPriceSell) {
            @Override
            public void afterTextChanged(Editable s) {
                if (Util.isEmpty(edPhPriceBuy.getText().toString()) && Util.isEmpty(edPhPriceSell.getText().toString())) {
                    UIUtil.disableButton(tvSave);
                } else {
                    UIUtil.enableButton(tvSave);
                }
            }
        });
    }

    private void openPostCar() {
        if (priceInfo == null) {
            return;
        }

        TrackUtil.getInstance().trackEvent(context, "来源", "快速估值报告", "批发_进入发布页面");
        Intent intent = new Intent(context, PostCarActivity.class);
        CarInfo info = new CarInfo();
        info.setProv_id(Integer.parseInt(priceInfo.getProv()));
        info.setCity_id(Integer.parseInt(priceInfo.getCity()));
        info.setVin(priceInfo.getVin());
        info.setBrand_id(Integer.parseInt(priceInfo.getModelInfo().getBid()));
        info.setBrand_name(priceInfo.getModelInfo().getBrand_name());
        info.setSeries_id(Integer.parseInt(priceInfo.getModelInfo().getSid()));
        info.setSeries_name(priceInfo.getModelInfo().getSname());
        info.setModel_id(Integer.parseInt(priceInfo.getModelInfo().getId()));
        info.setModel_name(priceInfo.getModelInfo().getName());
        String regDate;
        String month = priceInfo.getReg_month();
        if (month.length() == 1) {
            regDate = "-0" + month + "-01";
        } else {
            regDate = "-" + month + "-01";
        }
        regDate = priceInfo.getReg_year() + regDate;
        info.setReg_date(regDate);
        info.setMile_age(priceInfo.getMile());
        if (Util.getCarColorList().contains(priceInfo.getColor())) {
            info.setColor(CarConfigureUtil.colorList.indexOf(priceInfo.getColor()));
        }

        info.setMin_reg_year(priceInfo.getModelInfo().getMin_reg_year());
        info.setMax_reg_year(priceInfo.getModelInfo().getMax_reg_year());
        info.setWork_state(priceInfo.getWorkState());
        info.setInterior(priceInfo.getInterior());
        info.setSurface(priceInfo.getSurface());
        intent.putExtra("carInfo", info);
        startActivity(intent);
    }

    private void showEmailDialog() {
        if (Util.isValid(priceInfo.getShare_url()) && Util.isValid(priceInfo.getShare_text())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_email, null);
            TextView mContent = (TextView) view.findViewById(com.peldevia.amoycar.R.id.tv_content);

            String content = priceInfo.getShare_text() + "\n" + priceInfo.getShare_url();

            mContent.setText(content);
            EditText etToEmail = (EditText) view.findViewById(R.id.et_tel);
            TextView tvYes = (TextView) view.findViewById(R.id.tv_yes);
            TextView tvCancel = (TextView) view.findViewById(com.ralrevel.commonepc.R.id.tv_cancel);
            builder.setView(view);
            AlertDialog emailDialog = builder.create();
            emailDialog.show();

            tvYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String toEmail = etToEmail.getText().toString();
                    if (Util.isEmailAddress(toEmail)) {
                        emailDialog.dismiss();
                        loadingDialog.setMessage("发送中");
                        loadingDialog.show();
                        ThreadUtil.execute(new EmailSendTask(toEmail, content));
                    } else {
                        etToEmail.setError("请输入正确的邮箱地址");
                    }

                }
            });

            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    emailDialog.dismiss();
                }
            });
        }
    }

    /**
     * Validates the entered buy and sell prices and saves them with the current remark. Checks run
     * in order: nothing entered, sell price missing, no change from the stored values, zero
     * values, sell below buy.
     */
    public void submitCommentPrices() {
        // With no stored remark, a new one is created keyed by the report's log id, so the checks
        // below compare against empty stored prices.
        if (commentInfo == null) {
            commentInfo = new CarCommentBaseInfo();
            commentInfo.setId(priceInfo.getLog_id());
        }

        // Nothing entered: returns with no message.
        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isEmpty(edPhPriceBuy.getText().toString())) {
            return;
        }

        // A buy price without a sell price is refused with a message.
        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isNotEmpty(edPhPriceBuy.getText().toString())) {
            UIUtil.toastShort(context, "售车价必须大于收车价");
            return;
        }

        // Both prices equal the stored ones: nothing to save.
        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().equals(commentInfo.getMy_b2c_price()) &&
                Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().equals(commentInfo.getMy_c2b_price())) {
            return;
        }

        if (Util.isEmpty(edPhPriceSell.getText().toString()) && Util.isEmpty(commentInfo.getMy_b2c_price()) &&
                Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().equals(commentInfo.getMy_c2b_price())) {
            return;
        }

        // Only a sell price, equal to the stored one, with no buy price stored: nothing to save.
        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().equals(commentInfo.getMy_b2c_price()) &&
                Util.isEmpty(edPhPriceBuy.getText().toString()) && Util.isEmpty(commentInfo.getMy_c2b_price())) {
            return;
        }

        // Any text whose value is zero, such as "0", "0." or "0.00", and a lone "." are rejected
        // as zero.
        if (Util.isNotEmpty(edPhPriceBuy.getText().toString()) && edPhPriceBuy.getText().toString().matches("0*(\\.0*)?")) {
            UIUtil.toastShort(context, "收车价不能为0");
            return;
        }

        if (Util.isNotEmpty(edPhPriceSell.getText().toString()) && edPhPriceSell.getText().toString().matches("0*(\\.0*)?")) {
            UIUtil.toastShort(context, "售车价不能为0");
            return;
        }

        // Equal prices pass; only sell below buy is refused. Example: buy 8.5 and sell 8.0 give
        // 8.0 < 8.5, so the save is refused.
        if (Util.isNotEmpty(edPhPriceBuy.getText().toString()) && Util.isNotEmpty(edPhPriceSell.getText().toString())) {
            if (Float.parseFloat(edPhPriceSell.getText().toString()) < Float.parseFloat(edPhPriceBuy.getText().toString())) {
                ToastUtil2.show(context, "零售价必须大于收购价");
                return;
            }
        }

        // Prices go out only when entered; the report id is always included.
        Map<String, String> params = new HashMap<>();
        params.put("report_id", priceInfo.getLog_id());

        if (Util.isNotEmpty(edPhPriceBuy.getText().toString())) {
            params.put("my_c2b_price", edPhPriceBuy.getText().toString());
        }

        if (Util.isNotEmpty(edPhPriceSell.getText().toString())) {
            params.put("my_b2c_price", edPhPriceSell.getText().toString());
        }

        // The current remark fields are sent along with the prices, taken from commentInfo as
        // loaded or edited.
        params.put("transfer_times", commentInfo.getTransfer_times());
        params.put("comments", commentInfo.getComments());
        params.put("items_json", commentInfo.getItems_json());
        loadingDialog.show();
        HttpUtil.post("/demo/remark", params, new ResultCallBack() {
            @Override
            public void onSuccess(String url, String json) {
                loadingDialog.dismiss();
                BaseModel jsonModel = new BaseModel(json);
                // On success the summary and commentInfo take the field text as it reads when the
                // response arrives, and the price summary is shown.
                if (jsonModel.status) {
                    if (!Util.isEmpty(edPhPriceBuy.getText().toString())) {
                        priceBuy.setText("收车价: " + edPhPriceBuy.getText().toString() + "万");
                        commentInfo.setMy_c2b_price(edPhPriceBuy.getText().toString());
                    } else {
                        commentInfo.setMy_c2b_price("");
                        priceBuy.setText("收车价: --");
                    }

                    if (!Util.isEmpty(edPhPriceSell.getText().toString())) {
                        priceSell.setText("售车价: " + edPhPriceSell.getText().toString() + "万");
                        commentInfo.setMy_b2c_price(edPhPriceSell.getText().toString());
                    } else {
                        commentInfo.setMy_b2c_price("");
                        priceSell.setText("售车价: --");
                    }

                    llPrice.setVisibility(View.VISIBLE);
                } else {
                    UIUtil.toastShort(context, jsonModel.msg);
                }
            }

            @Override
            public void onFailure(int code, String msg, Throwable throwable, ProxyInfo proxy) {
                loadingDialog.dismiss();
                UIUtil.toastShort(context, msg);
            }
        });
    }

    /**
     * Sends the report text to an address off the main thread; ThreadUtil runs it.
     */
    class EmailSendTask implements Runnable {
        private String email;
        private String content;

        EmailSendTask(String email, String content) {
            this.email = email;
            this.content = content;
        }

        @Override
        public void run() {
            // The blocking send runs on the worker thread; its result text goes back to the
            // main-thread handler as MSG_TOAST.
            String ret = DataLoader.getInstance(context.getApplicationContext()).sendEmail(email, content);
            handler.obtainMessage(MSG_TOAST, ret).sendToTarget();
        }
    }

    /**
     * Main-thread handler for results posted by background work. It is static and holds the
     * fragment through a WeakReference, so pending messages do not keep a destroyed fragment in
     * memory.
     */
    public static class MessageHandler extends Handler {
        private ArrayList<String> appearanceGrades = new ArrayList<>(Arrays.asList("外观无可见瑕疵和色差",
                "外观无色差；有1~2个面有瑕疵", "外观有可见色差；有3~5个面有瑕疵", "外观色差严重；有5个面以上有瑕疵"));
        private ArrayList<String> interiorGrades = new ArrayList<>(Arrays.asList("内饰干净整洁无明显可见磨损；无异味",
                "内饰有1~2个部件存在轻微磨损；无破损；无异味", "内饰有5~10个部件存在磨损，其中不超过4个部件存在严重磨损；2个部件严重破损；通风后不存在明显异味",
                "内饰有10个部件以上存在严重磨损；5个部件以上存在严重破损；通风后仍存在异味"));
        private ArrayList<String> mechanicalGrades = new ArrayList<>(Arrays.asList("3年且6万公里以内；动力系统、机械部位运行正常且无维修；按时保养且记录完整；电子系统无任何故障",
                "20万公里以内；动力系统正常且无维修；机械部位运行正常有部分维修或更换记录；电子设备及模块使用正常", "动力系统正常且无维修；机械部位运行存在异常，有部分维修或更换记录",
                "动力系统、机械部位运行存在严重异常或有大修记录"));
        private WeakReference<AssessFragment> fragmentRef;

        public MessageHandler(AssessFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the fragment has been collected, the message is dropped.
            AssessFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Every message closes the loading dialog first, whatever its code.
                fragment.loadingDialog.dismiss();
                switch (msg.what) {
                    case MSG_ERROR_TOAST:
                        // String.valueOf turns the payload into text before the toast.
                        String errorMessage = String.valueOf(msg.obj);
                        UIUtil.toastShort(fragment.getActivity(), errorMessage);
                        break;
                    case MSG_TOAST:
                        UIUtil.toastShort(fragment.getActivity(), (String) msg.obj);
                        break;
                    case MSG_ACCOUNT:
                        // Stores the account info carried by the message.
                        fragment.accountInfo = (AccountInfo) msg.obj;
                        fragment.loadingDialog.dismiss();
                        break;
                    case MSG_PAYLOAD_A: {
                        String cityName = (String) msg.obj;
                        break;
                    }
                    case MSG_PAYLOAD_B: {
                        String modelInfoJson = (String) msg.obj;
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        private String toLevelKey(String gradeName) {
            switch (gradeName) {
                case "优":
                    return "level_a";
                case "良":
                    return "level_b";
                case "中":
                    return "level_c";
                case "差":
                    return "level_d";
                default:
                    return "level_a";
            }
        }
    }
}
