/*
 * Shows a paged list of orders for one order type, with swipe actions for delete and refund, a
 * detail lookup on tap, and a multi-select edit mode driven by the host activity. loadOrders
 * fetches pages, parses the "lists" JSON field and pushes rows into refresh_layout, whose adapter
 * calls bindViewData for each row. The page counter, editMode and selectedItems are fragment state
 * that row binding and row clicks both read. The host activity must implement DeleteCallBack,
 * which is assigned in onAttach and receives the calls that show or hide the delete, check-all and
 * reset controls. The EventBus registration lasts from onCreateView to onDestroy, so an
 * UpdateOrderListEvent triggers a list refresh.
 */
package com.ralrevel.kotlin.modules.taobao

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.TaoBaoInfo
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
import com.peldevia.utillibrary.json.getBoolean
import com.peldevia.utillibrary.json.getString2
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.fragment_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class TaoBaoOrderFragment : MvpFragment() {
    override fun initData() {}
    /**
     * A single manager shared by all rows; each row's SwipeLayout is bound to it in bindViewData.
     */
    private val swipeItemManager = SwipeItemManager()
    /**
     * Next page to request: reset to 1 on a refresh and incremented after each successful
     * response, so after page 1 loads it holds 2 for the next load-more.
     */
    var page: Int = 1
    val pageSize: String = "20"
    /**
     * Sent as the status filter with every request; it is set from the "type" argument in
     * initView, so loadOrders must not run before initView.
     */
    lateinit var orderType: String
    var editMode = false
    /**
     * Matched with contains and remove, so TaoBaoInfo equality decides whether a row counts as
     * selected.
     */
    var selectedItems = ArrayList<TaoBaoInfo>()
    /**
     * Assigned in onAttach by casting the host activity, so a host that does not implement
     * DeleteCallBack fails there with a ClassCastException.
     */
    lateinit var deleteCallBack: DeleteCallBack
    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_info_query_order
    }

    fun getSwipeItemManager(): SwipeItemManager {
        return swipeItemManager
    }

    /**
     * Called by the adapter converter for each row it binds, so the listeners are set again on
     * every bind.
     */
    fun bindViewData(holder: Holder, item: TaoBaoInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_order_number, "订单号 ${item.orderId}")
        holder.setText(R.id.tv_date, item.timestamp)

        val statusView = holder.getView(R.id.tv_status) as TextView
        val statusIcon = holder.getView(R.id.iv_status) as ImageView
        // A local function that captures this row's views and item, so the detail callback can
        // repaint just this row after it changes the item's fields.
        fun setStatus() {
            holder.setChecked(R.id.tv_refund, item.showRefund == "1")

            // Badge background: 2dp corners, a 1dp stroke in strokeColor and a fill in solidColor;
            // the text is also drawn in strokeColor.
            val statusDrawable = GradientDrawable()
            statusDrawable.cornerRadius = requireActivity().dip(2).toFloat()
            statusDrawable.setStroke(requireActivity().dip(1), item.strokeColor.parseColor())
            statusDrawable.setColor(item.solidColor.parseColor())

            statusView.setTextColor(item.strokeColor.parseColor())
            statusView.setBackgroundDrawable(statusDrawable)
            // The icon is cleared first because views are reused across rows and only statuses -1
            // and -2 set an icon of their own.
            statusIcon.setImageDrawable(BitmapDrawable())
            when (item.status) {
                "-1" -> {
                    statusView.text = "退款成功"
                    statusIcon.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }

                "-2" -> {
                    statusView.text = "报告已出"
                    statusIcon.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }

                "-4" -> {
                    statusView.text = "交易关闭"

                }

                "2" -> {
                    statusView.text = "待授权"

                }

                "3" -> {
                    statusView.text = "查询中"
                }

                "4" -> {
                    statusView.text = "报告已出"

                }
            }
        }

        setStatus()
        // orders in status 2 or 3 can't be selected or swiped
        val enable = !"3,2".contains(item.status)
        val cbSelect = holder.getView(R.id.cb_select) as CheckBox
        // The checkbox shows only in edit mode on selectable rows, and its checked state is
        // rebuilt from selectedItems.
        if (editMode && enable) {
            cbSelect.showView()
            cbSelect.isChecked = selectedItems.contains(item)
        } else {
            cbSelect.goneView()
        }
        holder.itemView.setOnClickListener {
            if (editMode && enable) {
                if (selectedItems.contains(item).not()) {
                    selectedItems.add(item)
                } else {
                    selectedItems.remove(item)
                }
                // Compares the selection size with the count of selectable rows in the whole list.
                // For example, 5 rows with 2 in status 3 and 3 selected are equal, so the host is
                // told to show reset; otherwise it shows check-all.
                val siSize = selectedItems.size
                val list = refresh_layout.list as List<TaoBaoInfo>
                val filter = list.filter {
                    "3,2".contains(it.status).not()
                }
                val filterSize = filter.size
                if (siSize == filterSize) {
                    deleteCallBack.showReset()
                } else {
                    deleteCallBack.showCheckAll()
                }

                // Rebinds the rows so the checkboxes reflect the updated selectedItems.
                refresh_layout.adapter.refresh()
            } else {
                // On success the item's status and colors are updated in place and setStatus
                // repaints the badge; the second callback reloads the first page.
                TaoBaoOrderHelper.loadOrderDetail(item.orderId, this@TaoBaoOrderFragment,
                    {
                        item.status = it.status
                        item.solidColor = it.solidColor
                        item.strokeColor = it.strokeColor
                        setStatus()
                    }, { loadOrders(true) })
            }
        }

        val swipe = holder.getView(R.id.swipe_layout) as SwipeLayout
        // Set on every bind, so a reused row takes the current item's value.
        swipe.isSwipeEnabled = enable
        swipeItemManager.bind(swipe)

        holder.getView<TextView>(R.id.tv_delete).onClick {
            deleteOrder(item.orderId)
        }

        holder.getView<TextView>(R.id.tv_refund).onClick {
            TaoBaoOrderHelper.showRefundConfirm(item.orderId, this@TaoBaoOrderFragment) {
                loadOrders(true)
            }
        }
    }

    //获取订单列表(分页)
    fun loadOrders(reset: Boolean) {
        if (reset) page = 1
        // Each raw response is wrapped in BaseModel. A false status is reported to refresh_layout
        // before filter drops any response that fails trueStatus, so subscribe only receives
        // successful models.
        TaoBaoOrderHelper.orderListRequest
            .Params("page", page.toString())
            .Params("page_size", pageSize)
            .Params("status", orderType)
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .doOnNext { if (!it.status) refresh_layout.onRequestError() }
            .filter { it.trueStatus(context) }
            .subscribe({
                val model = it!!
                // A missing "lists" field falls back to "[]", which parses to an empty list.
                val listStr = model.data.getString2("lists") ?: "[]"
                val type = object : TypeToken<List<TaoBaoInfo>>() {}.type
                // A wildcard parameterized type is reduced to its raw type; any other type goes
                // through removeWildcards before Gson parses the list.
                val listType: Type = if (type is ParameterizedType && type.isWildcard()) {
                    type.rawType
                } else {
                    removeWildcards(type)
                }
                val list: List<TaoBaoInfo> = Gson().fromJson<List<TaoBaoInfo>>(listStr, listType)
                // Advanced for both refresh and load-more, so successive load-more calls request
                // pages 2, 3 and so on.
                page += 1
                // A refresh replaces the data and tells the host whether the delete action applies
                // to this orderType; a load-more only appends.
                if (reset) {
                    refresh_layout.setData(list)
                    if (list.isNotEmpty()) {
                        deleteCallBack.showDelete(orderType)
                    } else {
                        deleteCallBack.hideDelete(orderType)
                    }
                } else {
                    refresh_layout.addData(list)
                }

                // The server's "show_more" flag decides whether load-more stays available.
                refresh_layout.updateHasMore(model.data.getBoolean("show_more"))
            }, { t: Throwable? ->
                t!!.printStackTrace()
                refresh_layout.onRequestError()
                // A failed refresh also hides the delete action, so nothing can be deleted from a
                // list that may be stale.
                if (reset) deleteCallBack.hideDelete(orderType)
            })
    }

    override fun onStart() {
        super.onStart()
        // Refreshes each time the fragment starts, so returning to this screen reloads the list.
        refresh_layout.refresh()
    }

    private fun deleteOrder(orderId: String) {
        // After a successful delete, the host's deletion UI is closed and the list reloads from
        // page 1.
        TaoBaoOrderHelper.deleteOrders(orderId, this) {
            deleteCallBack.closeDeletion()
            loadOrders(true)
        }
    }

    override fun initView() {
        // The arguments must hold a "type" string; with no arguments the !! throws.
        orderType = arguments!!.getString("type")
        // The converter routes binding to bindViewData, pull-to-refresh calls loadOrders(true) and
        // load-more calls loadOrders(false).
        refresh_layout.setAdapter(ListViewAdapter<TaoBaoInfo>(context)
            .setLayoutId(R.layout.item_taobao_order_list)
            .setConverter { holder, item -> bindViewData(holder as Holder, item) })
            .setRefreshListener {
                loadOrders(true)
            }
            .setEmptyTitle("暂无订单记录")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener { loadOrders(false) }
        refresh_layout.listView.dividerHeight = requireActivity().dip(1.0f)
        refresh_layout.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        deleteCallBack = activity as DeleteCallBack
    }

    fun selectAll() {
        // Rebuilds the selection from every row that is not in status 2 or 3 and refreshes the
        // adapter so all checkboxes redraw.
        selectedItems.apply {
            clear()
            addAll((refresh_layout.list as List<TaoBaoInfo>).filter { "3,2".contains(it.status).not() && !contains(it) })
        }
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    //reset refreshLayout
    fun refreshList() {
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    //switch editMode and clear the selection
    fun switchEditMode(g1: Boolean) {
        editMode = g1
        // Edit mode disables refresh and load-more so the list cannot change while items are
        // selected; each switch also empties the selection.
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        // Runs on the main thread, so it can touch refresh_layout directly.
        refresh_layout.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The check prevents a second registration when the view is recreated while the same
        // fragment instance lives, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
