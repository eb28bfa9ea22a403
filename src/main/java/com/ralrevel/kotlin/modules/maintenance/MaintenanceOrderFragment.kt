/*
 * Shows a paged list of maintenance query orders for the status passed in the "type" argument, and
 * lets the host activity drive a multi-select delete mode. initView wires the list adapter to
 * bindViewData, and its refresh and load-more listeners to load. load posts page, status and
 * vin_like, parses "lists" into MaintenanceOrderInfo, then replaces or appends rows and tells
 * callBack whether to show the delete control. The state shared between the row handlers and the
 * host-called methods is isDelete, mSelectList and page. onAttach must run before any callBack
 * use, and EventBus stays registered from onCreateView until onDestroy.
 */
package com.ralrevel.kotlin.modules.maintenance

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
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.MaintenanceOrderInfo
import com.ralrevel.price.event.RefreshJobLogListEvent
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.JsonHelper
import kotlinx.android.synthetic.main.fragment_maintenance_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType

/**
 * Covers the unchecked casts of refresh_layout.list to typed order lists.
 */
@Suppress("UNCHECKED_CAST")
class MaintenanceOrderFragment : MvpFragment() {
    override fun initData() {}

    /**
     * Sent as the "status" parameter and passed back to callBack so the host knows which list
     * changed.
     */
    private lateinit var type: String
    var isDelete = false  // 是否在编辑模式
    /**
     * Fixed at 1 and only forwarded to MaintenanceOrderActions calls.
     */
    private var requestType = 1
    /**
     * Sent unchanged as "vin_like" on every request; callers set it before triggering a refresh.
     */
    var vinLike = ""
    /**
     * Next page to request: a refresh resets it to 1 and each accepted response increments it, so
     * after a refresh the next load-more asks for page 2.
     */
    var page = 1
    val swipeManager = SwipeItemManager()
    /**
     * Orders picked in delete mode; contains and remove rely on MaintenanceOrderInfo equality, and
     * every mode switch clears it.
     */
    var mSelectList = ArrayList<MaintenanceOrderInfo>()
    lateinit var callBack: DeleteCallBack

    override fun getLayoutId(): Int = R.layout.fragment_maintenance_order

    override fun initView() {
        // Throws if the fragment was created without arguments.
        type = arguments!!.getString("type")
        refresh_layout.setAdapter(
            ListViewAdapter<MaintenanceOrderInfo>(mContext)
                .setLayoutId(R.layout.item_maintenance_order_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) }
        )
            .setRefreshListener { load(isRefresh = true) }
            .setEmptyTitle("暂无订单记录")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener { this.load(false) }
        // Long press copies the order; returning true consumes the press, and the safe cast skips
        // rows that are not orders.
        refresh_layout.listView.setOnItemLongClickListener { _, _, position, _ ->
            val bean = refresh_layout.adapter.data[position] as? MaintenanceOrderInfo
            bean?.let { MaintenanceOrderActions.copyToClipboard(it, this) }
            return@setOnItemLongClickListener true
        }
    }


    /**
     * 绑定订单列表项数据
     */
    fun bindViewData(helper: Holder, bean: MaintenanceOrderInfo) {

        MaintenanceOrderActions.OrderItemViewHolder(this, mContext, 1).bindItem(helper, bean)
        MaintenanceOrderActions.OrderItemViewHolder(this, mContext, 1).bindOperateButtons(helper, bean)
        // 编辑模式下的选择逻辑
        val canDelete = bean.isCanDelete
        val layoutCheck = helper.getView<RelativeLayout>(R.id.rl_check)
        val cbCheckBox = helper.getView<CheckBox>(R.id.cb_select)

        // Rows are recycled, so the checkbox state is restored from mSelectList on every bind
        // instead of being kept in the view.
        if (isDelete && canDelete) {
            layoutCheck.showView()
            cbCheckBox.isChecked = mSelectList.contains(bean)
        } else {
            layoutCheck.goneView()
        }

        // Shared by the row and by the operate area: in delete mode it toggles the selection,
        // otherwise it refreshes the order and reloads page 1 when done.
        val onItemClick: () -> Unit = {
            if (isDelete && canDelete) {
                if (!mSelectList.contains(bean)) {
                    mSelectList.add(bean)
                } else {
                    mSelectList.remove(bean)
                }
                val selectedCount = mSelectList.size
                // Counts only loaded rows, e.g. 3 deletable of 5 loaded with all 3 selected shows
                // reset, and 2 selected shows check-all.
                val totalDeletable = (refresh_layout.list as ArrayList<MaintenanceOrderInfo>).filter { it.isCanDelete }.size
                if (selectedCount == totalDeletable) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                // Rebinding every row makes checkboxes match mSelectList after the toggle.
                refresh_layout.adapter.refresh()
            } else {
                MaintenanceOrderActions.refreshOrderInfo(bean, this, requestType, "历史订单列表") { load(true) }
            }
        }
        helper.itemView.setOnClickListener { onItemClick() }

        val swipe = helper.getView<SwipeLayout>(R.id.swipe_layout)
        // Swipe-to-delete is offered only for deletable orders and only outside delete mode, so
        // the two delete paths never overlap.
        swipe.isSwipeEnabled = canDelete && !isDelete
        swipeManager.bind(swipe)
        val ivDelete = helper.getView<TextView>(R.id.tv_delete)

        ivDelete.onClick { showDeleteConfirm(bean.order_id) }
        val llOperate = helper.getView<LinearLayout>(R.id.ll_operate)
        llOperate.onClick {
            // Deletable rows ignore the operate area in delete mode; non-deletable rows still fall
            // through.
            if (isDelete && canDelete) return@onClick
            // Statuses 5 and 6 branch on requery_status, with any other requery value doing
            // nothing; every other status acts like a row click.
            when (bean.status) {
                5, 6 -> {
                    when (bean.requery_status) {
                        "1" -> MaintenanceOrderActions.openQueryResult(bean, this@MaintenanceOrderFragment, requestType)
                        "2", "3" -> {
                            val hmLikeGuide = bean.button_info
                            // With no button_info, neither tracking nor openOrderLink runs.
                            hmLikeGuide?.apply {
                                zhugeio?.apply {
                                    if (this.key.isNullOrEmpty()) {

                                    } else {
                                        EventTracker(mContext).put(this.key ?: "", this.value ?: "").track(this.name ?: "")
                                    }
                                }
                                MaintenanceOrderActions.openOrderLink(bean, this@MaintenanceOrderFragment, requestType)
                            }
                        }
                    }
                }
                else -> onItemClick()
            }

        }
    }

    fun load(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        HttpUtil.Builder("/api/inception/maintenance_query/maintenance_query_authorized/list")
            .Params("page", page.toString())
            .Params("status", type)
            .Params("new_report", "1")
            .Params("vin_like", vinLike)
            .Obpost()
            .applySchedulersWithLife(this@MaintenanceOrderFragment)
            .subscribe({
                val status = JsonUtils.getBooleanDefaultTrue(it, "status")
                // A missing "status" counts as true; an explicit false drops the response without
                // touching page or rows.
                if (!status) return@subscribe

                // A missing "lists" is parsed as an empty list.
                val newJson = JsonHelper.getString2(it, "lists") ?: "[]"
                // 去掉泛型通配符后再交给 Gson 解析
                val tokenType = object : TypeToken<List<MaintenanceOrderInfo>>() {}.type
                // A wildcard parameterized type is replaced by its raw List type; otherwise
                // wildcards are stripped before Gson gets the type.
                val listType = if (tokenType is ParameterizedType && tokenType.isWildcard()) {
                    tokenType.rawType
                } else {
                    tokenType.removeTypeWildcards()
                }
                val listBean: List<MaintenanceOrderInfo> = Gson().fromJson(newJson, listType)

                val responseMsg = JsonHelper.getString2(it, "query_time_msg")
                if (responseMsg.isNullOrBlank()) {
                    tv_desc.goneView()
                } else {
                    tv_desc.showView()
                    tv_desc.text = responseMsg
                }
                // Advances even for an empty page; updateHasMore then stops further load-more.
                page++
                if (isRefresh) {
                    refresh_layout.setData(listBean)
                    // On refresh the host shows the delete control only when rows came back.
                    if (!listBean.isEmpty()) callBack.showDelete(type) else callBack.hideDelete(type)
                } else {
                    refresh_layout.addData(listBean)
                }
                refresh_layout.updateHasMore(listBean.size > 0)
            }, {
                it.printStackTrace()
                // Safe call because the view may be gone when the error arrives.
                refresh_layout?.onRequestError()
                HttpUtil.showError(mContext)
                if (isRefresh) callBack.hideDelete(type)
            })
    }

    override fun lazyLoad() {
        super.lazyLoad()
        refresh_layout.refresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on return only for the visible fragment that has already loaded once, so hidden
        // tabs send no request.
        if (userVisibleHint && dataLoaded) {
            refresh_layout.refresh()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleRefresh(event: RefreshJobLogListEvent) {
        refresh_layout.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Guard avoids a double registration when the view is recreated, since unregistering waits
        // for onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 删除订单
     * @param orderId 被删除的订单号
     */
    private fun showDeleteConfirm(orderId: String) {
        // After the delete finishes, the host leaves delete mode and the list reloads from page 1.
        MaintenanceOrderActions.deleteOrders(orderId, this@MaintenanceOrderFragment) {
            callBack.closeDeletion()
            load(isRefresh = true)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity does not implement DeleteCallBack.
        callBack = activity as DeleteCallBack
    }

    fun selectAllDeletable() {
        // Adds only deletable orders not already selected, so repeated calls never create
        // duplicates.
        mSelectList.addAll(
            (refresh_layout.list as List<MaintenanceOrderInfo>).filter { it.isCanDelete && !mSelectList.contains(it) })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        mSelectList.clear()
        refresh_layout.adapter.refresh()
    }

    fun reloadAndScrollTop() {
        // Re-enables pull-to-refresh, which switchDeleteMode turns off in delete mode.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
        refresh_layout.listView.smoothScrollToPosition(0)
    }

    fun switchDeleteMode(delMode: Boolean) {
        // The host may call this before the view exists; then the mode is left unchanged.
        if (refresh_layout.isNull) return
        isDelete = delMode
        refresh_layout.setRefreshEnabled(!isDelete)
        refresh_layout.setLoadMoreEnabled(!isDelete)
        // Any mode switch starts with an empty selection.
        mSelectList.clear()
        refresh_layout.adapter.refresh()
    }

    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    /**
     * An order update reloads the list the same way as a job-log refresh event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }
}
