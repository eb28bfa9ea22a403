/*
 * Shows a paged list of insurance orders for one status and lets the host activity drive a
 * multi-select delete mode through DeleteCallBack. The refresh and load-more listeners call
 * loadOrders, which posts the page number, status and VIN filter, then either replaces or appends
 * the rows. It also tells the host whether to show the delete entry. bindViewData wires each row
 * so that a click either toggles the row in selectedItems or fetches the order info. The host must
 * implement DeleteCallBack, because onAttach casts it and row clicks and loads call it.
 */
package com.ralrevel.kotlin.modules.insurance

import android.app.Activity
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
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.InsuranceInfo
import com.ralrevel.price.event.RefreshJobLogListEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.event.VinQueryEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.JsonUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_insurance_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

//出险查询列表界面
class InsuranceOrderFragment : MvpFragment() {
    override fun initData() {}

    //订单状态, 作为列表请求的 status 参数
    lateinit var type: String


    //由宿主Activity实现的回调
    lateinit var callBack: DeleteCallBack

    //多选模式
    private var selectMode: Boolean = false

    //查询订单详情时传入的类型
    var flowType = 1

    //车架号模糊搜索
    var vinLike = ""

    /**
     * One manager is shared by all rows, and bindViewData registers each row's SwipeLayout with
     * it.
     */
    val swipeManager = SwipeItemManager()

    override fun getLayoutId(): Int = R.layout.fragment_insurance_order



    override fun initView() {
        // The "type" argument is required: a missing arguments bundle throws here, and type is
        // sent as the status of every list request.
        type = arguments!!.getString("type")
        refresh_layout.apply {
            setAdapter(ListViewAdapter<InsuranceInfo>(mContext)
                    .setLayoutId(R.layout.item_insurance_order_list)
                    .setConverter { h, item -> bindViewData(h as Holder, item) })
                    .setRefreshListener(object : OnRefreshListener {
                        override fun onRefresh() {
                            loadOrders(true)
                        }
                    })
                    .setEmptyTitle("暂无订单记录")
                    .setEmptyImage(R.drawable.ic_no_make_price_order)
                    .setLoadMoreListener(object : OnLoadMoreListener {
                        override fun LoadMore() {
                            loadOrders(false)
                        }
                    })
        }
        // A long press copies the VIN of the row at index i, taken directly from the adapter data.
        refresh_layout.listView.setOnItemLongClickListener { _, _, i, _ ->
            val vin = (refresh_layout.adapter.data[i] as InsuranceInfo).vin
            InsuranceQueryHelper.copyVin(vin, this)
            true
        }

    }

    /**
     * Runs on every bind, so all visual state (overlay, checkbox, swipe) is recomputed from
     * selectMode and selectedItems rather than kept in the recycled view.
     */
    fun bindViewData(holder: Holder, item: InsuranceInfo) {
        // A new helper instance is created for each bind call.
        InsuranceQueryHelper.OrderListAdapter(mContext, 1).bindBasicInfo(holder, item)
        //绑定已确认已取消的操作
        InsuranceQueryHelper.OrderListAdapter(mContext, 1).bindOperate(holder, item)
        val canDelete = item.isCanDelete
        val rl_bg_selected = holder.getView<RelativeLayout>(R.id.rl_bg_selected)
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        // The overlay shows only for deletable rows in select mode, and its checkbox reflects
        // membership in selectedItems.
        if (selectMode && canDelete) {
            showView(rl_bg_selected)
            cbSelect.isChecked = selectedItems.contains(item)
        } else goneView(rl_bg_selected)
        // Shared by the row click and by the operate area's fallback, so both behave the same.
        val selectAction = {
            if (isSelectMode() && canDelete) {
                // Membership is toggled by contains/remove, which rely on InsuranceInfo equality.
                if (!selectedItems.contains(item)) selectedItems.add(item)
                else selectedItems.remove(item)

                // For example, with 3 deletable rows loaded, selecting the third gives 3 == 3 and
                // the host shows reset; deselecting one gives 2 and it shows check-all.
                val selectedSize = selectedItems.size

                //更改全选按钮显示
                if (selectedSize == (refresh_layout.list as ArrayList<InsuranceInfo>).filter { it.isCanDelete }.size) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                //每次点击刷新
                refresh_layout.adapter.refresh()
            } else {
                // Outside select mode, or for non-deletable rows, the order info is fetched. The
                // first lambda reloads page one, and the trailing one copies status and refundMsg
                // onto the item and rebinds only the operate area.
                InsuranceQueryHelper.fetchOrderInfo(item, this, flowType, "历史订单列表", {
                    loadOrders(true)
                }) {
                    item.apply {
                        status = it.status
                        refundMsg = it.refundMsg
                    }
                    InsuranceQueryHelper.OrderListAdapter(mContext, 1).bindOperate(holder, item)
                }
            }
        }
        holder.itemView.setOnClickListener { selectAction.invoke() }
        val swipe = holder.getView<SwipeLayout>(R.id.swipe)
        //多选模式下或不可删除时禁止滑动
        swipe.setSwipeEnabled(canDelete && !selectMode)
        // Swiping is disabled for rows that are not deletable and for every row while selecting.
        swipeManager.bind(swipe)
        val delete = holder.getView<TextView>(R.id.tv_delete)
        delete.onClick {
            deleteOrder(item.order_id.toString())
        }
        val llOperate = holder.getView<LinearLayout>(R.id.ll_operate)
        // Statuses 3, 5 and 6 open the maintenance page with empty strings for null fields, and
        // other statuses fall back to selectAction. In select mode a deletable row's operate area
        // does nothing.
        llOperate.onClick {
            //非多选模式或不可删除的订单
            if (!isSelectMode() || !canDelete) when (item.status) {
                3, 5, 6 -> {
                    EventTracker(mContext)
                            .putParam("来源", "出险订单列表页-查询维保")
                            .onEvent("进入维保")
                    InsuranceQueryHelper.openMaintenancePage(mContext, VinQueryEvent(item.vin.orEmpty(), item.engine_no.orEmpty(), item.car_no.orEmpty(), item.registerPic.orEmpty()))
                }
                else -> selectAction.invoke()
            }
        }
    }

    //删除订单后关闭删除模式并刷新列表
    private fun deleteOrder(order_id: String) {
        // On success the host leaves deletion mode and the list restarts from page one.
        InsuranceQueryHelper.deleteOrder(order_id, this) {
            callBack.closeDeletion()
            loadOrders(true)
        }
    }

    //pageIndex
    var pageIndex = 1
    /**
     * For example, a refresh sets pageIndex to 1 and requests page 1, and success makes it 2; the
     * next load-more requests page 2 and leaves 3. A failed request leaves pageIndex unchanged, so
     * a retry asks for the same page.
     */
    fun loadOrders(isRefresh: Boolean) {
        if (isRefresh) pageIndex = 1
        HttpUtil.Builder("/api/inception/order_authorized/get_insurance_order_list")
                .Params("page", pageIndex.toString())
                .Params("status", type)
                .Params("new_report", "1")
                .Params("vin_like", vinLike)
                .Obpost<String>()
                .applySchedulersWithLife(this)
                .subscribe({ s ->
                    val list = JsonUtil.fromJson(s, object : TypeToken<List<InsuranceInfo>>() {}) as List<InsuranceInfo>
                    // This increments even when the page comes back empty.
                    pageIndex += 1
                    if (isRefresh) {
                        // Only a refresh decides the delete entry, showing it when page one has
                        // rows and hiding it when empty.
                        refresh_layout.setData(list)
                        //展示删除入口
                        if (list!!.isNotEmpty()) callBack.showDelete(type)
                        else callBack.hideDelete(type)
                    } else {
                        refresh_layout.addData(list)
                    }
                    // An empty page ends load-more.
                    refresh_layout.updateHasMore(list.size > 0)
                }) { e: Throwable ->
                    e.printStackTrace()
                    // The safe call skips the layout when it resolves to null.
                    refresh_layout?.onRequestError()
                    HttpUtil.showError(mContext)
                    // A failed refresh also hides the delete entry for this status.
                    if (isRefresh) callBack.hideDelete(type)
                }
    }

    override fun lazyLoad() {
        super.lazyLoad()
        // The first load goes through the layout's refresh, which uses the same listener as
        // pull-to-refresh.
        refresh_layout.refresh()
    }

    //可见且已初始化时刷新列表
    override fun onResume() {
        super.onResume()
        // The reload runs only when both flags are true; otherwise resume leaves the list
        // untouched.
        if (userVisibleHint && dataLoaded) refresh_layout.refresh()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity does not implement DeleteCallBack.
        callBack = activity as DeleteCallBack
    }

    //选中可删除的订单
    fun selectAllDeletable() {
        // The filter skips rows already selected, so repeated calls add no duplicates.
        selectedItems.addAll((refresh_layout.list as List<InsuranceInfo>).filter {
            it.isCanDelete && !selectedItems.contains(it)
        })
        refresh_layout.adapter.refresh()
    }

    //清空选中项并刷新列表
    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    //刷新到第一条
    fun refreshAndScrollToTop() {
        if (refresh_layout.isNull()) return
        // Pull-to-refresh is re-enabled first, since switchSelectMode turns it off while
        // selecting.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
        refresh_layout.listView.smoothScrollToPosition(0)
    }

    //选中订单
    var selectedItems = arrayListOf<InsuranceInfo>()

    //设置多选模式
    fun setSelectMode(boolean: Boolean) {
        // This only flips the flag; unlike switchSelectMode it leaves refresh, load-more and the
        // selection untouched and does not redraw.
        selectMode = boolean
    }

    fun isSelectMode(): Boolean = selectMode

    //切换多选模式
    fun switchSelectMode(b: Boolean) {
        if (refresh_layout.isNull()) return
        selectMode = b
        // While selecting, refresh and load-more are off, so the loaded rows cannot change under
        // the selection.
        refresh_layout.setRefreshEnabled(!selectMode)
        refresh_layout.setLoadMoreEnabled(!selectMode)

        //切换模式后选中重置
        selectedItems.clear()
        //更新列表中数据显示
        refresh_layout.adapter.refresh()
    }

    //返回当前listview是否为空
    fun isListEmpty() = refresh_layout.list.isEmpty()

    /**
     * Either bus event reloads the list on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRefresh(event: RefreshJobLogListEvent) {
        refresh_layout.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check avoids registering twice, because onCreateView can run again for the same
        // fragment instance; unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
