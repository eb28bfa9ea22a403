/*
 * Shows carrier orders of one status type as a paged, swipeable list and lets the host activity
 * drive deletion and multi-select. initView wires the list's refresh and load-more to loadOrders,
 * which fetches a page, parses the "lists" JSON into PhoneInfo rows and advances page.
 * bindViewData styles each row and sends a tap either to selection or to the order detail. The
 * host activity, cast to DeleteCallBack in onAttach, is told when to show or hide delete controls
 * and whether every selectable row is chosen. The list refreshes on each onStart and on each
 * UpdateOrderListEvent.
 */
package com.ralrevel.kotlin.modules.phone_info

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
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.PhoneInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.getBoolean
import com.peldevia.utillibrary.json.string2
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class PhoneInfoQueryOrderFragment : MvpFragment() {
    override fun initData() {}
    override fun getLayoutId(): Int = R.layout.fragment_personal_info_query_order

    /**
     * When true, a row tap toggles selection instead of opening details, and refresh and load-more
     * are off; it changes only through switchMultiSelect.
     */
    var multiSelect = false
    /**
     * Status filter read from the "type" argument, sent as the status parameter and passed back in
     * host callbacks; it is set in initView, so nothing may read it before that.
     */
    lateinit var type: String
    lateinit var callBack: DeleteCallBack
    val swipeManager = SwipeItemManager()
    /**
     * Next page to request; loadOrders resets it to 1 on refresh and increments it only after a
     * successful response.
     */
    var page = 1
    val pageSize = "20"
    /**
     * Orders chosen in multi-select mode; only rows whose status is not "2" or "3" are ever added.
     */
    var selectedItems = ArrayList<PhoneInfo>()

    override fun initView() {
        type = arguments!!.getString("type")
        refresh_layout.setAdapter(ListViewAdapter<PhoneInfo>(mContext)
                .setLayoutId(R.layout.item_personal_info_query_order_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) })
                .setRefreshListener { loadOrders(true) }
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener { loadOrders(false) }

        refresh_layout.listView.dividerHeight = requireActivity().dip(1f)
        refresh_layout.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)
    }

    fun bindViewData(holder: Holder, item: PhoneInfo) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, "手机号码 " + item.tel)
        holder.setText(R.id.tv_id_card, "身份证号 " + item.idNo)
        holder.setText(R.id.tv_date, item.timestamp)

        val tvStatus = holder.getView<TextView>(R.id.tv_status)
        val ivStatus = holder.getView<ImageView>(R.id.iv_status)

        // A local function, so the detail-load callback can restyle this same row after copying
        // the new status and colours into item.
        fun updateStatus() {
            holder.setChecked(R.id.tv_refund, item.showRefund == "1")

            val drawable = GradientDrawable()
            drawable.cornerRadius = requireActivity().dip(2).toFloat()
            drawable.setStroke(requireActivity().dip(1), item.strokeColor.parseColor())
            drawable.setColor(item.solidColor.parseColor())
            tvStatus.setTextColor(item.strokeColor.parseColor())
            tvStatus.setBackgroundDrawable(drawable)
            // An empty drawable clears the icon first, so only statuses "-1" and "-2" end up with
            // an image.
            ivStatus.setImageDrawable(BitmapDrawable())
            when (item.status) {
                "1" -> tvStatus.text = "待支付"
                "2" -> tvStatus.text = "待授权"
                "3" -> tvStatus.text = "查询中"
                "4" -> tvStatus.text = "报告已出"
                "-1" -> {
                    tvStatus.text = "退款成功"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    tvStatus.text = "报告已出"
                    ivStatus.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> tvStatus.text = "交易关闭"
            }
        }
        updateStatus()

        //是否可交互
        val canInteractiveSwipe = !"3,2".contains(item.status)

        //选择框
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        // canInteractiveSwipe is a substring test on "3,2". Status "2" or "3" makes it false,
        // while "-2" is not a substring, so overdue orders stay swipeable and selectable.
        if (multiSelect && canInteractiveSwipe) {
            cbSelect.showView()
            // The checked state is recomputed from selectedItems on each bind.
            cbSelect.isChecked = selectedItems.contains(item)
        } else cbSelect.goneView()

        holder.itemView.setOnClickListener {
            if (multiSelect && canInteractiveSwipe) {
                if (!selectedItems.contains(item)) selectedItems.add(item) else selectedItems.remove(item)
                // Compares the selection with the number of selectable loaded rows. For example, 5
                // rows with 2 at status "3" leave 3 selectable, so the third pick shows reset and
                // fewer picks show check-all.
                if (selectedItems.size == (refresh_layout.list as List<PhoneInfo>).filter { !"3,2".contains(it.status) }.size) callBack.showReset()
                else callBack.showCheckAll()
                // Rebinds the rows so their checkboxes follow the changed selection.
                refresh_layout.adapter.refresh()
            } else
                CarrierOrderHelper.loadOrderDetail(item.orderId, this, {
                    // On success, copies the fetched status and colours into the existing item and
                    // restyles only this row; the other callback reloads from page 1.
                    item.run {
                        status = it.status
                        solidColor = it.solidColor
                        strokeColor = it.strokeColor
                    }
                    updateStatus()
                }, {
                    loadOrders(true)
                })
        }

        holder.getView<SwipeLayout>(R.id.swipe_layout).let {
            it.isSwipeEnabled = canInteractiveSwipe

            // Every row's SwipeLayout is bound to the one shared swipeManager.
            swipeManager.bind(it)
        }

        holder.getView<View>(R.id.tv_delete).onClick { deleteOrder(item.orderId) }
        holder.getView<View>(R.id.tv_refund).onClick {
            CarrierOrderHelper.showRefundDialog(item.orderId, this@PhoneInfoQueryOrderFragment, { loadOrders(true) })
        }
    }

    fun setSelectedItemsAll() {
        selectedItems.clear()
        // Uses the same status filter as the count test in the row click handler, so after this
        // call a tap compares against an equal count.
        selectedItems.addAll((refresh_layout.list as List<PhoneInfo>).filter { !"3,2".contains(it.status) })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    //刷新列表
    fun refreshList() {
        // Re-enables pull-to-refresh first, because switchMultiSelect(true) turns it off.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    fun isListEmpty(): Boolean = refresh_layout.list.isEmpty()

    /**
     * Entering and leaving multi-select both clear the selection. While it is on, refresh and
     * load-more are disabled, so the loaded rows stay fixed.
     */
    fun switchMultiSelect(flag: Boolean) {
        multiSelect = flag
        refresh_layout.setRefreshEnabled(!multiSelect)
        refresh_layout.setLoadMoreEnabled(!multiSelect)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun loadOrders(isRefresh: Boolean) {
        // Load-more reuses the current page, and a failed request leaves page unchanged, so a
        // retry asks for the same page again.
        if (isRefresh) page = 1
        HttpUtil.Builder("pro/v1/carrier/order-list")
                .Params("page", page.toString())
                .Params("page_size", pageSize)
                .Params("status", type).Obget()
                .applySchedulersWithLife(this)
                .map(BaseModelMapper)
                .filter { it.trueStatus(mContext) }
                .subscribe({
                    // A missing "lists" value parses as an empty list.
                    val string = it.data.string2("lists") ?: "[]"
                    // TypeUtils adjusts the token's type before Gson uses it: a ParameterizedType
                    // that TypeUtils reports as a wildcard is replaced by its raw List type.
                    val tokenType = PhoneInfoListTypeToken().type
                    //去除通配符类型
                    val listType = if (tokenType is ParameterizedType && TypeUtils.isWildcard(tokenType)) tokenType.rawType
                    else TypeUtils.removeTypeWildcards(tokenType)
                    val list: List<PhoneInfo> = Gson().fromJson(string, listType)

                    // For example, a refresh requests page 1 and then sets page to 2 for the next
                    // load-more.
                    page++

                    if (isRefresh) {
                        // A refresh replaces the rows and tells the host whether this type has
                        // anything to delete.
                        refresh_layout.setData(list)
                        if (list.isNotEmpty()) {
                            callBack.showDelete(type)
                        } else callBack.hideDelete(type)
                    } else
                        refresh_layout.addData(list)

                    // The response's show_more flag decides whether load-more stays available.
                    refresh_layout.updateHasMore(it.data.getBoolean("show_more"))
                }, {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    // After a failed refresh, nothing is shown to delete.
                    if (isRefresh) callBack.hideDelete(type)
                })
    }

    override fun onStart() {
        super.onStart()
        // Triggers a list refresh each time the fragment starts.
        refresh_layout.refresh()
    }

    private fun deleteOrder(orderId: String) {
        CarrierOrderHelper.deleteOrder(orderId, this, {
            // After a successful delete, tells the host to leave deletion mode and reloads from
            // page 1.
            callBack.closeDeletion()
            loadOrders(true)
        })
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement DeleteCallBack, or this cast throws.
        callBack = activity as DeleteCallBack
    }

    /**
     * Delivered on the main thread, where the list view may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        EventBus.getDefault().apply {
            // onCreateView can run again for the same fragment instance while it is still
            // registered, and EventBus rejects a second registration of the same subscriber.
            if (!isRegistered(this@PhoneInfoQueryOrderFragment)) {
                register(this@PhoneInfoQueryOrderFragment)
            }
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here rather than when the view goes keeps the subscription across view
        // recreation and pairs with the guarded register in onCreateView.
        EventBus.getDefault().unregister(this)
    }

}
