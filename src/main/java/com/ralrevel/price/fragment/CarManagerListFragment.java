/*
 * Shows a paged list of car-source records in a refreshable list, lets the user move each record
 * through its status steps, and mirrors each change locally. Pull-to-refresh and load-more both go
 * to requestList, which sends a GET with the user id, page number and list type, then replaces or
 * appends rows. pageNum is shared state: it is reset on refresh and advanced after each parsed
 * page. bindItem draws each row from its status_type and routes its three buttons to
 * onItemButtonClick. That method opens a confirm dialog whose confirm action posts a new status
 * through updateStatus, and each request shows and hides the host's loading indicator.
 */
package com.ralrevel.price.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralrevel.price.R;
import com.ralrevel.price.activity.CarManagerActivity;
import com.ralrevel.price.data.CarManagerInfo;
import com.ralrevel.price.util.NetSchedulersTransformer;
import com.ralrevel.price.util.SharedUtil;
import com.google.gson.reflect.TypeToken;
import com.peldevia.adapterlibrary.adapter.ListViewAdapter;
import com.peldevia.adapterlibrary.api.ViewHelper;
import com.peldevia.dialglibrary.DialogBuilder2;
import com.peldevia.retrofit.BaseModel;
import com.peldevia.retrofit.HttpUtil;
import com.peldevia.utillibrary.ToastUtil2;
import com.peldevia.utillibrary.EventTracker;
import com.peldevia.utillibrary.ClipboardUtils;
import com.peldevia.utillibrary.JsonUtils;
import com.peldevia.viewlibrary.refresh.RefreshLayout;

import java.util.List;

public class CarManagerListFragment extends Fragment {

    /**
     * Host activity, cast in onAttach; used to show and hide the loading indicator and as the
     * context for the call action.
     */
    private CarManagerActivity activity;
    private Context context;


    @BindView(R.id.list)
    RefreshLayout refreshLayout;
    /**
     * Next page to request, counting from 1: set to 1 on refresh and incremented after every
     * accepted page, so after a refresh and two load-mores the next request asks for page 4.
     */
    int pageNum = 1;


    /**
     * Index of the list tab, 0 to 4, set from outside through setContType and turned into the
     * cont_type query value by contTypeOf; tab 0 also keeps updated rows at the top in
     * updateStatus.
     */
    private int contType = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the hosting activity is not a CarManagerActivity.
        activity = (CarManagerActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_car_manager_list, null, false);
        // Binding must come before the adapter setup below, since refreshLayout is null until
        // ButterKnife assigns it.
        ButterKnife.bind(this, rootView);
        refreshLayout.setAdapter(new ListViewAdapter<CarManagerInfo>(context).setLayoutId(R.layout.item_personage_car_2)
                .setConverter(this::bindItem))
                .setEmptyImage(R.drawable.list_default_page)
                .setEmptyTitle("暂无车源记录")
                .setRefreshListener(this::refreshData)
                .setLoadMoreListener(this::loadMoreData);
        // If the tab is already visible when its view is created, load now; setUserVisibleHint
        // cannot have done it earlier because isVisible() is false before the view exists.
        if (getUserVisibleHint()) {
            refreshLayout.refresh();
        }
        return rootView;
    }


    private void refreshData() {
        requestList(true);
    }

    private void loadMoreData() {
        requestList(false);
    }

    /**
     * Fills one recycled row, setting every view it touches on each call, including clearing
     * mileage, so values from a previously shown record do not carry over into this one.
     */
    private void bindItem(ViewHelper helper, CarManagerInfo item) {
        int status_type=item.getStatus_type();
        helper.setText(com.peldevia.amoycar.R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_date, item.getCreate_time());


        helper.setText(R.id.tv_local_time,
                String.format(context.getResources().getString(R.string.item_local_time),
                        item.getLocation(), item.getReg_time()));
        ((TextView) helper.findView(R.id.tv_mileage)).setText("");
        String statusText = "", leftText = "", rightText = "";
        // Maps status 1 to 5 onto the status label and the two action button labels; any other
        // value leaves all three empty. Statuses 4 and 5 get no button labels.
        switch (status_type){
            case 1:
                statusText = "联系车主看车中";
                leftText = "看车失败";
                rightText = "看车成功";
                break;
            case 2:
                statusText = "看车成功";
                leftText = "收车失败";
                rightText = "收车成功";
                break;
            case 3:
                statusText = "收车成功";
                leftText = "批发";
                rightText = "零售";
                break;
            case 4:
                statusText = "已批发";
                break;
            case 5:
                statusText = "已零售";
                break;
        }

        helper.setText(R.id.tv_status, statusText);



        // From status 3 on, the label turns green and the call button is hidden but keeps its
        // space; only statuses 1 and 2 show the call button.
        if (status_type == 3 || status_type == 4 || status_type == 5) {
            ((TextView) helper.findView(R.id.tv_status)).setTextColor(0xff23cd77);
            helper.findView(R.id.bt_call).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) helper.findView(R.id.tv_status)).setTextColor(
                    ContextCompat.getColor(context, R.color.gray666666));
            helper.findView(R.id.bt_call).setVisibility(View.VISIBLE);
        }
        // Statuses 4 and 5 hide both action buttons; for status 3 both stay visible as wholesale
        // and retail.
        helper.findView(R.id.bt_left).setVisibility(status_type == 4 || status_type == 5 ? View.INVISIBLE : View.VISIBLE);
        helper.findView(R.id.bt_right).setVisibility(status_type == 4 || status_type == 5 ? View.INVISIBLE : View.VISIBLE);
        TextView tvLeft = (TextView) helper.findView(R.id.bt_left);
        if (status_type == 3) {
            //收车成功 左边按钮是 批发
            tvLeft.setBackgroundResource(R.drawable.shape_item_bt_call);
        } else {
            //看车，收车 列表 ，左边是 失败
            tvLeft.setBackgroundResource(R.drawable.shape_item_bt_del);
        }
        ((TextView) helper.findView(R.id.bt_left)).setTextColor(
                ContextCompat.getColor(context, status_type == 3 ? R.color.blue_2a8cff
                : R.color.gray999999));
        helper.setText(R.id.bt_left, leftText);
        helper.setText(R.id.bt_right, rightText);

        // Mileage is appended only when present; for a value of 3.5 the text reads " | 3.5万公里".
        if (item.getMile_age() != null) {
            helper.setText(R.id.tv_mileage, " | "+item.getMile_age()+"万公里");
        }
        // Listeners are replaced on each bind so they capture this row's item rather than one
        // previously bound to the recycled view.
        helper.findView(R.id.bt_call).setOnClickListener(view -> onCallClick(item,view));
        helper.findView(R.id.bt_left).setOnClickListener(v -> onLeftButtonClick(item, v));
        helper.findView(R.id.bt_right).setOnClickListener(v -> onRightButtonClick(item, v));
    }

    /**
     * All three row buttons forward to onItemButtonClick, which tells them apart by view id.
     */
    private void onCallClick(CarManagerInfo item,View v){
        onItemButtonClick(v, item);
    }

    private void onLeftButtonClick(CarManagerInfo item, View v) {
        onItemButtonClick(v, item);
    }

    private void onRightButtonClick(CarManagerInfo item, View v) {
        onItemButtonClick(v, item);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes each time the tab becomes visible, but only once its view exists, which keeps
        // refreshLayout non-null here.
        if (isVisibleToUser && isVisible()) {
            refreshLayout.refresh();
        }
    }

    /**
     * Loads the page in pageNum for the current tab; isRefresh resets paging first and makes the
     * result replace the list instead of extending it.
     */
    public void requestList(boolean isRefresh) {
        if (isRefresh) {
            pageNum = 1;
        }
        activity.showLoading();
        new HttpUtil.Builder("demo/CarSrc/getUserInfoList")
                .Params("user_id", SharedUtil.getString(context, "userid"))
                .Params("page_num", pageNum + "").Params("cont_type", contTypeOf(contType))
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(BaseModel::new)
                .subscribe(model -> {
                    activity.dismissLoading();
                    List<CarManagerInfo> carManagerInfoList = JsonUtils.fromJsonList(
                            model.data, new TypeToken<List<CarManagerInfo>>() {
                            });
                    // A null parse result is treated as a failed request and pageNum is not
                    // advanced, so the next load-more asks for the same page again.
                    if (carManagerInfoList == null) {
                        refreshLayout.onRequestError();
                        return;
                    }
                    if (isRefresh) {
                        refreshLayout.setData(carManagerInfoList);
                    } else {
                        refreshLayout.addData(carManagerInfoList);

                    }
                    // Advanced only after a page was accepted, even an empty one.
                    pageNum++;
                }, throwable -> {
                    // On network or mapping failure the page number is kept and the list shows its
                    // error state.
                    throwable.printStackTrace();
                    refreshLayout.onRequestError();
                    activity.dismissLoading();
                });

    }


    /**
     * Acts only when the row's status allows the pressed button; for example a left press on a
     * status 4 row matches no branch and does nothing. Each branch opens a confirm dialog whose
     * confirm action calls one of the status setters below.
     */
    public void onItemButtonClick(View view, CarManagerInfo info) {
        switch (view.getId()) {
            case R.id.bt_call:
                // Calling is offered only at statuses 1 and 2; the dialog shows the number and its
                // confirm button dials it.
                if (info.getStatus_type() == 1 || info.getStatus_type() == 2) {
                    String phone = info.getTel();
                    View dialogLayout = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;
                    dialogLayout.setLayoutParams(params);
                    ((TextView) dialogLayout.findViewById(R.id.tv_phone_num)).setText(String.format(getResources().getString(R.string.dialog_phone_num), phone));
                    new DialogBuilder2(context).setTitle("联系车主看车")
                            .setCancelButtonVisible(true).setContentView(dialogLayout)
                            .setSureListener(v -> callPhone(phone, v)).setSureColor(R.color.blue_2a8cff).create().show();
                }
                break;
            case R.id.bt_left:
                // Left button: at statuses 1 and 2 confirming discards the record with status -1,
                // at status 3 it marks the car as wholesaled with status 4.
                if (info.getStatus_type() == 1) {
                    new DialogBuilder2(context)
                            .setTitle("当前车辆已看车失败？")
                            .setMessage("确认看车失败，则该条车源信息将被删除")
                            .setSureListener(v -> deleteAfterViewFail(info, v))
                            .setMessageColor(R.color.text2)
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                } else if (info.getStatus_type() == 2) {
                    new DialogBuilder2(context)
                            .setTitle("当前车辆收车失败？")
                            .setMessage("确认收车失败，则该条车源信息将被删除")
                            .setSureListener(v -> deleteAfterRecycleFail(info, v))
                            .setMessageColor(R.color.text2)
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                } else if (info.getStatus_type() == 3) {

                    new DialogBuilder2(context).hideTitleBar()
                            .setMessage("当前车辆已成功批发？")
                            .setSureListener(v -> markWholesale(info, v))
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                    // The click is tracked when the dialog opens, whether or not the user
                    // confirms; the right-button branches below do the same.
                    new EventTracker(context).setPage("新增来源", "线索管理页").onEvent("点击批发");
                }
                break;
            case R.id.bt_right:
                // Right button moves the record one step forward: status 1 to 2, 2 to 3, and 3 to
                // 5.
                if (info.getStatus_type() == 1) {
                    new DialogBuilder2(context)
                            .setTitle("当前车辆已看车成功？")
                            .setMessage("状态一旦更改这不可变更")
                            .setSureListener(v -> markRecycled(info, v))
                            .setMessageColor(R.color.text2)
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                    new EventTracker(context).setPage("新增来源", "线索管理页").onEvent("点击看车成功");
                } else if (info.getStatus_type() == 2) {
                    new DialogBuilder2(context).hideTitleBar()
                            .setMessage("当前车辆已收车成功？")
                            .setSureListener(v -> markRetail(info, v))
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                    new EventTracker(context).setPage("新增来源", "线索管理页").onEvent("点击收车成功");
                } else if (info.getStatus_type() == 3) {
                    new DialogBuilder2(context).hideTitleBar()
                            .setMessage("当前车辆已成功零售？")
                            .setSureListener(v -> markRetailed(info, v))
                            .setCancelButtonVisible(true)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .create().show();
                    new EventTracker(context).setPage("新增来源", "线索管理页").onEvent("点击零售");
                }
                break;
        }
    }


    private void callPhone(String phone, View v) {
        ClipboardUtils.call(activity, phone);
    }

    /**
     * These setters differ only in the status string they post: -1 for both failure paths, and 2,
     * 3, 4 or 5 for the forward steps.
     */
    private void deleteAfterViewFail(CarManagerInfo item, View v) {
        updateStatus(item, "-1");
    }

    private void deleteAfterRecycleFail(CarManagerInfo item, View v) {
        updateStatus(item, "-1");
    }

    private void markWholesale(CarManagerInfo item, View v) {
        updateStatus(item, "4");
    }

    private void markRecycled(CarManagerInfo item, View v) {
        updateStatus(item, "2");
    }

    private void markRetail(CarManagerInfo item, View v) {
        updateStatus(item, "3");
    }

    private void markRetailed(CarManagerInfo item, View v) {
        updateStatus(item, "5");
    }

    /**
     * Takes effect on the next requestList call; it does not reload by itself.
     */
    public void setContType(int contType) {
        this.contType = contType;
    }

    /**
     * Posts the new status for one record and, on success, updates the local list without
     * refetching. The record must be in the list before the request, found by equals; otherwise
     * nothing is sent.
     */
    private void updateStatus(CarManagerInfo info, String status) {
        int position = refreshLayout.getList().indexOf(info);
        if (position < 0)
            return;
        activity.showLoading();
        new HttpUtil.Builder("demo/CarSrc/updateInfoStatus")
                .Params("user_id", SharedUtil.getString(context, "userid"))
                .Params("info_id", info.getInfo_id() + "")
                .Params("rel_status", status)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map(BaseModel::new)
                .subscribe(model -> {
                    activity.dismissLoading();
                    if (!model.status) {
                        ToastUtil2.show(context, "更新车源状态失败");
                        return;
                    }
                    // The list is searched again because a refresh or load-more may have replaced
                    // it while the request was running; if the record is gone the change is not
                    // shown.
                    List<CarManagerInfo> carManagerInfoList = refreshLayout.getList();
                    int index = carManagerInfoList.indexOf(info);
                    if (index < 0)
                        return;
                    CarManagerInfo item = carManagerInfoList.get(index);
                    // Every status string passed in is numeric, so "-1" parses to -1 and "4" to 4.
                    item.setStatus_type(Integer.parseInt(status));
                    carManagerInfoList.remove(index);
                    // On tab 0 a kept record moves to the top; on any other tab, and for a
                    // deletion on every tab, it leaves the list.
                    if (contType == 0 && !status.equals("-1")) {     //移到首位
                        carManagerInfoList.add(0, item);
                    }
                    // setData redraws the list from the edited one.
                    refreshLayout.setData(carManagerInfoList);
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil2.show(context, "更新车源状态失败");
                    activity.dismissLoading();
                });
    }

    /**
     * Tab indexes 0 to 4 become cont_type strings "1" to "5", so tab 2 sends "3".
     */
    private String contTypeOf(int type) {
        switch (type) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 2:
                return "3";
            case 3:
                return "4";
            case 4:
                return "5";
            // Out-of-range indexes fall back to the first tab's value.
            default:
                return "1";
        }
    }
}
