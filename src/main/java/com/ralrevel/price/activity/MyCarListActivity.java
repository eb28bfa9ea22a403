/*
 * Lists retail used cars under three tabs (on sale, under review, taken off), loads them page by
 * page from the server and runs per-car actions such as pinning, repricing, withdrawing, taking
 * off, publishing, editing, deleting and sharing. The selected tab sets statusFilter, which is
 * both the status parameter of the list request and the key bindItem uses to decide which buttons
 * a row shows. Button taps go through onActionClick, usually into showConfirmDialog and then
 * onDialogAction, which either calls a network helper or starts a background thread whose result
 * returns to the UI thread through MessageHandler. After a successful status change or delete, the
 * handler removes the row locally and lowers the current tab's count; other paths and EventBus
 * events reload the first page.
 */
package com.ralrevel.price.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrevel.kotlin.component.image.ImageLoaderProvider;
import com.ralrevel.kotlin.data.RetailCarInfo;
import com.ralrevel.kotlin.help.CarStickPopup;
import com.ralrevel.kotlin.help.ReportUrls;
import com.ralrevel.kotlin.help.ShareHelper;
import com.ralrevel.kotlin.modules.auth.AuthHelper;
import com.ralrevel.kotlin.modules.cars.PostCarActivity;
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity;
import com.ralrevel.kotlin.modules.platformcar.CarDetailLoader;
import com.ralrevel.kotlin.util.CommonKt;
import com.ralrevel.kotlin.util.ViewExtKt;
import com.ralrevel.price.R;
import com.ralrevel.price.data.DataLoader;
import com.ralrevel.price.data.RestResult;
import com.ralrevel.price.event.EventBusEvent;
import com.ralrevel.price.event.PostCarSuccEditEvent;
import com.ralrevel.price.help.PostCarUtil;
import com.ralrevel.price.modules.MVPActivity;
import com.ralrevel.price.util.JsonUtil;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.TrackUtil;
import com.ralrevel.price.util.UIUtil;
import com.ralrevel.price.util.Util;
import com.chenenyu.router.Router;
import com.branerio.library.RefreshLayout;
import com.google.android.material.tabs.TabLayout;
import com.peldevia.adapterlibrary.adapter.RPAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.dialglibrary.DialogBuilder2;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.viewlibrary.refresh.NoDataView;
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener;
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.List;
import java.util.regex.Pattern;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarListActivity extends MVPActivity {

    /**
     * Message "what" codes for MessageHandler: FIRST_CODE (status changed) and FIFTH_CODE
     * (deleted) carry the row position in obj, SECOND_CODE carries the server's failure message,
     * SIXTH_CODE carries text to toast.
     */
    private final static int FIRST_CODE = 1;
    private final static int SECOND_CODE = 2;
    private final static int FIFTH_CODE = 5;
    private final static int SIXTH_CODE = 6;

    /**
     * Receives results from the worker threads in deleteCar2 and changeCarStatus2 and the trim
     * requests from the price TextWatcher; it is created in initViews, so it is null until that
     * has run.
     */
    private Handler handler;

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_car_list;
    }

    @BindView(R.id.refresh_layout)
    RefreshLayout refresh_layout;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.tv_criteria)
    TextView tv_criteria;

    /**
     * Filter values sent as the list request's status parameter, one per tab; the audit tab covers
     * rejected (-2) and pending (10) cars, the off tab covers taken-off (-1) and sold (30) cars.
     * They are final fields with literal values, so they are constants and can serve as switch
     * case labels.
     */
    final String onSaleOpt = "20";
    final String auditOpt = "-2,10";
    final String takeOffOpt = "-1,30";

    /**
     * Single status codes compared against one car's status; each opt string above is built from
     * these.
     */
    final String rejectStatus = "-2";
    final String auditStatus = "10";
    final String takeOffStatus = "-1";
    final String soldStatus = "30";

    /**
     * Current tab's filter. bindItem and decrementTabCount only react when it equals one of the
     * three opt strings exactly; any other value shows rows without action buttons and leaves the
     * counts unchanged.
     */
    private String statusFilter;
    /**
     * Tab counts kept as the server's strings; handleCarList replaces them and decrementTabCount
     * lowers one of them locally after a removal.
     */
    private String onSaleCount = "0", auditCount = "0", takeOffCount = "0";
    /**
     * Page number the next list request will ask for; it is reset to 1 on refresh and advanced
     * only after a successful response.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window resize rather than be covered when the soft keyboard opens, for
        // instance while typing a new price.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because registration in initViews may not have happened if the activity is
        // destroyed early, and unregistering an unknown subscriber is not allowed by EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // The caller may pass a tab title; without one the default retail title is shown.
        String title = getIntent().getStringExtra("title");

        if (TextUtils.isEmpty(title)) {
            title = "二手零售";
        }
        titleBar.setTitle(title);

        handler = new MessageHandler(this);
        // The "opt" extra chooses the starting tab; without it the on-sale filter is used.
        statusFilter = getIntent().getStringExtra("opt");
        if (TextUtils.isEmpty(statusFilter)) {
            statusFilter = onSaleOpt;
        }
        String[] split = statusFilter.split(",");
        // Only the first comma-separated code picks the tab, e.g. opt "-2,10" splits to "-2" and
        // selects tab 1, and "30" selects tab 2. statusFilter itself keeps the whole extra
        // unchanged.
        switch (split[0]) {
            case onSaleStatus:
                tabLayout.getTabAt(0).select();
                break;
            case auditStatus:
                tabLayout.getTabAt(1).select();
                break;
            case rejectStatus:
                tabLayout.getTabAt(1).select();
                break;
            case soldStatus:
                tabLayout.getTabAt(2).select();
                break;
            case takeOffStatus:
                tabLayout.getTabAt(2).select();
                break;
            default:
                tabLayout.getTabAt(0).select();
        }

        // The listener is added after the initial select above, so that programmatic selection
        // does not trigger a load; the first load comes from the explicit refresh further down.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Maps the tab index back to its filter string; an unexpected index falls back to
                // on sale.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        statusFilter = onSaleOpt;
                        break;
                    case 1:
                        statusFilter = auditOpt;
                        break;
                    case 2:
                        statusFilter = takeOffOpt;
                        break;
                    default:
                        statusFilter = onSaleOpt;
                }
                // Refreshing the layout calls onRefreshRequested, which reloads page 1 with the
                // new filter.
                refresh_layout.refresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        initRefreshLayout();
        refresh_layout.refresh();
        // Registering also delivers any pending sticky PostCarSuccEditEvent to
        // registerSuccessEvent right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tv_criteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the audit criteria page whose link comes from the online configuration
                // held by ReportUrls.
                String carAudit = ReportUrls.instance.getOnLineInfo2().getDesc().getCarAudit().getUrl();
                startActivity(new Intent(context, SimpleWebViewActivity.class).putExtra("url", carAudit));
            }
        });
    }

    /**
     * Opens a car's detail page; the value is put under "id", and the "see" dialog action passes a
     * detail URL here instead of a car id. isOnSale is true only while the on-sale tab is active.
     */
    private void openCarBasicInfo(String e) {
        Intent intent = new Intent(this, CarBasicInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("id", e);
        intent.putExtra("isOnSale", onSaleOpt.equals(statusFilter));
        intent.putExtra("fromMyCarList", true);
        intent.putExtra("src", "我的-二手零售车辆列表");
        startActivity(intent);
    }


    /**
     * Status codes used while binding rows and handling actions; onSaleStatus is also a case label
     * in initViews, which is legal because it is a compile-time constant.
     */
    private final static String onSaleStatus = "20", auditStatus2 = "10", rejectStatus2 = "-2", takeOffStatus2 = "-1", soldStatus2 = "30";

    /**
     * Adapter converter for one row. Rows are recycled, so every optional button is hidden first
     * and then only the ones the current tab allows are shown, each wired to a lambda that
     * captures this row's position and item.
     */
    public void bindItem(ViewHelper helper, RetailCarInfo.CarListBean carListBean, int position) {
        helper.setText(R.id.tv_car, carListBean.getCar_name());
        helper.setText(R.id.tv_info, carListBean.getDesc());
        helper.setText(com.peldevia.amoycar.R.id.tv_price, carListBean.getPriceDesc());
        helper.setText(com.peldevia.amoycar.R.id.tv_date, carListBean.getUpdate_time());
        if (carListBean.getBrowse_statistics() != null && !carListBean.getBrowse_statistics().isEmpty()) {
            ((TextView) helper.findView(R.id.tcs_view_count)).setText(Html.fromHtml("总浏览<font color='#333333'><strong>" + carListBean.getBrowse_statistics() + "</strong></font>次"));
            helper.findView(R.id.tcs_view_count).setVisibility(View.VISIBLE);
        } else {
            helper.findView(R.id.tcs_view_count).setVisibility(View.GONE);
        }

        TextView opt_stick_status = (TextView) helper.findView(R.id.opt_stick_status);

        TextView edit = (TextView) helper.findView(R.id.edit);
        TextView delete = (TextView) helper.findView(R.id.delete);
        TextView tvReasons = (TextView) helper.findView(R.id.tv_reasons);
        TextView down = (TextView) helper.findView(R.id.down);
        TextView publish = (TextView) helper.findView(R.id.publish);
        TextView adjust = (TextView) helper.findView(R.id.adjust);
        TextView tvShareCar = (TextView) helper.findView(R.id.tv_share_car);
        ImageView ivCarStatus = (ImageView) helper.findView(R.id.iv_car_status);

        // Without this reset a recycled row could keep buttons from the tab or status it showed
        // before.
        opt_stick_status.setVisibility(View.GONE);
        delete.setVisibility(View.GONE);
        edit.setVisibility(View.GONE);
        down.setVisibility(View.GONE);
        publish.setVisibility(View.GONE);
        helper.findView(R.id.sold).setVisibility(View.GONE);
        adjust.setVisibility(View.GONE);
        tvShareCar.setVisibility(View.GONE);
        helper.findView(R.id.ll_icon_video).setVisibility(View.GONE);
        // A pinned car gets a grey, disabled label; an unpinned one gets an enabled blue pin
        // button. The button is only made visible on the on-sale tab below.
        if (carListBean.isIs_top()) {
            opt_stick_status.setText("置顶中");
            opt_stick_status.setTextColor(Color.parseColor("#cccccc"));
            opt_stick_status.setBackgroundResource(R.drawable.button_line);
            opt_stick_status.setEnabled(false);
        } else {
            opt_stick_status.setText("置顶推广");
            opt_stick_status.setTextColor(Color.parseColor("#2a8cff"));
            opt_stick_status.setBackgroundResource(R.drawable.button_solid);
            opt_stick_status.setEnabled(true);
        }
        tvReasons.setVisibility(View.GONE);
        if (carListBean.isIs_has_video()) {
            helper.findView(R.id.ll_icon_video).setVisibility(View.VISIBLE);
        } else {
            helper.findView(R.id.ll_icon_video).setVisibility(View.GONE);
        }
        // The captured position goes stale when earlier rows are removed; MessageHandler rebinds
        // the rows after a removal so these lambdas are rebuilt with the new positions.
        helper.getItemView().setOnClickListener(v -> onItemClick(position, carListBean, v));
        switch (statusFilter) {
            case auditOpt:
                // Rejected cars get delete and edit buttons, a reject badge and, when the server
                // gave one, the rejection reason.
                if (rejectStatus2.equals(carListBean.getStatus())) {
                    delete.setVisibility(View.VISIBLE);
                    delete.setTag(position);
                    delete.setOnClickListener(v -> onRejectDeleteClick(position, carListBean, v));
                    edit.setVisibility(View.VISIBLE);
                    edit.setTag(position);
                    edit.setOnClickListener(v -> onRejectEditClick(position, carListBean, v));
                    ivCarStatus.setImageResource(R.drawable.ic_car_reject);
                    ivCarStatus.setVisibility(View.VISIBLE);
                    if (carListBean.getReason() != null && !carListBean.getReason().isEmpty()) {
                        tvReasons.setVisibility(View.VISIBLE);
                        tvReasons.setText(Html.fromHtml("<font color=\"#666666\">驳回原因：</font>" + carListBean.getReason()));
                    }
                } else if (auditStatus2.equals(carListBean.getStatus())) {
                    // A pending car gets only a withdraw button, which reuses the "down" view and
                    // therefore the same take-off flow in onActionClick.
                    down.setText("撤回");
                    down.setVisibility(View.VISIBLE);
                    down.setTag(position);
                    down.setOnClickListener(v -> onWithdrawClick(position, carListBean, v));
                    ivCarStatus.setImageResource(R.drawable.ic_car_pending);
                    ivCarStatus.setVisibility(View.VISIBLE);
                }
                break;
            // Every row on the off tab can be deleted; only taken-off cars (-1) can be republished
            // or edited, and sold cars (30) get no further buttons.
            case takeOffOpt:
                delete.setVisibility(View.VISIBLE);
                delete.setTag(position);
                delete.setOnClickListener(v -> onOfflineDeleteClick(position, carListBean, v));
                if (takeOffStatus2.equals(carListBean.getStatus())) {
                    publish.setVisibility(View.VISIBLE);
                    publish.setTag(position);
                    publish.setOnClickListener(v -> onPublishOfflineClick(position, carListBean, v));
                    edit.setVisibility(View.VISIBLE);
                    edit.setTag(position);
                    edit.setOnClickListener(v -> onOfflineEditClick(position, carListBean, v));
                    ivCarStatus.setVisibility(View.GONE);
                } else if (soldStatus2.equals(carListBean.getStatus())) {
                    ivCarStatus.setVisibility(View.GONE);
                }
                break;
            // On-sale rows get take-off, reprice, pin and share buttons and no status badge.
            case onSaleOpt:
                down.setText("下架");
                down.setVisibility(View.VISIBLE);
                down.setTag(position);
                down.setOnClickListener(v -> onOffShelfClick(position, carListBean, v));
                adjust.setVisibility(View.VISIBLE);
                adjust.setTag(position);
                adjust.setText("调价");
                adjust.setOnClickListener(v -> onAdjustPriceClick(position, carListBean, v));
                opt_stick_status.setVisibility(View.VISIBLE);
                opt_stick_status.setTag(position);
                opt_stick_status.setOnClickListener(v -> onStickClick(position, carListBean, v));
                tvShareCar.setVisibility(View.VISIBLE);
                tvShareCar.setTag(position);
                tvShareCar.setOnClickListener(v -> onShareClick(position, carListBean, v));
                ivCarStatus.setVisibility(View.GONE);
        }
        // The car picture is loaded into the row's image view on every bind, replacing whatever a
        // recycled row showed before.
        ImageLoaderProvider.INSTANCE.getLoader().loadImage(context, carListBean.getPic(), (ImageView) helper.findView(R.id.iv_favorite));
    }

    // 点击列表项
    private void onItemClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        handleItemClick(position, carListBean);
    }

    /**
     * These per-button handlers all forward to onActionClick, which tells the actions apart by the
     * clicked view's id.
     */
    private void onRejectDeleteClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onRejectEditClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onWithdrawClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onOfflineDeleteClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onPublishOfflineClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onOfflineEditClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onOffShelfClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onAdjustPriceClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onStickClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    private void onShareClick(int position, RetailCarInfo.CarListBean carListBean, View v) {
        onActionClick(v, position, carListBean);
    }

    /**
     * 处理项目点击
     */
    private void handleItemClick(int position, RetailCarInfo.CarListBean carListBean) {
        // Tapping a rejected car shows its rejection reason with an edit option instead of opening
        // the detail page.
        if (rejectStatus2.equals(carListBean.getStatus())) {
            showConfirmDialog(carListBean.getReason(), "edit", carListBean, position);
        } else {
            openCarBasicInfo(carListBean.getCar_id());
        }
    }

    /**
     * 统一处理下面按钮的点击
     */
    private void onActionClick(View v, int position, RetailCarInfo.CarListBean item) {
        // Dispatches on the id of the tapped button; the ids match the views wired in bindItem.
        switch (v.getId()) {
            case R.id.opt_stick_status:
                TrackUtil.getInstance().trackEvent(this, "来源", "我的-二手零售-在售tab", "零售车源置顶");
                onStickConfirm(item, v);
                break;
            case R.id.edit:
                new EventTracker(context)
                        .addParam("来源", "零售下架车辆列表页-编辑")
                        .track("进入发车页")
                ;
                checkVinAndEdit(item.getCar_id(), item.getVin());
                break;
            case R.id.delete:
                showConfirmDialog("您确定删除车辆记录吗？", "delete", item, position);
                break;
            case R.id.sold:
                showConfirmDialog("您确定车辆已售出吗？", "sold", item, position);
                break;
            case R.id.down:
                // Pending cars (10) are asked to confirm a withdrawal and other cars a take-off,
                // but both confirm the same "down" action, which sets the status to -1.
                if ("10".equals(item.getStatus()))
                    showConfirmDialog("您确定撤回车辆审核申请吗？撤回的车辆将进入您的下架车辆", "down", item, position);
                else
                    showConfirmDialog("您确定把车辆下架吗？", "down", item, position);
                break;
            case R.id.adjust:
                // Repricing is only offered for cars still on sale; adjustPosition records which
                // row is being repriced before the dialog opens.
                if (onSaleStatus.equals(item.getStatus())) {
                    adjustPosition = position;
                    showAdjustPriceDialog(this, item.getPrice(), item.getCar_id());
                }
                break;
            case R.id.publish:
                // Only taken-off cars can be published again; sold cars on the same tab are
                // ignored here.
                if (takeOffStatus2.equals(item.getStatus())) {
                    showConfirmDialog("您确定发布该车辆吗？", "publish", item, position);
                }
                break;
            case R.id.tv_share_car:
                new EventTracker(context)
                        .addParam("来源", "我的-二手零售在售列表-分享按钮")
                        .track("分享平台车源")
                ;
                // Asks ShareHelper for share content for this car, with "1" as its type argument.
                ShareHelper.INSTANCE.requestShareInfo(this, item.getCar_id(), "1");
                break;
        }
    }

    private Unit onStickConfirm(RetailCarInfo.CarListBean item, View vv) {
        // Pinning starts with a permission check; the actual pin request runs only if that check
        // passes. The null return satisfies the Kotlin Unit return type.
        requestVerify(item.getCar_id());
        return null;
    }

    private void initRefreshLayout() {
        // The bad-network layout is inflated against the refresh layout's failure view for layout
        // parameters without being attached to it; the refresh layout takes it through
        // setBadNetworkView.
        @SuppressLint("InflateParams") View failureView = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, (android.view.ViewGroup) refresh_layout.getFailureView(), false);

        failureView.setVisibility(View.VISIBLE);
        // Each adapter row uses car_list_item and is bound by bindItem; the empty view's button
        // leads to the post-car page, and pull-to-refresh and load-more map to loadCarList(true)
        // and loadCarList(false).
        refresh_layout.setAdapter(new RPAdapter(context).setLayoutId(R.layout.car_list_item).setConverter((v, item, position) -> {
            bindItem(v, (RetailCarInfo.CarListBean) item, position);
        }))
                .showFloatView(true)
                .setBadNetworkView(failureView)
                .setEmptyView(new NoDataView(context).setButtonBackground(R.drawable.round_btn).setButtonClickListener(v -> onEmptyAddClick(v)).setEmptyTitle("暂无车辆记录").setButtonText("快速发车   0元获客").setEmptyImage(R.drawable.img_my_enquiry_no_record))
                .setRefreshListener((OnRefreshListener) () -> onRefreshRequested())
                .setLoadMoreListener((OnLoadMoreListener) () -> onLoadMoreRequested());
    }

    private void onEmptyAddClick(View v) {
        // Records which tab's empty page led the user to posting a car, then hands off to the
        // privilege check.
        if (onSaleOpt.equals(statusFilter)) {
            new EventTracker(context)
                    .addParam("来源", "在售车辆页无数据-发布车源")
                    .track("进入发车页")
            ;
        } else if (auditOpt.equals(statusFilter)) {
            new EventTracker(context)
                    .addParam("来源", "审核车辆页无数据-发布车源")
                    .track("进入发车页")
            ;
        } else if (takeOffOpt.equals(statusFilter)) {
            new EventTracker(context)
                    .addParam("来源", "下架车辆页无数据-发布车源")
                    .track("进入发车页")
            ;
        }
        // openPostCar is passed to the privilege check as its callback; this method does not open
        // the post page itself.
        PostCarUtil.INSTANCE.checkPrivilege(this, this, () -> {
            return openPostCar();
        });
    }

    private Unit openPostCar() {
        // Returns null only to satisfy the Unit return type of the Kotlin callback.
        startActivity(new Intent(this, PostCarActivity.class));
        return null;
    }

    private void onRefreshRequested() {
        // Pull-to-refresh starts again at page 1 and replaces the list.
        loadCarList(true);
    }

    private void onLoadMoreRequested() {
        // Load-more requests the page in pageIndex and appends it.
        loadCarList(false);
    }

    /**
     * Set when the reprice dialog opens for a row.
     */
    public int adjustPosition;
    /**
     * The reprice dialog; kept in a field so MessageHandler (code 69) and the cancel button can
     * dismiss it.
     */
    AlertDialog dialog;
    /**
     * Price input of the current reprice dialog; MessageHandler writes trimmed text back into it.
     */
    private EditText priceEdit;

    private void requestVerify(final String carId) {
        // Checks the pin permission (code 11) with schedulers tied to this activity's lifecycle;
        // the carId is carried into handleVerifyResult and any error goes to onRequestError.
        AuthHelper.INSTANCE.checkPermissionV1(context, this, 11).compose(NetSchedulersTransformer.<BaseModel>applySchedulersAndLife(this)).subscribe(model -> handleVerifyResult(carId, model), this::onRequestError);
    }

    private void handleVerifyResult(final String carId, BaseModel model) {
        // The response's data holds a status and a nested content JSON: 0 means allowed, -10 means
        // no permission with a guide page, and any other value just shows the server message.
        String content = JsonUtils.getString3(model.data, "content");
        switch (JsonUtils.getInt3(model.data, "status")) {
            case 0:
                requestStick(carId);
                break;
            case -10: {
                // Offers a guide page; the dialog text and the target URL are both read from the
                // nested content JSON.
                new DialogBuilder2(context).hideTitleBar().setMessageGravity(Gravity.CENTER).setMessage(JsonUtils.getString3(content, "title")).setCancelText("果断放弃").setSureText("去看看").setSureColor(R.color.blue_2a8cff).setSureListener((View.OnClickListener) v -> openRecruitPage(content, v)).create().show();
            }
            break;
            default:
                showMessage(model.msg);
        }
    }

    private void openRecruitPage(String content, View v) {
        new EventTracker(context)
                .addParam("来源", "零售车源置顶无权限引导")
                .track("进入城市好店招募页")
        ;
        // The URL from content is opened through Router, so it may be a route as well as a web
        // link.
        Router.build(JsonUtils.getString3(content, "url")).go(context);
    }

    private void onRequestError(Throwable error) {
        // Prints the failure and shows the shared network-error message.
        error.printStackTrace();
        HttpUtil.showError(context);
    }

    private void requestStick(String carId) {
        // The loading indicator shown here is hidden in both onStickResponse and onStickFailed.
        showLoading();
        // Posts the pin request on the IO scheduler with the user's token and handles the result
        // on the main thread.
        new HttpUtil.Builder("/pro/v1/car/stick")
                .Params("car_id", carId)
                .Params("type", "1")
                .Params("token", DataLoader.getToken())
                .Obpost()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onStickResponse, this::onStickFailed);
    }

    private void onStickResponse(String body) {
        hideLoading();
        // On success the server's data is handed to the pin popup, which calls reloadAfterStick so
        // the row shows its new pinned state; otherwise the server message is toasted.
        if (JsonUtil.getBoolean(body, "status")) {
            String data = JsonUtil.getString(body, "data");
            CarStickPopup.INSTANCE.showStickPopup(this, contentView, data, "popup_my_cars_stick", this::reloadAfterStick);
        } else {
            String msg = JsonUtil.getString(body, "msg");
            ToastUtil2.show(context, msg);
        }
    }

    private Unit reloadAfterStick() {
        loadCarList(true);
        return null;
    }

    private void onStickFailed(Throwable error) {
        // Any transport failure shows a generic network toast.
        ToastUtil2.show(context, "网络异常");
        hideLoading();
    }

    private void checkVinAndEdit(String carId, String vin) {
        // Runs the VIN and certificate check with mode "3"; openCarEdit runs when it passes, and
        // the second callback ignores the returned code.
        PostCarUtil.INSTANCE.checkVinAndCert(this, vin, "3", "", () -> openCarEdit(carId), v -> ignoreCertCheck(v));
    }

    /**
     * Nothing is done with the code passed back by the failure path of the check.
     */
    private static Unit ignoreCertCheck(Integer integer) {
        return null;
    }

    private Unit openCarEdit(String carId) {
        // Loads the full car record and opens the editor from it.
        CarDetailLoader.loadCarDetail(carId, this);
        return null;
    }

    /**
     * Generic confirmation dialog; action names what the sure button does in onDialogAction
     * ("down", "sold", "delete", "edit", "see", "publish").
     */
    private void showConfirmDialog(String str, String action, RetailCarInfo.CarListBean item, int position) {
        DialogBuilder2 builder = new DialogBuilder2(this)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setSureColor(R.color.blue_2a8cff);
        builder.setMessage(str);
        // The "edit" case shows a titled dialog with the rejection reason as message; "see" only
        // changes the button text.
        if ("edit".equals(action)) {
            //驳回原因
            builder.setSureText("去修改");
            builder.setTitle("驳回原因");
            builder.showTitleBar();
        } else if ("see".equals(action)) {
            builder.setSureText("去查看");
        }
        // The cancel button has no listener set here.
        builder.setSureListener((View.OnClickListener) v -> {
            onDialogAction(action, item, position, v);
        });
        builder.create().show();
    }

    // 对话框按钮回调
    private void onDialogAction(String action, RetailCarInfo.CarListBean item, int position, View v) {
        // Runs the confirmed action; unknown action strings do nothing.
        switch (action) {
            case "down":
                // Both take-off and withdrawal move the car to status -1.
                changeCarStatus2(item, takeOffStatus, position);
                break;
            case "sold":
                // Marking as sold is only applied to cars still on sale.
                if (onSaleStatus.equals(item.getStatus())) {
                    changeCarStatus2(item, soldStatus, position);
                }
                break;
            case "delete":
                deleteCar2(item, position);
                break;
            case "edit":
                checkVinAndEdit(item.getCar_id(), item.getVin());
                break;
            case "see":
                // Opens the detail page of the already-registered car found by the duplicate-VIN
                // check.
                openCarBasicInfo(item.getDetail_url());
                break;
            case "publish":
                // Publishing reruns the VIN and certificate check first; only on success is the
                // car sent back to audit.
                PostCarUtil.INSTANCE.checkVinAndCert(this, item.getVin(), "3", "", () -> {
                    return submitForAudit(item, position);
                }, code -> {
                    return ignoreVinCheck(code);
                });
                break;
        }
    }

    private static Unit ignoreVinCheck(Integer v) {
        return null;
    }

    private Unit submitForAudit(RetailCarInfo.CarListBean item, int position) {
        // Republishing sets the status to 10, which moves the car to the audit tab.
        changeCarStatus2(item, auditStatus2, position);
        return null;
    }

    /**
     * Deletes on a plain background thread because the DataLoader call blocks; the result is
     * posted to the handler, which hides the loading indicator.
     */
    private void deleteCar2(final RetailCarInfo.CarListBean carListItem, final int position) {
        showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = DataLoader.getInstance(getApplicationContext()).deleteCar(carListItem.getCar_id());

                if (result.isSuccess()) {
                    // Success sends FIFTH_CODE with the row position so the handler can remove
                    // that row without reloading.
                    handler.obtainMessage(FIFTH_CODE, position).sendToTarget();
                } else {
                    // Failure sends the server message, which may be the duplicate-VIN text with a
                    // detail URL.
                    handler.obtainMessage(SECOND_CODE, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Changes a car's status on a background thread; status is -1 for take-off or withdrawal, 30
     * for sold and 10 for publishing.
     */
    private void changeCarStatus2(final RetailCarInfo.CarListBean carListItem, final String status, final int position) {
        showLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult result = DataLoader.getInstance(getApplicationContext()).changeCarStatus(carListItem.getCar_id(), status);
                if (result.isSuccess()) {
                    // Only a successful publish (status 10) is tracked as a published car.
                    if (auditStatus2.equals(status)) {
                        new EventTracker(context)
                                .addParam("来源", "我的-二手零售-下架tab-发布")
                                .track("成功发布车辆")
                        ;
                    }
                    // Success sends FIRST_CODE with the row position; the row leaves the current
                    // tab because its status no longer matches the filter.
                    handler.obtainMessage(FIRST_CODE, position).sendToTarget();
                } else {
                    handler.obtainMessage(SECOND_CODE, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Requests one page of cars for the current filter, 20 per page.
     */
    private void loadCarList(final boolean reset) {
        if (reset) {
            pageIndex = 1;
        }
        // The response body is wrapped in a BaseModel before handleCarList reads status, data and
        // msg.
        new HttpUtil.Builder("/pro/v1/car-retail/get-car-list")
                .Params("status", statusFilter)
                .Params("page", pageIndex + "")
                .Params("page_size", "20")
                .Obget()
                .compose(NetSchedulersTransformer.<String>applySchedulers())
                .map(BaseModel::new)
                .subscribe(model -> handleCarList(reset, model), this::onLoadError);
    }

    /**
     * Applies a list response: counts from the server replace the local ones, the page is set or
     * appended and load-more follows the server's next_page flag.
     */
    private void handleCarList(boolean reset, BaseModel model) {
        if (model.status) {
            RetailCarInfo carInfo = (RetailCarInfo) JsonUtils.fromJson5(model.data, RetailCarInfo.class);
            onSaleCount = carInfo.getNum().getOn_sale();
            auditCount = carInfo.getNum().getAudit();
            takeOffCount = carInfo.getNum().getTake_off();
            updateTabTitles(onSaleCount, auditCount, takeOffCount);
            List<RetailCarInfo.CarListBean> list = carInfo.getCar_list();
            // Advances only after a successful page, e.g. a refresh fetches page 1 and leaves
            // pageIndex at 2, so the next load-more asks for page 2.
            pageIndex++;
            onData(reset, list);
            refresh_layout.setLoadMoreEnabled(carInfo.isNext_page());
            // The audit criteria link appears only on the audit tab.
            if (tabLayout.getSelectedTabPosition() == 1) {
                tv_criteria.setVisibility(View.VISIBLE);
            } else {
                tv_criteria.setVisibility(View.GONE);
            }
        } else {
            ToastUtil2.show(context, model.msg);
        }
        // The failure view is hidden after any response that arrives, including one where the
        // server reports an error.
        refresh_layout.getFailureView().setVisibility(View.GONE);
    }

    private void onData(boolean reset, List<RetailCarInfo.CarListBean> entities) {
        if (reset) {
            refresh_layout.setData(entities);
            // 刷新后回到顶部
            refresh_layout.post(() -> scrollToTop());
        } else {
            // Load-more appends to the existing rows and keeps the scroll position.
            refresh_layout.addData(entities);
        }
    }

    private void scrollToTop() {
        // Posted from onData so the scroll runs after the new data is laid out.
        refresh_layout.getRecyclerView().scrollToPosition(0);
    }

    private void onLoadError(Throwable throwable) {
        // A failed request shows the failure state and hides the empty view and criteria link so
        // they do not overlap it.
        refresh_layout.onRequestError();
        refresh_layout.getEmptyView().setVisibility(View.GONE);
        tv_criteria.setVisibility(View.GONE);
        HttpUtil.showError(context);
    }

    /**
     * Tab titles carry the counts, e.g. "在售(3)".
     */
    private void updateTabTitles(String onSaleCount, String auditCount, String takeOffCount) {
        tabLayout.getTabAt(0).setText("在售(" + onSaleCount + ")");
        tabLayout.getTabAt(1).setText("审核(" + auditCount + ")");
        tabLayout.getTabAt(2).setText("下架(" + takeOffCount + ")");
    }

    @Override
    public void initData() {

    }

    /**
     * Applies background results on the handler's thread. The activity is held weakly so queued
     * messages do not keep a finished activity alive; if it is gone the message is dropped.
     */
    public static class MessageHandler extends Handler {
        private WeakReference<MyCarListActivity> activity;

        public MessageHandler(MyCarListActivity e) {
            activity = new WeakReference<MyCarListActivity>(e);
        }

        @Override
        public void handleMessage(Message msg) {
            MyCarListActivity m = activity.get();
            if (m != null) {
                // Every message hides the loading indicator first, so each background call that
                // showed it can rely on this.
                m.hideLoading();
                switch (msg.what) {
                    case FIRST_CODE:
                    case FIFTH_CODE:
                        // The position was captured when the row was bound.
                        int position = (int) msg.obj;
                        // The position is checked against the current list; if it is out of range
                        // the whole list is reloaded instead. E.g. with 5 rows and position 2, row
                        // 2 is removed and the range change covers positions 2 to 3, rebinding
                        // those rows so their click lambdas capture the new positions.
                        if (m.refresh_layout.getAdapter() != null && m.refresh_layout.getList().size() > position && position > -1) {
                            m.refresh_layout.getAdapter().getData().remove(position);
                            ((RPAdapter) m.refresh_layout.getAdapter()).notifyItemRemoved(position);
                            ((RPAdapter) m.refresh_layout.getAdapter()).notifyItemRangeChanged(position, m.refresh_layout.getList().size() - position);
                            m.decrementTabCount();
                        } else {
                            // Reloading also refreshes all tab counts from the server.
                            m.loadCarList(true);
                        }
                        ToastUtil2.show(m, "操作成功");
                        break;
                    case SECOND_CODE:
                        String str = (String) msg.obj;
                        // A duplicate-VIN failure carries a detail URL after "##"; the second
                        // "##"-separated segment becomes the URL for a "see" dialog with no row
                        // position.
                        if (str.contains("该车已存在，不能重复录入。")) {
                            String c = str.split("##")[1];
                            RetailCarInfo.CarListBean url = new RetailCarInfo.CarListBean();
                            url.setDetail_url(c);
                            m.showConfirmDialog("您录入的VIN码在系统中已录入", "see", url, -1);
                        } else {
                            // Any other failure message is shown as a short toast.
                            UIUtil.toastShort(m, String.valueOf(msg.obj));
                        }
                        break;
                    // Shows the message text as a toast.
                    case 60:
                        m.hideLoading();
                        ToastUtil2.show(m, (String) msg.obj);
                        break;
                    case SIXTH_CODE:
                        UIUtil.toastShort(m, String.valueOf(msg.obj));
                        break;
                    // Closes the reprice dialog and reloads the list so the new price appears.
                    case 69:
                        m.hideLoading();
                        if (m.dialog != null)
                            m.dialog.dismiss();
                        m.loadCarList(true);
                        ToastUtil2.show(m, "操作成功");
                        break;
                    // Sent by the price TextWatcher: drops the last typed character and puts the
                    // cursor at the end, e.g. "12345" becomes "1234" with the cursor at 4.
                    case 68:
                        String str2 = (String) msg.obj;
                        if (m.priceEdit != null) {
                            m.priceEdit.setText(str2.substring(0, str2.length() - 1));
                            m.priceEdit.setSelection(str2.length() - 1);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Builds the reprice dialog: shows the current price, validates the new one as it is typed and
     * submits it through DataLoader with the activity's handler.
     */
    public void showAdjustPriceDialog(Context context, String price, final String carId) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") final View view = LayoutInflater.from(context).inflate(R.layout.adjust_prices_layout, null);
        TextView cur_price = view.findViewById(R.id.cur_price);
        // The price string is inserted as is, so the orange span from 0 to price.length() covers
        // exactly the number and not the unit after it.
        SpannableString spanTxt = new SpannableString(MessageFormat.format("{0}万元", price));
        TextView tv_yes = view.findViewById(R.id.tv_yes);
        tv_yes.setTextColor(getResources().getColor(R.color.text5));
        spanTxt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        cur_price.setText(spanTxt);
        // Kept in a field so MessageHandler can replace its text after a rejected keystroke.
        priceEdit = view.findViewById(R.id.price);

        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // The confirm button turns blue only for non-empty input other than "0"; empty or
                // "0" stays grey and skips the checks below.
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals("0")) {
                    TextView tv_yes = view.findViewById(R.id.tv_yes);
                    tv_yes.setTextColor(getResources().getColor(R.color.blue_2a8cff));
                } else {
                    TextView tv_yes = view.findViewById(R.id.tv_yes);
                    tv_yes.setTextColor(getResources().getColor(R.color.text5));
                    return;
                }
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().equals("0")) {
                    // A leading dot is completed to "0." with the cursor after it.
                    if (s.charAt(0) == '.') {
                        priceEdit.setText("0.");
                        priceEdit.setSelection(2);
                    } else {
                        // Accepts "0." plus up to two decimals, or 1 to 4 digits not starting with
                        // 0 plus up to two decimals: "0.5" and "9999.99" pass, "12.345" and "01"
                        // do not.
                        String regex = "^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$";
                        Pattern p = Pattern.compile(regex);
                        boolean m = p.matcher(s.toString()).matches();
                        if (!m) {
                            // The trim is posted through the handler rather than applied here, so
                            // it runs after the current text change has finished.
                            MyCarListActivity.this.handler.obtainMessage(68, s.toString()).sendToTarget();
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView yes = view.findViewById(R.id.tv_yes);
        builder1.setView(view);
        // The dialog is stored in a field so the cancel button and handler code 69 can dismiss it.
        dialog = builder1.create();
        dialog.show();
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty input is ignored and the dialog stays open; otherwise the price text is
                // sent and the result reaches the handler.
                if (Util.isNotEmpty(priceEdit.getText().toString())) {
                    showLoading();
                    DataLoader.getInstance(getApplicationContext()).UpdataCarInfoPrice(carId, priceEdit.getText().toString(), handler);
                }
            }
        });
        // Cancel closes the dialog without sending anything.
        view.findViewById(com.ralrevel.commonepc.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 减少当前查看的tab中的计数
    private void decrementTabCount() {
        // Lowers the count of the tab being viewed by one, never below zero, and redraws all three
        // titles.
        switch (statusFilter) {
            case onSaleOpt:
                int count = CommonKt.parseIntOrDefault(onSaleCount, 0);
                // E.g. "3" becomes "2", "0" stays "0", and a value that does not parse is treated
                // as 0 and stays "0".
                onSaleCount = "" + Math.max(count - 1, 0);
                break;
            case auditOpt:
                count = CommonKt.parseIntOrDefault(auditCount, 0);
                auditCount = "" + Math.max(count - 1, 0);
                break;
            case takeOffOpt:
                count = CommonKt.parseIntOrDefault(takeOffCount, 0);
                takeOffCount = "" + Math.max(count - 1, 0);
                break;
        }
        updateTabTitles(onSaleCount, auditCount, takeOffCount);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void registerSuccessEvent(PostCarSuccEditEvent event) {
        // The sticky event is removed once handled so a later registration does not deliver it and
        // reload again.
        EventBus.getDefault().removeStickyEvent(event);
        loadCarList(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshCarList(EventBusEvent event) {
        // Other EventBus events of this type are ignored; only a platform-car change reloads page
        // 1.
        if (event == EventBusEvent.PLATFORM_CAR_CHANGED) {
            loadCarList(true);
        }
    }

}
