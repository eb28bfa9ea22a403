/*
 * Shows one paged list of orders. The filter value comes from the "type" argument and is sent as
 * the request's status parameter. initView wires the list to loadOrders for refresh and load-more.
 * bindViewData styles each row, and a tap either toggles its selection in edit mode or opens its
 * detail, while a swipe exposes delete. Selection lives in selectedItems and editMode, which the
 * host activity drives through switchEditMode, selectAllItems and clearSelection, and the fragment
 * reports back through the DeleteCallBack it takes from that activity in onAttach.
 */
package com.ralrevel.kotlin.modules.dishonest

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
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.DishonestInfo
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
import kotlinx.android.synthetic.main.fragment_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType

class DishonestOrderFragment : MvpFragment() {
    override fun initData() {}
    /**
     * Read from the "type" argument in initView, sent as the status parameter, and passed to
     * showDelete and hideDelete so the host knows which list changed.
     */
    lateinit var type: String
    lateinit var callBack: DeleteCallBack
    /**
     * When true, selectable rows show a checkbox, taps toggle selection instead of loading
     * details, and swiping is off for every row.
     */
    var editMode = false
    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_info_query_order
    }

    /**
     * One manager shared by all rows, so the swipe library can track row state as views are
     * rebound.
     */
    val swipeItemManager = SwipeItemManager()

    override fun initView() {
        // Requires the fragment to have been created with arguments; with none, the !! throws.
        type = arguments!!.getString("type")

        refresh_layout
            .setAdapter(
                ListViewAdapter<DishonestInfo>(context)
                    .setLayoutId(R.layout.item_dishonest_order_list)
                    .setConverter { h, item -> bindViewData(h as Holder, item) })
            .setRefreshListener { loadOrders(true) }
            .setEmptyTitle("暂无订单记录")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener { loadOrders(false) }

        // Converts 1dp to pixels so the divider keeps the same physical height on every screen
        // density.
        refresh_layout.listView.dividerHeight = requireActivity().dip(1f)
        refresh_layout.listView.divider=resources.getDrawable(R.drawable.divider_linearlayout)
    }
    fun bindViewData(holder: Holder, item: DishonestInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        holder.setText(R.id.tv_date, item.timestamp)
        val statusView: TextView = holder.getView(R.id.tv_status)
        val statusImage: ImageView = holder.getView(R.id.iv_status)
        // Kept as a closure so the detail callback below can restyle this same row after changing
        // the item's fields. It clears the status image first, so a reused row drops its old
        // picture when the new status has none. A status missing from the when leaves the label
        // text unchanged.
        val updateStatus = {
            val gradientDrawable: GradientDrawable = GradientDrawable()
            gradientDrawable.cornerRadius = requireActivity().dip(2).toFloat()
            gradientDrawable.setStroke(requireActivity().dip(1), item.strokeColor.parseColor())
            gradientDrawable.setColor(item.solidColor.parseColor())
            statusView.setTextColor(item.strokeColor.parseColor())
            statusView.setBackgroundDrawable(gradientDrawable)
            statusImage.setImageDrawable(BitmapDrawable())

            when (item.status) {
                "-1" -> {
                    statusView.text = "退款成功"
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    statusView.text = "报告已出"
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> {
                    statusView.text = "交易关闭"
                }
                "1" -> {
                    statusView.text = "待支付"
                }
                "3" -> {
                    statusView.text = "查询中"
                }
                "4" -> {
                    statusView.text = "报告已出"
                }
            }
        }
        updateStatus()
        // Items whose status is contained in "3" can neither be selected nor swiped
        val selectable = "3".contains(item.status).not()
        holder.getView<CheckBox>(R.id.cb_select).let {
            if (editMode && selectable) {
                showView(it)
                it.isChecked = selectedItems.contains(item)
            } else {
                goneView(it)
            }
        }

        holder.itemView.setOnClickListener {
            if (editMode && selectable) {
                if (selectedItems.contains(item).not()) {
                    selectedItems.add(item)
                } else {
                    selectedItems.remove(item)
                }
                // Compares the selection count with the number of selectable rows; e.g. with 5
                // rows of which 2 have status "3", the third selection switches the host to
                // showReset.
                if (selectedItems.size == (refresh_layout.list as List<DishonestInfo>).filterNot { "3".contains(it.status) }.size) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                refresh_layout.adapter.refresh()
            } else {
                // Outside edit mode, or for a non-selectable row, a tap loads the detail. update
                // copies the fresh status and colors into the item and restyles the row, and
                // refresh reloads from page 1.
                DishonestOrderApi.loadOrderDetail(item.orderId, this, update = {
                    item.status = it.status
                    item.solidColor = it.solidColor
                    item.strokeColor = it.strokeColor
                    updateStatus()
                }, refresh = {
                    loadOrders(true)
                })
            }
        }

        holder.getView<SwipeLayout>(R.id.swipe_layout).let {
            // Status "3" rows never swipe and no row swipes in edit mode, so delete is reachable
            // only outside editing.
            it.isSwipeEnabled = selectable && !editMode
            swipeItemManager.bind(it)
        }
        holder.getView<TextView>(R.id.tv_delete).onClick {
            deleteOrder(item.orderId)
        }
    }

    fun loadOrders(reset: Boolean) {
        // page holds the next page to fetch: a reset requests 1 and leaves page at 2, and the next
        // load-more then requests 2 and leaves 3.
        val requestPage = if (reset) 1 else page
        DishonestOrderApi.orderListRequest()
            .Params("page", requestPage.toString())
            .Params("page_size", pageSize)
            .Params("status", type)
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .doOnNext { if (!it.status) refresh_layout.onRequestError() }
            .filter { it.trueStatus(context) }
            .subscribe({ baseModel ->
                val jsonString = baseModel.data.getString2("lists") ?: "[]"
                // Use the raw type for wildcard-only lists, otherwise strip the wildcards before handing the type to Gson
                val listType = object : TypeToken<List<DishonestInfo>>() {}.type
                val list = Gson().fromJson<List<DishonestInfo>>(jsonString,
                    if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else listType.removeTypeWildcards())
                // Advanced only on success, so after an error the next load-more asks for the same
                // page again.
                page = requestPage + 1
                if (reset) {
                    refresh_layout.setData(list)
                    if (list.isNotEmpty()) {
                        callBack.showDelete(type)
                    } else {
                        callBack.hideDelete(type)
                    }
                } else {
                    refresh_layout.addData(list)
                }
                // The server's show_more flag decides whether the list keeps offering load-more.
                refresh_layout.updateHasMore(baseModel.data.getBoolean("show_more"))
            }, {
                it.printStackTrace()
                refresh_layout.onRequestError()
                // A failed reset also hides the delete control, since the list shows no fresh
                // rows.
                if (reset) callBack.hideDelete(type)
            })
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to the fragment refreshes the list.
        refresh_layout.refresh()
    }

    private fun deleteOrder(id: String) {
        DishonestOrderApi
            .deleteOrders(id, this) {
                // Once the delete call reports success, the host closes its deletion state and the
                // list reloads from page 1.
                callBack.closeDeletion()
                loadOrders(true)
            }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement DeleteCallBack; otherwise this cast throws during
        // attach.
        callBack = activity as DeleteCallBack
    }

    fun selectAllItems() {
        selectedItems.clear()
        // Selects the same set that the check in the row click handler counts, so right after this
        // the two sizes match.
        selectedItems.addAll((refresh_layout.list as List<DishonestInfo>).filterNot { "3".contains(it.status) })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun reloadList() {
        // Turns pull-to-refresh back on before refreshing; the load-more setting is left as it
        // was.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    fun switchEditMode(editMode: Boolean) {
        this.editMode = editMode
        // While editing, the list can neither reload nor grow, so selectedItems only refers to
        // rows on screen. Every switch starts with an empty selection.
        refresh_layout.setRefreshEnabled(!this.editMode)
        refresh_layout.setLoadMoreEnabled(!this.editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }


    var selectedItems = ArrayList<DishonestInfo>()
    var page = 1
    val pageSize = "20"

    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Guarded because onCreateView can run again when the view is recreated, and EventBus
        // throws if the same subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters once, matching the single registration kept for the fragment's whole life.
        EventBus.getDefault().unregister(this)
    }
}
