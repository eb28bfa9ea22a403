/*
 * Shows a user's valuation history for one report type, taken from the "type" argument, as a paged
 * list that can be refreshed and extended, and lets the user open, swipe-delete, multi-select or,
 * when "fromPost" is set, hand a record back to the calling activity. initViews builds the adapter
 * with bindItem as the row converter and starts a refresh; refresh and loadMore both go through
 * loadPage, whose results land in onHistoryLoaded or onLoadError. Those handlers fill the
 * RefreshLayout and tell the host, through the DeleteCallBack set in onAttach, whether its delete
 * action should be shown. The selectMode flag and the selectedRecords list are shared between
 * bindItem and the public methods the host calls to enter select mode, select all or clear the
 * selection.
 */
package com.ralrevel.price.modules.price;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.ralrevel.kotlin.modules.my.myorder.mymakeprice.MyMakePriceOrderActivity;
import com.ralrevel.kotlin.modules.vehicle.VehicleOrderActivity;
import com.ralrevel.price.R;
import com.ralrevel.price.activity.MakePriceActivity;
import com.ralrevel.price.component.ItemLabelLayout;
import com.ralrevel.price.data.AssessRecordInfo;
import com.ralrevel.price.interfaces.DeleteCallBack;
import com.ralrevel.price.modules.MvpFragment;
import com.ralrevel.price.util.DensityUtils;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.chenenyu.router.Router;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SwipeItemManager;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PriceHistoryFragment extends MvpFragment {

    @BindView(R.id.fl_header)
    ItemLabelLayout mHeader;
    @BindView(R.id.header_line)
    View headerLine;
    @BindView(R.id.refresh_layout)
    RefreshLayout mLayout;

    /**
     * Next page number to request; reset to 1 on refresh and advanced only after a response that
     * carries a list.
     */
    int page = 1;
    /**
     * The host activity, cast in onAttach; the callbacks below assume it is set.
     */
    DeleteCallBack deleteCallBack;


    @Override
    protected void initViews() {
        // The report type is sent with every list and delete request, and it chooses the
        // empty-state text.
        reportType = getArguments().getString("type");
        fromPost = getArguments().getBoolean("fromPost", false);
        boolean isVehicle = "vehicle_history".equals(reportType);
        boolean isPrice = "precise_price".equals(reportType);
        // The order-page header appears only for the vehicle and precise types, and never when the
        // list was opened to pick a record for posting.
        if ((isVehicle || isPrice) && !fromPost) {
            mHeader.setVisibility(View.VISIBLE);
            headerLine.setVisibility(View.VISIBLE);
            mHeader.getRightTextView().setOnClickListener((v) -> startOrderPage(isVehicle, v));
        }

        itemManager = new SwipeItemManager();
        // The adapter is set up before refresh() is called, so the first page request already has
        // a converter and empty-state settings to use.
        mLayout.setAdapter(new PositionListViewAdapter<AssessRecordInfo>(mContext)
                .setLayoutId(R.layout.assess_record_item)
                .setConverter(this::bindItem))
                .setShowBackToTop(true)
                .setEmptyTitle(getEmptyText())
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setRefreshListener(this::refresh)
                .setLoadMoreListener(this::loadMore)
                .refresh();
        mLayout.getListView().setDividerHeight(DensityUtils.dp2px(mContext, 10));
    }

    private void startOrderPage(boolean vehicle, View v) {
        // Ignored while rows are being selected, so the header link can't leave the page
        // mid-selection.
        if (selectMode) {
            return;
        }
        if (vehicle) {
            new EventTracker(mContext).put("来源", "估值历史_车况定价").onEvent("进入车况定价订单页");
            startActivity(new Intent(v.getContext(), VehicleOrderActivity.class));
        } else {
            new EventTracker(mContext).put("来源", "估值历史_精准定价").onEvent("进入精准定价订单页");
            startActivity(new Intent(v.getContext(), MyMakePriceOrderActivity.class));
        }
    }

    private void refresh() {
        loadPage(true);
    }

    private void loadMore() {
        loadPage(false);
    }

    /**
     * Report type from the fragment arguments, for example "vehicle_history", "precise_price" or
     * "eval_price".
     */
    String reportType;
    /**
     * Every row's SwipeLayout is registered with this manager in bindItem.
     */
    SwipeItemManager itemManager;

    /**
     * Rows are recycled, so every view state and listener set here must be set again on each bind
     * rather than assumed from an earlier row.
     */
    private void bindItem(ViewHelper helper, AssessRecordInfo item, int pos) {
        helper.setText(com.peldevia.amoycar.R.id.tv_name, item.getModel_name());
        helper.setText(R.id.tv_city, item.getCity_name());
        helper.setText(R.id.tv_reg_date, item.getReg_year() + "-" + item.getReg_month() + "上牌");
        helper.setText(R.id.tv_mileage, item.getMile_age() + "万公里");
        // Two decimals are always shown: a price string of "12.5" becomes "12.50", followed by the
        // unit suffix.
        DecimalFormat format = new DecimalFormat("##0.00");
        if (!TextUtils.isEmpty(item.getC2b_price())) {
            helper.setText(com.peldevia.amoycar.R.id.tv_price, format.format(Float.valueOf(item.getC2b_price())) + "万");
            helper.setText(R.id.tv_price_sell, format.format(Float.valueOf(item.getB2c_price())) + "万");
        } else {
            helper.setText(com.peldevia.amoycar.R.id.tv_price, "");
            helper.setText(R.id.tv_price_sell, "");
        }
        helper.setText(R.id.tv_timestamp, item.getFormat_time());
        // Only precise reports show the detail body with transfer count, colour and three
        // condition levels; vehicle-history rows instead swap the price views for an accident
        // marker when the car had an accident.
        switch (item.getReport_type()) {
            case "precise_price": {
                helper.findView(R.id.content_body).setVisibility(View.VISIBLE);
                helper.findView(R.id.report_type).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_count, MessageFormat.format("过户次数：{0}次", item.getTransfer_times()));
                helper.setText(R.id.tv_color, "车身颜色：" + item.getColor());
                TextView face = (TextView) helper.findView(R.id.tv_face);
                setLevelText(face, item.getSurface());
                TextView room = (TextView) helper.findView(R.id.tv_room);
                setLevelText(room, item.getInterior());
                TextView work = (TextView) helper.findView(R.id.tv_work);
                setLevelText(work, item.getWork_state());
                break;
            }


            case "eval_price":
                helper.findView(R.id.content_body).setVisibility(View.GONE);
                helper.findView(R.id.report_type).setVisibility(View.GONE);
                break;
            case "vehicle_history":
                helper.findView(R.id.content_body).setVisibility(View.GONE);
                helper.findView(R.id.report_type).setVisibility(View.GONE);
                if (item.is_accident()) {
                    helper.findView(R.id.accident).setVisibility(View.VISIBLE);
                    helper.findView(com.peldevia.amoycar.R.id.tv_price).setVisibility(View.GONE);
                    helper.findView(R.id.price_sell_name).setVisibility(View.GONE);
                    helper.findView(R.id.b2c_price_layout).setVisibility(View.GONE);
                } else {
                    helper.findView(R.id.accident).setVisibility(View.GONE);
                    helper.findView(com.peldevia.amoycar.R.id.tv_price).setVisibility(View.VISIBLE);
                    helper.findView(R.id.price_sell_name).setVisibility(View.VISIBLE);
                    helper.findView(R.id.b2c_price_layout).setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }

        CheckBox select = (CheckBox) helper.findView(R.id.cb_select);
        // Removing the old listener before setChecked stops the state left over from a recycled
        // row from firing a listener that would add or remove the wrong record.
        select.setOnCheckedChangeListener(null);
        helper.findView(R.id.btn_detail).setOnClickListener(null);
        if (selectMode) {
            select.setVisibility(View.VISIBLE);
            if (selectedRecords.contains(item)) {
                select.setChecked(true);
            } else {
                select.setChecked(false);
            }
            select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!selectedRecords.contains(item)) {
                            selectedRecords.add(item);
                        }
                    } else {
                        selectedRecords.remove(item);
                    }
                    // Once every loaded record is selected, the host switches its button to reset;
                    // otherwise it offers select-all.
                    if (selectedRecords.size() == mLayout.getList().size()) {
                        deleteCallBack.showReset();
                    } else {
                        deleteCallBack.showCheckAll();
                    }
                }
            });
        } else {
            select.setVisibility(View.GONE);
            helper.findView(R.id.btn_detail).setOnClickListener((v) -> openReport(item, v));
        }

        // Set after the selection branch, so in post mode the detail button returns the record
        // instead of opening it.
        if (fromPost) {
            helper.findView(R.id.btn_detail).setOnClickListener((v) -> returnReport(item, v));
        }

        SwipeLayout swipe = (SwipeLayout) helper.findView(R.id.swipe);
        // Swiping to delete is turned off in select mode and in post mode.
        swipe.setSwipeEnabled(!selectMode && !fromPost);
        itemManager.bind((SwipeLayout) helper.findView(R.id.swipe));

        helper.findView(R.id.delete_item).setOnClickListener((v) -> deleteReport(item, v));
    }

    /**
     * Report types other than the three listed do nothing; for the two native report screens,
     * model_id must be numeric or Integer.parseInt throws.
     */
    private void openReport(final AssessRecordInfo item, View v) {
        switch (item.getReport_type()) {
            case "vehicle_history":
                new EventTracker(mContext).put("来源", "估值历史列表").onEvent("进入车况定价报告");
                Router.build("che300://open/webv/" + item.getReport_url())
                        .go(mContext);
                break;
            case "eval_price":
                new EventTracker(mContext).put("来源", "估值历史列表").onEvent("进入免费估值报告");
                startActivity(new Intent(mContext, MakePriceActivity.class)
                        .putExtra("report_id", item.getReport_id())
                        .putExtra("isleft", false)
                        .putExtra("brand_name", item.getBrand_name())
                        .putExtra("model_id", Integer.parseInt(item.getModel_id()))
                        .putExtra("isFirstIn", true));
                break;
            case "precise_price":
                new EventTracker(mContext).put("来源", "估值历史列表").onEvent("进入精准定价报告");
                startActivity(new Intent(mContext, MakePriceActivity.class)
                        .putExtra("report_id", item.getReport_id())
                        .putExtra("isleft", true)
                        .putExtra("brand_name", item.getBrand_name())
                        .putExtra("model_id", Integer.parseInt(item.getModel_id()))
                        .putExtra("isFirstIn", true));
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_price_history;
    }

    @Override
    protected void initData() {


    }

    /**
     * True when the list was opened to choose a record to post; read from the arguments in
     * initViews.
     */
    boolean fromPost;

    private void returnReport(AssessRecordInfo item, View view) {
        // Accident cars from the vehicle-history list can't be posted, so a toast is shown and the
        // activity stays open.
        if ("vehicle_history".equals(reportType)
                && item.is_accident()) {
            showToast("事故车辆无法发布车源");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("report", item);
        // The chosen record goes back to the caller as the "report" extra with RESULT_OK.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DeleteCallBack, or this cast throws ClassCastException.
        deleteCallBack = (DeleteCallBack) activity;
    }

    private void deleteReport(AssessRecordInfo item, View v) {
        deleteReports(item.getReport_id());

    }

    /**
     * reportIds is sent as one string with the current report type; a successful response status
     * reloads the list through finishLoading.
     */
    private void deleteReports(String reportIds) {
        new HttpUtil.Builder("demo/userService/evalHistoryDelete")
                .Params("report_ids", reportIds)
                .Params("report_type", reportType)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .doOnSubscribe(this::showDeleting)
                .doOnCompleted(this::hideLoading)
                .doOnError(this::onDeleteError)
                .map(PriceHistoryFragment::parseDeleteResult)
                .subscribe(this::onDeleteResult, PriceHistoryFragment::logError);
    }

    private void showDeleting() {
        showError("删除中");
    }

    private void onDeleteError(Throwable e) {
        hideLoading();
        showToast("删除失败");
    }

    /**
     * Converts the raw response body into a BaseModel so that onDeleteResult can read status and
     * msg.
     */
    private static BaseModel parseDeleteResult(String result) {
        return new BaseModel(result);
    }

    private void onDeleteResult(BaseModel model) {
        showToast(model.msg);
        // The message is shown whether or not the delete worked; the list is reloaded only on
        // success.
        if (model.status) {
            finishLoading();
        }
    }

    private static void logError(Throwable e) {
        e.printStackTrace();
    }

    /**
     * page is sent as a string; a refresh first resets it to 1, so the layout's data is replaced
     * rather than appended to.
     */
    protected void loadPage(final boolean refresh) {
        if (refresh) {
            page = 1;
        }
        new HttpUtil.Builder("pro/v1/estimate/history-list")
                .Params("page", page + "")
                .Params("report_type", reportType)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(PriceHistoryFragment::parseHistoryResponse)
                .subscribe((m) -> this.onHistoryLoaded(refresh, m), (e) -> this.onLoadError(refresh, e));

    }

    private static BaseModel parseHistoryResponse(String result) {
        return new BaseModel(result);
    }

    private void onHistoryLoaded(boolean refresh, BaseModel model) {

        List<AssessRecordInfo> list = JsonUtils.fromJsonList(JsonUtils.getString
                (model.data, "list"), new TypeToken<List<AssessRecordInfo>>() {
        });
        // Defaults to 20 when "page_size" can't be parsed as a number.
        int pageSize = 20;
        try {
            pageSize = Integer.parseInt(JsonUtils.getString(model.data, "page_size"));
        } catch (NumberFormatException ignored) {}
        mLayout.setPageSize(pageSize);
        // A null list is treated as a failed request: the layout shows its error state, and on a
        // refresh the delete action is hidden. The delete action is shown only after a successful
        // refresh.
        if (list != null) {
            page++;
            if (refresh) {
                mLayout.setData(list);
                deleteCallBack.showDelete(reportType);
            } else {
                mLayout.addData(list);
            }
        } else {
            if (refresh) deleteCallBack.hideDelete(reportType);
            mLayout.onRequestError();
        }
    }

    private void onLoadError(boolean refresh, Throwable e) {
        mLayout.onRequestError();
        if (refresh) deleteCallBack.hideDelete(reportType);
    }

    /**
     * False both before any data has arrived and when the list is empty.
     */
    public boolean hasRecords() {
        return mLayout.getList() != null && mLayout.getList().size() > 0;
    }

    boolean selectMode = false;
    List<AssessRecordInfo> selectedRecords = new ArrayList<>();

    /**
     * Copies every loaded record into the selection, then refreshes the adapter so each row
     * rebinds with its checkbox ticked.
     */
    public void selectAll() {
        selectedRecords.clear();
        selectedRecords.addAll(mLayout.getList());
        mLayout.getAdapter().refresh();
    }

    /**
     * Joins the ids with commas, then drops the leading one: ids 5 and 9 build ",5,9" and return
     * "5,9". An empty selection returns "".
     */
    public String getSelectedIds() {
        if (selectedRecords.size() == 0) {
            return "";
        }
        String id = "";
        for (AssessRecordInfo record : selectedRecords) {
            id += "," + record.getReport_id();
        }
        return id.replaceFirst(",", "");
    }

    public void clearSelection() {
        selectedRecords.clear();
        mLayout.getAdapter().refresh();
    }

    /**
     * Turns refresh back on in case select mode turned it off, then reloads from page 1.
     */
    public void finishLoading() {
        mLayout.setRefreshEnabled(true);
        mLayout.refresh();
    }

    @Override
    public void dismissDialog() {

    }

    /**
     * It may be called before the views are bound, hence the null checks. Refresh and load-more
     * are turned off while selecting, and any change of mode clears the selection.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (mLayout != null) {
            mLayout.setRefreshEnabled(!this.selectMode);
            mLayout.setLoadMoreEnabled(!this.selectMode);
        }
        selectedRecords.clear();
        if (mLayout != null && mLayout.getAdapter() != null) {
            mLayout.getAdapter().refresh();
        }
    }

    /**
     * Maps "level_a" to "level_d" to a one-character label and sets the background drawable; any
     * other value leaves the view as it was.
     */
    private void setLevelText(TextView text, String level) {
        switch (level) {
            case "level_a":
                text.setText("优");
                text.setBackgroundResource(R.drawable.excellent);
                break;
            case "level_b":
                text.setText("良");
                text.setBackgroundResource(R.drawable.excellent);
                break;
            case "level_c":
                text.setText("中");
                text.setBackgroundResource(R.drawable.excellent);
                break;
            case "level_d":
                text.setText("差");
                text.setBackgroundResource(R.drawable.excellent);
                break;
        }
    }

    /**
     * Types not listed give an empty string.
     */
    String getEmptyText() {
        String empty = "";
        switch (reportType) {
            case "vehicle_history":
                empty = "暂无车况定价历史记录";
                break;
            case "precise_price":
                empty = "暂无精准定价历史记录";
                break;
            case "eval_price":
                empty = "暂无免费估值历史记录";
                break;
        }
        return empty;
    }
}
