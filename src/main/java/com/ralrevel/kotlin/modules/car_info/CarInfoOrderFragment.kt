/*
 * Shows the user's car-info orders in a paged pull-to-refresh list and supports a delete mode in
 * which deletable orders can be checked or swiped to delete. initViews builds the adapter, whose
 * converter bindViewData wires each row; the refresh listener runs loadOrders(true) and the
 * load-more listener runs loadOrders(false). The page counter, deleteMode and selectedOrders are
 * shared by row binding, click handling and the selection methods, which the host calls. The host
 * activity, cast to DeleteCallBack in onAttach, is told when to show delete, check-all or reset
 * controls. An EventBus subscription, registered in onCreateView and unregistered in onDestroy,
 * reloads the list on UpdateOrderListEvent.
 */
package com.ralrevel.kotlin.modules.car_info

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfoOrder
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class CarInfoOrderFragment : MvpFragment() {
    override fun initData() {}

    private lateinit var deleteCallBack: DeleteCallBack
    /**
     * When true, deletable rows show a checkbox, swiping is disabled, and row clicks toggle
     * selection instead of opening details.
     */
    private var deleteMode = false//删除模式
    private val swipeHelper by lazy { SwipeItemManager() }//滑动帮助
    /**
     * Next page to request: reset to 1 on refresh and incremented after every successful response,
     * even one with an empty list.
     */
    private var page = 1
    /**
     * Set in initViews from the "type" argument, defaulting to "0"; it is sent as the status
     * filter and passed to the host's show and hide delete callbacks.
     */
    private lateinit var orderType: String
    /**
     * Checked orders in delete mode; cleared whenever the mode is toggled or the selection is
     * cleared, and membership relies on CarInfoOrder equality.
     */
    var selectedOrders = arrayListOf<CarInfoOrder>()

    /**
     * 条目点击处理：删除模式下切换选中，否则进入详情
     */
    inner class SelectOrDetailAction(
            private val canDelete: Boolean,
            private val order: CarInfoOrder,
            private val holder: Holder
    ) {
        fun handleItemClick() {
            if (deleteMode && canDelete) {
                if (!selectedOrders.contains(order)) {
                    selectedOrders.add(order)
                } else {
                    selectedOrders.remove(order)
                }
                val checkSelectNum = selectedOrders.size
                // Counts the deletable orders currently loaded; for example, with 3 deletable
                // orders and 3 selected, the host shows reset, otherwise check-all. This compares
                // only sizes, so it assumes the selection holds only deletable orders from this
                // list.
                val listCanDeleteSize = (requireView().findViewById<RefreshLayout>(R.id.refresh_layout).list as List<CarInfoOrder>).asSequence().filter { it.isCanDelete }.toList().size
                if (checkSelectNum == listCanDeleteSize) {
                    deleteCallBack.showReset()
                } else {
                    deleteCallBack.showCheckAll()
                }
                // Redraws all rows so each checkbox reflects the updated selection.
                requireView().findViewById<RefreshLayout>(R.id.refresh_layout).adapter.refresh()
            } else {
                // Outside delete mode, or for an order that cannot be deleted, this opens the
                // detail flow. The refresh callback reloads the whole list, while updateItem
                // patches status and refundMsg into this row's object and rebinds its buttons
                // through the captured holder.
                CarInfoOrderManager.fetchOrderDetail(
                        order, "历史订单列表", this@CarInfoOrderFragment,
                        action = arguments?.getInt("fromCode") ?: 0,
                        refresh = {
                            refreshList()
                        }, updateItem = {
                    order.status = it.status
                    order.refundMsg = it.refundMsg
                    CarInfoOrderManager.OrderViewBinder(mContext).bindOperateButtons(holder, order)
                })
            }
        }
    }


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity does not implement DeleteCallBack.
        this.deleteCallBack = activity as DeleteCallBack
    }

    override fun getLayoutId(): Int = R.layout.fragment_personal_info_query_order

    override fun initViews() {
        orderType = arguments?.getString("type") ?: "0"
        val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
        val adapter = ListViewAdapter<CarInfoOrder>(mContext)
                .setLayoutId(R.layout.item_car_info_order_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) }
        refreshLayout
                .setAdapter(adapter)
                .setRefreshListener { this@CarInfoOrderFragment.loadOrders(true) }
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener { this@CarInfoOrderFragment.loadOrders(false) }
        // A long press copies the pressed order's VIN, indexing the adapter data by position;
        // returning true consumes the event so no click follows.
        refreshLayout.listView.setOnItemLongClickListener { _, _, position, _ ->
            val clipboard2: ClipboardManager = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 将文本内容放到系统剪贴板里。
            val clipRefreshLayout = requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
            clipboard2.primaryClip = ClipData.newPlainText("text", (clipRefreshLayout.getAdapter().getData()[position] as CarInfoOrder).getVin())
            ToastUtil2.show(mContext, "VIN已复制")
            true
        }
    }

    /**
     * 订单条目数据绑定
     */
    fun bindViewData(holder: Holder, item: CarInfoOrder) {
        CarInfoOrderManager.OrderViewBinder(mContext).bindOrder(holder, item)

        CarInfoOrderManager.OrderViewBinder(mContext).bindOperateButtons(holder, item)
        val canDelete = item.isCanDelete
        val frame = holder.getView<RelativeLayout>(R.id.fl_select)
        val cbSelected = holder.getView<CheckBox>(R.id.cb_select)
        // The selection frame appears only for deletable orders in delete mode, and its checkbox
        // is re-derived from selectedOrders on every bind, so recycled rows stay correct.
        if (deleteMode && canDelete) {
            frame.showView()
            cbSelected.isChecked = selectedOrders.contains(item)
        } else {
            frame.goneView()
        }
        //条目点击处理
        val selectOrDetailAction = SelectOrDetailAction(canDelete, item,holder)
        //点击进详情
        holder.itemView.setOnClickListener {
            selectOrDetailAction.handleItemClick()
        }

        //订单右侧删除按钮
        val swipeLayout = holder.getView<SwipeLayout>(R.id.fl_swipe)
        // Registers the row with the shared swipe manager, which coordinates open swipe layouts
        // across rows.
        swipeHelper.bind((swipeLayout))
        // Swiping is allowed only outside delete mode and only for deletable orders.
        swipeLayout.setSwipeEnabled(!deleteMode && canDelete)//删除模式下或不可删除关闭滑动
        val cancelOrder = holder.getView<TextView>(R.id.tv_delete)
        cancelOrder.onClick {
            // Deletes this single order through the swipe button, independently of the
            // multi-selection.
            cancelOrder(item.orderId)
        }

        //订单点击操作按钮
        val llOperate = holder.getView<LinearLayout>(R.id.ll_operate)
        // The operation area opens details only when the row is not selectable; in delete mode,
        // clicks on deletable rows here do nothing, and selection happens through the row click.
        llOperate.onClick { if (!deleteMode || !canDelete) selectOrDetailAction.handleItemClick() }
    }

    /**
     * 加载订单列表，refresh为true时从第一页加载
     */
    fun loadOrders(refresh: Boolean) {
        if (refresh) {
            page = 1
        }

        // Requests one page of 20 orders, filtered by orderType, with a fixed business_type
        // parameter.
        HttpUtil.Builder("pro/v2/order/list").Params("page", page.toString()).Params("page_size","20").Params("status", orderType).Params("business_type", "27").Obget().applySchedulersWithLife(this)
                .map { s: String -> BaseModel(s) }
                .doOnNext { if (!it.status) requireView().findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError() }
                .filter { baseModel: BaseModel -> baseModel.trueStatus(mContext) }
                .subscribe({ result: BaseModel ->
                    val dataJson = result.data
                    // A missing "lists" field is treated as an empty array, so Gson yields an
                    // empty list instead of failing.
                    val jsonString = JsonUtils.getString2(dataJson, "lists") ?: "[]"
                    val type = object : TypeToken<List<CarInfoOrder>>() {}.type
                    val carInfoOrderList: List<CarInfoOrder> = Gson().fromJson(jsonString, type)
                    page++

                    val pullToRefreshAdapter: RefreshLayout = requireView().findViewById(R.id.refresh_layout)
                    // A refresh replaces the data and shows the delete entry only when orders
                    // exist, while load-more appends and leaves the delete entry unchanged.
                    if (refresh) {
                        pullToRefreshAdapter.setData(carInfoOrderList)
                        if (carInfoOrderList.isNotEmpty()) {
                            deleteCallBack.showDelete(orderType)
                        } else {
                            deleteCallBack.hideDelete(orderType)
                        }
                    } else {
                        pullToRefreshAdapter.addData(carInfoOrderList)
                    }
                }, { e: Throwable ->
                    e.printStackTrace()
                    requireView().findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
                    // After a failed refresh the delete entry is hidden; a failed load-more
                    // leaves it as it was.
                    if (refresh) deleteCallBack.hideDelete(orderType)
                })
    }

    override fun onStart() {
        super.onStart()
        // Reloads from the first page each time the fragment becomes visible.
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
    }

    private fun cancelOrder(orderId: String) {
        // After a successful delete, the host leaves deletion mode and the list reloads.
        CarInfoOrderManager.deleteOrder(orderId, this, f = {
            deleteCallBack.closeDeletion()
            requireView().findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
        })
    }

    /**
     * 全选可删除订单
     */
    fun selectAllDeletable() {
        val refreshLayout: RefreshLayout = requireView().findViewById(R.id.refresh_layout)
        // Adds only deletable orders not already selected, so repeated calls create no duplicates.
        selectedOrders.addAll((refreshLayout.list as List<CarInfoOrder>).asSequence().filter { it.isCanDelete && !selectedOrders.contains(it) }.toList())
        refreshLayout.adapter.refresh()
    }

    /**
     * 取消选择
     */
    fun clearSelection() {
        selectedOrders.clear()
        requireView().findViewById<RefreshLayout>(R.id.refresh_layout).adapter.refresh()
    }

    fun refreshList() {
        val refreshLayout: RefreshLayout = requireView().findViewById(R.id.refresh_layout)
        // Re-enables pull-to-refresh first, since delete mode disables it.
        refreshLayout.setRefreshEnabled(true)
        refreshLayout.refresh()
    }

    /**
     * 切换删除模式
     * @param mode
     */
    fun toggleDeleteMode(mode: Boolean) {
        deleteMode = mode
        val refreshLayout = requireView().findViewById<RefreshLayout>(R.id.refresh_layout)
        // Paging is frozen in delete mode so the list under the selection cannot change.
        refreshLayout.setRefreshEnabled(!mode)
        refreshLayout.setLoadMoreEnabled(!mode)
        // Any mode change discards the previous selection.
        selectedOrders.clear()
        refreshLayout.adapter.refresh()
    }

    /**
     * 判断列表是否为空
     * @return Boolean true:无数据  false:有数据
     */
    fun isListEmpty(): Boolean {
        return requireView().findViewById<RefreshLayout>(R.id.refresh_layout).list.isEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        // Uses the nullable view, so an event that arrives while the fragment has no view does
        // nothing.
        view?.findViewById<RefreshLayout>(R.id.refresh_layout)?.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // onCreateView can run again for the same instance, for example after returning from the
        // back stack, so registering twice is avoided.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only in onDestroy, so events still refresh the list between onDestroyView
        // and onDestroy while no view exists.
        EventBus.getDefault().unregister(this)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
