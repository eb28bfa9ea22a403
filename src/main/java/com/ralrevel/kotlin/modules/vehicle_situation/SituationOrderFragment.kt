/*
 * Shows a paged list of vehicle situation orders filtered by a status string from the fragment
 * arguments, with swipe-to-delete and a multi-select delete mode controlled by the host activity.
 * The refresh and load-more listeners call loadData, which replaces or appends rows in
 * refresh_layout. Each row is bound through VehicleSituationManager.SituationItemBinder, and a tap
 * either toggles the row in selectedItems or loads its order details. The activity, cast to
 * DeleteCallBack in onAttach, is told when to show or hide its delete, check-all and reset
 * controls, and it drives selection through the public methods. EventBus events from elsewhere
 * trigger a refresh.
 */
package com.ralrevel.kotlin.modules.vehicle_situation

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
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.VehicleSituation
import com.ralrevel.price.event.RefreshJobLogListEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_vehicle_situation_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class SituationOrderFragment : MvpFragment() {
    override fun initData() {}


    /**
     * One SwipeItemManager is shared by all rows and created on first use; every row's SwipeLayout
     * is passed to it in bindViewData.
     */
    val swipeHelper: com.daimajia.swipe.SwipeItemManager by lazy {
        com.daimajia.swipe.SwipeItemManager()
    }

    /**
     * Read from the "type" argument in initView and sent as the "status" request parameter; it
     * also tells the callback which list the delete control belongs to.
     */
    lateinit var type: String

    /**
     * Next page to request: a refresh resets it to 1, and each successful response increments it,
     * so after a refresh the next load-more asks for page 2.
     */
    var page = 1
    var pageSize = 20

    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement
     * DeleteCallBack throws ClassCastException there.
     */
    lateinit var callBack: DeleteCallBack

    /**
     * While true, deletable rows show a checkbox, swiping is off, and taps change the selection
     * instead of opening the order.
     */
    var selectMode = false

    /**
     * Sent as the "vin" filter on every request; nothing in this class changes it from empty.
     */
    var vin = ""
    /**
     * contains and remove rely on VehicleSituation equality to match rebound rows.
     */
    var selectedItems = arrayListOf<VehicleSituation>()

    override fun initView() {

        // Throws if the fragment was created without arguments.
        type = arguments!!.getString("type")

        refresh_layout.setAdapter(ListViewAdapter<VehicleSituation>(mContext)
                .setLayoutId(R.layout.item_vehicle_situation_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) })
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadData(true)
                    }
                })
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadData(false)
                    }
                })

        // A long press copies the row's VIN to the clipboard. Returning true consumes the event,
        // so no click follows it.
        refresh_layout.listView.setOnItemLongClickListener { _, _, position, _ ->
            val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            var bean = refresh_layout.adapter.data[position] as VehicleSituation
            cmb.primaryClip = ClipData.newPlainText("text", bean.vin)

            ToastUtil2.showToast(mContext,"VIN已复制")
            true
        }

    }

    /**
     * Runs for every row the adapter binds, so listeners on recycled views are replaced each time.
     */
    fun bindViewData(holder: Holder, item: VehicleSituation) {
        VehicleSituationManager.SituationItemBinder(this@SituationOrderFragment, mContext, 1).bindItemText(holder, item)

        VehicleSituationManager.SituationItemBinder(this@SituationOrderFragment, mContext, 1).bindOperateArea(holder, item)
        val view = holder.getView<RelativeLayout>(R.id.rl_select)
        val imageView = holder.getView<CheckBox>(R.id.cb_select)
        if (selectMode && item.canDel()) {
            view.showView()
            imageView.isChecked = selectedItems.contains(item)
        } else {
            view.goneView()
        }
        val swipeView = holder.getView<SwipeLayout>(R.id.slide)
        // Only deletable rows outside select mode can be swiped open to reveal the delete action.
        swipeView.isSwipeEnabled = item.canDel() && !selectMode
        //侧滑
        swipeHelper.bind(swipeView)


        holder.getView<TextView>(R.id.tv_delete).onClick {
            swipeView.close()
            confirmDelete(item.orderId)
        }

        // Local function that captures this row's item and holder, shared by both click targets
        // below.
        fun toggleItemSelection() {
            if (selectMode && item.canDel()) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item)
                } else {
                    selectedItems.remove(item)
                }
                // The toggle shows reset once the selection count equals the number of loaded
                // deletable rows; otherwise it shows check-all.
                val selectedCount = selectedItems.size
                val totalCount = (refresh_layout.list as List<VehicleSituation>).count { it.canDel() }
                // For example, with three deletable rows loaded, selecting the third makes 3 == 3,
                // so reset is shown; deselecting one shows check-all again.
                if (selectedCount == totalCount) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                // Redraws the rows so every checkbox matches selectedItems.
                refresh_layout.adapter.refresh()
            } else {
                // The first lambda reloads the whole list. The second copies status, colours and
                // refund message from the fetched order into this item and rebinds only its
                // operate area.
                VehicleSituationManager.loadOrderInfo(item,
                        "历史订单列表", this@SituationOrderFragment, {
                    refresh_layout.refresh()
                }, {
                    item.status = it.status
                    item.solidColor = it.solidColor
                    item.strokeColor = it.strokeColor
                    item.refundMsg = it.refundMsg
                    VehicleSituationManager.SituationItemBinder(
                            this@SituationOrderFragment, mContext, 1).bindOperateArea(holder, item)
                })
            }
        }

        holder.itemView.setOnClickListener { toggleItemSelection() }
        holder.getView<LinearLayout>(R.id.ll_operate).setOnClickListener { toggleItemSelection() }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vehicle_situation_order
    }

    /**
     * A refresh starts again at page 1. Status is checked before the success handler runs: a false
     * status reports a request error, and the filter then drops any response for which trueStatus
     * fails.
     */
    fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        HttpUtil.Builder("pro/v1/comp-vehicle/order-list")
                .Params("page", page.toString())
                .Params("page_size", pageSize.toString())
                .Params("vin", vin)
                .Params("status", type).Obget().applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .doOnNext { if (!it.status) refresh_layout.onRequestError() }
                .filter { it -> it.trueStatus(mContext) }
                .subscribe({
                    // A missing "lists" field falls back to "[]", so the page parses to an empty
                    // list.
                    val list = JsonUtils.getString2(it.data, "lists")
                            ?: "[]"
                    val gson = Gson()
                    val types = object : TypeToken<List<VehicleSituation>>() {}.type
                    // The Type given to Gson is the raw type when TypeUtils reports the token as
                    // raw-parameterized, and otherwise TypeUtils.getRawClass of it.
                    var ph = if (types is ParameterizedType && TypeUtils.isRawParameterized(types)) {
                        types.rawType
                    } else {
                        TypeUtils.getRawClass(types)
                    }
                    val results = gson.fromJson<List<VehicleSituation>>(list, ph)
                    // The optional "query_time_msg" text is shown above the list only when it is
                    // not blank.
                    val tip = JsonUtils.getString2(it.data, "query_time_msg")
                    if (tip.isNullOrBlank()) {
                        tv_desc.goneView()
                    } else {
                        tv_desc.showView()
                        tv_desc.text = tip
                    }
                    page++
                    if (isRefresh) {
                        refresh_layout.setData(results)
                        // Only a refresh decides the delete control: it is shown if any row on the
                        // first page is deletable, and load-more pages leave it unchanged.
                        val hasNext = results.any {
                            it.canDel()
                        }
                        if (hasNext) {
                            callBack.showDelete(type)
                        } else {
                            callBack.hideDelete(type)
                        }
                    } else {
                        refresh_layout.addData(results)
                    }

                }, {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    // After a failed refresh, the delete control is hidden whether or not earlier
                    // rows were deletable.
                    if (isRefresh) callBack.hideDelete(type)
                })
    }

    override fun lazyLoad() {
        super.lazyLoad()
        refresh_layout.refresh()
    }

    override fun onResume() {
        super.onResume()
        // The first load is left to lazyLoad; on resume, the list refreshes only if it is visible
        // and has already loaded.
        if (userVisibleHint && dataLoaded) {
            refresh_layout.refresh()
        }
    }

    /**
     * After a successful delete, the host leaves deletion mode and the list reloads from page 1.
     */
    private fun confirmDelete(orderId: String) = VehicleSituationManager.deleteOrders(orderId, this, {
        callBack.closeDeletion()
        refresh_layout.refresh()
    })


    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callBack = activity as DeleteCallBack
    }

    fun selectAllDeletable() {
        selectedItems.clear()
        // Only rows already loaded are selected; deletable orders on pages not yet fetched are not
        // included.
        selectedItems.addAll((refresh_layout.list as List<VehicleSituation>).filter { it.canDel() })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun reloadList() {
        // Re-enables pull-to-refresh that toggleSelectMode(true) turned off; the load-more setting
        // is left as it was.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    fun toggleSelectMode(mode: Boolean) {
        selectMode = mode
        // Refresh and load-more are disabled during selection so the list does not change under
        // it. The selection is cleared both on entering and on leaving the mode.
        refresh_layout.setRefreshEnabled(!selectMode)
        refresh_layout.setLoadMoreEnabled(!selectMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    /**
     * Order changes posted elsewhere reload this list on the main thread.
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
        // The guard matters because the view can be created again for the same instance while
        // unregistering happens only in onDestroy, and registering an already registered
        // subscriber makes EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
