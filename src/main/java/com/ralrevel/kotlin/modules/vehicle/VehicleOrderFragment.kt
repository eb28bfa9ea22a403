/*
 * Shows a paged, pull-to-refresh list of vehicle orders filtered by a status string from the
 * fragment arguments. Users can copy a VIN with a long press, delete one order by swiping, or
 * select deletable orders in a batch mode that the host activity turns on. A refresh calls
 * loadData(true), which requests page 1 and replaces the rows; load-more calls loadData(false),
 * which appends the next page. The rows and the host's delete controls stay in step through page,
 * selectMode, selectedOrders and DeleteCallBack calls. EventBus registration in onCreateView and
 * unregistration in onDestroy let an UpdateOrderListEvent trigger a reload.
 */
package com.ralrevel.kotlin.modules.vehicle

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.normalizeType
import com.ralrevel.kotlin.util.type.shouldUseRawType
import com.ralrevel.price.R
import com.ralrevel.price.data.CarHisOrderInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_vehicle_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1
import rx.functions.Func1

class VehicleOrderFragment : MvpFragment() {

    /**
     * Sent as the "status" request parameter and handed back to the host in showDelete/hideDelete;
     * it is assigned in initData, so reading it earlier throws.
     */
    lateinit var type: String
    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement
     * DeleteCallBack fails there with a ClassCastException.
     */
    lateinit var callBack: DeleteCallBack
    var query: String = ""
    /**
     * One manager shared by every row, so all bound swipe layouts are tracked together.
     */
    val swipeManager = SwipeItemManager()
    /**
     * Next page to request: a refresh resets it to 1, and each successful response adds one, so
     * after a refresh the next load-more asks for page 2.
     */
    var page = 1
    var pageSize = 20

    // 选中
    var selectedOrders = arrayListOf<CarHisOrderInfo>()

    // 处于批量删除状态
    var selectMode = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_vehicle_order
    }

    override fun initData() {
        // The !! throws if the fragment was created without arguments.
        this.type = arguments!!.getString("type")

        val adapter = ListViewAdapter<CarHisOrderInfo>(mContext)
                .setLayoutId(R.layout.item_vehicle_order_list)

        // The converter casts each row holder and delegates to bindViewData; refresh reloads page
        // 1 and load-more appends the next page.
        refresh_layout.setAdapter(adapter.setConverter(ItemConverter<CarHisOrderInfo> { h, item -> bindViewData(h as Holder, item) }))
                .setRefreshListener(OnRefreshListener(fun(): Unit { loadData(true) }))
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener(OnLoadMoreListener(fun(): Unit { this.loadData(false) }))

        refresh_layout.getListView().setDividerHeight(requireActivity().dip(1.0f))
        refresh_layout.getListView().setDivider(this.getResources().getDrawable(R.drawable.divider_linearlayout))

        // 长按条目时处理vin
        refresh_layout.getListView().setOnItemLongClickListener(object: AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                // The position indexes the adapter's data directly to find the long-pressed order.
                val order = refresh_layout.getAdapter().getData().get(position) as CarHisOrderInfo
                val vin = order.vin
                VehicleOrderHelper.copyVin(vin, this@VehicleOrderFragment)
                // Returning true consumes the long press so it is not also handled as a click.
                return true
            }
        })
    }

    // 绑定列表中的视图
    fun bindViewData(holder: Holder, item: CarHisOrderInfo) {
        // Read once per bind; it gates the checkbox, click toggling and swipe-to-delete for this
        // row.
        val canDelete = item.isCanDelete()

        VehicleOrderHelper.OrderItemBinder(this@VehicleOrderFragment, mContext).bindBasicInfo(holder, item)
        VehicleOrderHelper.OrderItemBinder(this@VehicleOrderFragment, mContext).bindOperations(holder, item)

        // 选择区域
        val ll_select = holder.getView<RelativeLayout>(R.id.rl_edit_view)
        val cb_select = holder.getView<CheckBox>(R.id.cb_select)
        // The checkbox shows only in select mode for deletable orders; its checked state comes
        // from membership in selectedOrders, so an adapter refresh redraws every row's selection.
        if (this.selectMode && canDelete) {
            // 部分订单无法删除
            ll_select.showView()
            cb_select.isChecked = this.selectedOrders.contains(item)
        } else {
            ll_select.goneView()
        }

        // A local function capturing holder and item, so a tap on the row and a tap on the operate
        // area behave the same.
        fun handleClick() {
            if (this.selectMode && canDelete) {
                // Toggles membership; contains and remove depend on how CarHisOrderInfo defines
                // equality.
                if (!this.selectedOrders.contains(item)) {
                    this.selectedOrders.add(item)
                } else {
                    this.selectedOrders.remove(item)
                }

                // 通知activity按钮状态
                val selectCount = this.selectedOrders.size
                // 所有可删除订单
                val orderCount = (refresh_layout.getList() as ArrayList<CarHisOrderInfo>).filter { it.isCanDelete }
                // Compares the selection with every deletable order in the list: with 5 deletable
                // and 5 selected the host shows reset, with 4 selected it shows check-all.
                if (selectCount == orderCount.size) {
                    this.callBack.showReset()
                } else {
                    this.callBack.showCheckAll()
                }
                refresh_layout.getAdapter().refresh()
            } else {
                // Outside select mode, or for an undeletable order, queries the order. The first
                // callback reloads the whole list; the second updates status and refund message in
                // place and rebinds only this row's operations.
                VehicleOrderHelper.queryOrderInfo(item.order_id, this, {
                    // 刷新列表
                    this.loadData(true)
                }, { info ->
                    // 获取结果后更新订单信息
                    item.status = info.status
                    item.refund_msg = info.refund_msg
                    VehicleOrderHelper.OrderItemBinder(this@VehicleOrderFragment, mContext).bindOperations(holder, item)
                })
            }
        }

        // 点击条目或操作区域
        holder.itemView.setOnClickListener { handleClick() }
        holder.getView<LinearLayout>(R.id.ll_operate).onClick { handleClick() }

        // 滑动区域
        val swipe_layout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        // Swiping is off during batch mode, so swipe deletion and batch selection are never active
        // at the same time.
        swipe_layout.setSwipeEnabled(canDelete && !this.selectMode)
        this.swipeManager.bind(swipe_layout)
        // 删除按钮
        holder.getView<TextView>(R.id.tv_delete).onClick {
            this@VehicleOrderFragment.deleteOrder(item.getOrder_id().toString())
        }
    }

    override fun onStart() {
        super.onStart()
        // Each time the fragment starts, the list reloads from page 1.
        refresh_layout.refresh()
    }

    private fun deleteOrder(orderId: String) {
        // On success the host closes its deletion UI and the list reloads from page 1.
        VehicleOrderHelper.deleteOrder(orderId, this, {
            this.callBack.closeDeletion()
            this.loadData(true)
        })
    }

    fun loadData(isRefresh: Boolean) {
        if (isRefresh) { page = 1 }
        val map = HttpUtil.Builder("pro/v1/estimate/vh-order")
                .Params("page", page.toString())
                .Params("page_size", pageSize.toString())
                .Params("status", type)
                .Obget()
        // BaseModelMapper wraps the raw response string in a BaseModel; when its status is false,
        // the error is shown and the rows already loaded stay as they were.
        map.applySchedulersWithLife(this).map(BaseModelMapper).subscribe(Action1<BaseModel> {
            if (!it.status) {
                refresh_layout.onRequestError()
                showError(it.msg)
                return@Action1
            }
            // A missing "lists" field falls back to an empty JSON array, so parsing yields an
            // empty list.
            val arrStr = JsonUtils.getString2(it.data, "lists") ?: "[]"
            val listType = object : TypeToken<List<CarHisOrderInfo>>() {}.type
            val resolvedType = if (listType is ParameterizedType && shouldUseRawType(listType)) listType.rawType else normalizeType(listType)
            val list: List<CarHisOrderInfo> = Gson().fromJson(arrStr, resolvedType)
            // 查询时间提示
            val keywordResult = JsonUtils.getString2(it.data, "query_time_msg")
            // The hint line is hidden when the message is null or blank.
            if (keywordResult.isNullOrBlank()) {
                tv_desc.goneView()
            } else {
                tv_desc.showView()
                tv_desc.setText(keywordResult)
            }
            // Incremented even when the page came back empty.
            ++page
            if (isRefresh) {
                refresh_layout.setData(list)
                // The host shows its delete control only when the first page has rows.
                if (list.isNotEmpty()) {
                    this.callBack.showDelete(type)
                } else {
                    this.callBack.hideDelete(type)
                }
            } else {
                refresh_layout.addData(list)
            }
            // An empty page turns off further load-more.
            refresh_layout.updateHasMore(list.size > 0)
        }, Action1<Throwable> {
            it.printStackTrace()
            refresh_layout.onRequestError()
            HttpUtil.showError(mContext)
            // Only a failed refresh hides the host's delete control; a failed load-more leaves it
            // unchanged.
            if (isRefresh) this.callBack.hideDelete(type)
        })
    }

    /**
     * Stateless singleton used as the map step turning response text into a BaseModel.
     */
    private object BaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel = BaseModel(t)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callBack = activity as DeleteCallBack
    }

    /**
     * Replaces any earlier selection with every deletable order in the list and redraws the rows;
     * it only selects and does not delete anything.
     */
    fun deleteAllSelectable() {
        // 选择所有可选订单
        val orders = refresh_layout.getList() as List<CarHisOrderInfo>
        this.selectedOrders.clear()
        this.selectedOrders.addAll(orders.filter{ it.isCanDelete })
        refresh_layout.getAdapter().refresh()
    }

    fun clearSelection() {
        this.selectedOrders.clear()
        refresh_layout.getAdapter().refresh()
    }

    /**
     * Refresh is turned back on first because select mode may have turned it off, then page 1 is
     * reloaded and the list scrolls to its first row.
     */
    fun refreshAndScrollTop() {
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
        refresh_layout.getListView().smoothScrollToPosition(0)
    }

    /**
     * Entering select mode turns off refresh and load-more, and leaving it turns them back on;
     * either way the selection is cleared and the rows are redrawn.
     */
    fun updateSelectMode(selectMode: Boolean) {
        this.selectMode = selectMode
        refresh_layout.setRefreshEnabled(!this.selectMode)
        refresh_layout.setLoadMoreEnabled(!this.selectMode)
        this.selectedOrders.clear()
        refresh_layout.getAdapter().refresh()
    }

    fun isListEmpty(): Boolean = refresh_layout.getList().isEmpty()


    /**
     * Delivered on the main thread, so refresh_layout is touched on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check avoids registering twice when the view is created again for the same fragment
        // instance, since EventBus rejects a second registration.
        if (!EventBus.getDefault().isRegistered(this)) { EventBus.getDefault().register(this) }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView so that a destroyed fragment no longer gets
        // events.
        EventBus.getDefault().unregister(this)
    }
}
