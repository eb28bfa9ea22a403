/*
 * Shows one page-by-page list of identity-verification query orders, filtered by the "type"
 * argument, with pull-to-refresh, load-more, swipe-to-delete and an edit mode for picking several
 * orders at once. loadData sends the page request, turns the response into a BaseModel, reads its
 * "lists" JSON into AuthenticationInfo items through Gson, and then either replaces the list or
 * appends to it. editMode and selectedItems are shared by bindViewData, selectAll, clearSelection
 * and updateEditMode, and each change redraws the rows through adapter.refresh(). The host
 * activity must implement DeleteCallBack, which receives delete-button and select-all state
 * changes, and an UpdateOrderListEvent on the EventBus reloads the list.
 */
package com.ralrevel.kotlin.modules.authentication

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
import com.ralrevel.price.data.AuthenticationInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.daimajia.swipe.SwipeItemManager
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.getBoolean
import com.peldevia.utillibrary.json.getString2
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_authentication_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * ================================================
 * 个人身份验证查询 --> 订单列表
 * ================================================
 */
class AuthenticationOrderFragment : MvpFragment() {
    override fun initData() {}

    /**
     * Next page to ask for on load-more; it is set to requestPage + 1 after each success, so a
     * refresh loads page 1 and sets it to 2, and the next load-more asks for 2 and sets it to 3.
     */
    var page = 1
    val pageSize = "20"
    val swipeHelper = SwipeItemManager()

    lateinit var orderType: String
    /**
     * Assigned in onAttach; reading it before attachment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var callBack: DeleteCallBack

    var editMode: Boolean = false
    /**
     * Membership goes through ArrayList contains/remove, so it depends on AuthenticationInfo
     * equality; it is emptied on every edit-mode change.
     */
    var selectedItems: ArrayList<AuthenticationInfo> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_authentication_query_order
    }

    override fun initViews() {
        val args = arguments
        // Both !! throw if the fragment was created without arguments or without a "type" string.
        orderType = args!!.getString("type")!!

        // Pull-to-refresh calls loadData(true) and load-more calls loadData(false); bindViewData
        // renders each row.
        refresh_layout.setAdapter(ListViewAdapter<AuthenticationInfo>(context)
                .setLayoutId(R.layout.item_authentication_order_list)
                .setConverter(::bindViewData))
                .setRefreshListener { loadData(true) }
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener { loadData(false) }
        with(refresh_layout.listView) {
            dividerHeight = requireActivity().dip(1f)

            divider = this@AuthenticationOrderFragment.resources.getDrawable(R.drawable.divider_linearlayout)
        }
    }

    fun bindViewData(holder: ViewHelper, item: AuthenticationInfo) {

        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone_num, "手机号码 ${item.tel}")
        holder.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        holder.setText(R.id.tv_date, item.timestamp)

        val status = holder.findView(R.id.tv_status) as TextView
        val statusImage = holder.findView(R.id.iv_status) as ImageView

        // Local function so the detail-loading callback below can redraw this same row after it
        // changes the item's status and colours. The image is reset first so that a reused row
        // view doesn't keep another order's overdue or failure badge.
        fun updateStatus() {
            val radiusDrawable = GradientDrawable()
            radiusDrawable.cornerRadius = requireActivity().dip(2).toFloat()
            radiusDrawable.setStroke(requireActivity().dip(1), item.strokeColor.parseColor())
            radiusDrawable.setColor(item.solidColor.parseColor())
            status.setTextColor(item.strokeColor.parseColor())
            status.setBackgroundDrawable(radiusDrawable)
            statusImage.setImageDrawable(BitmapDrawable())
            when (item.status) {
                "1" -> status.text = "待支付"
                "3" -> status.text = "查询中"
                "4" -> status.text = "已支付"
                "-2" -> {
                    status.text = "已支付"
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-1" -> {
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                    status.text = "退款成功"
                }
                "-4" -> status.text = "交易关闭"
            }
        }
        updateStatus()

        // 查询中的订单不可选择，也不可侧滑删除
        val checkboxStatus = item.status !in "3"

        val checkBox = holder.findView(R.id.cb_select) as CheckBox

        // Rows are reused, so the checkbox's visibility and checked state are rebuilt from
        // editMode and selectedItems on every bind.
        if (editMode && checkboxStatus) {
            checkBox.showView()
            checkBox.isChecked = selectedItems.contains(item)
        } else {
            checkBox.goneView()
        }

        // In edit mode a tap on a selectable row toggles its selection; in any other case the tap
        // opens the order detail.
        holder.itemView.setOnClickListener {
            if (editMode && checkboxStatus) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item)
                } else {
                    selectedItems.remove(item)
                }

                // Compares the selection with the selectable rows: for 5 rows with one of status
                // "3", 4 are selectable, and selecting the fourth makes the host show its reset
                // action instead of check-all.
                val selectedSize = selectedItems.size
                val checkAllSize = (refresh_layout.list as List<AuthenticationInfo>)
                        .filter { it.status !in "3" }.size

                if (selectedSize == checkAllSize) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                // Redraws all rows so the checkboxes match selectedItems.
                refresh_layout.adapter.refresh()
            } else {

                // The first callback copies the fetched status and colours into this item and
                // redraws the row in place; the second reloads the list from page 1.
                AuthenticationFlow.loadOrderDetail(item.orderId, this, {
                    item.status = it.status
                    item.solidColor = it.solidColor
                    item.strokeColor = it.strokeColor
                    updateStatus()
                }) {
                    loadData(true)
                }
            }
        }

        val swipeLayout = holder.findView(R.id.swipe_layout) as SwipeLayout
        // Swipe is off in edit mode and for rows that can't be selected.
        swipeLayout.isSwipeEnabled = (checkboxStatus && !editMode)

        // The shared SwipeItemManager tracks the open state of every bound row.
        swipeHelper.bind(swipeLayout)

        holder.findView<View>(R.id.tv_delete).onClick {
            deleteOrder(item.orderId)
        }
    }

    fun loadData(refresh: Boolean) {
        // A refresh always restarts at page 1 and leaves page unchanged until the request
        // succeeds.
        val requestPage = if (refresh) 1 else page
        AuthenticationFlow.newOrderListRequest()
                .Params("page", "$requestPage")
                .Params("page_size", pageSize)
                .Params("status", orderType)
                .Obget()
                .applySchedulersWithLife(this)
                .map(StringToModelMapper)
                .doOnNext { if (!it.status) refresh_layout.onRequestError() }
                .filter { it.trueStatus(context) }
                .subscribe({
                    // If "lists" is missing, an empty array is parsed, so a refresh clears the
                    // list and hides the delete action.
                    val json = it.data.getString2("lists") ?: "[]"
                    val type = AuthenticationInfoListToken().type
                    // 带通配符的泛型取原始类型，否则去掉通配符
                    val listType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeWildcards(type)
                    val list: List<AuthenticationInfo> = Gson().fromJson(json, listType)
                    page = requestPage + 1
                    if (refresh) {
                        refresh_layout.setData(list)

                        if (list.isNotEmpty()) {
                            callBack.showDelete(orderType)
                        } else {
                            callBack.hideDelete(orderType)
                        }
                    } else refresh_layout.addData(list)
                    // The server's "show_more" flag decides whether load-more stays available.
                    refresh_layout.updateHasMore(it.data.getBoolean("show_more"))
                }) {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    // After a failed refresh the delete action is hidden, whatever the list held
                    // before.
                    if (refresh) callBack.hideDelete(orderType)
                }
    }

    /**
     * Reloads every time the fragment starts, so the list is fresh when the user returns to it.
     */
    override fun onStart() {
        super.onStart()
        refresh_layout.refresh()
    }

    private fun deleteOrder(orderId: String) {
        // After a deletion the host closes its deletion UI and the list reloads from page 1.
        AuthenticationFlow.deleteOrders(orderId, this) {
            callBack.closeDeletion()
            loadData(true)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity doesn't implement DeleteCallBack.
        callBack = activity as DeleteCallBack
    }

    fun selectAll() {
        selectedItems.clear()
        // Uses the same filter as the row click handler, so after select-all the selected count
        // equals the selectable count.
        selectedItems.addAll((refresh_layout.list as List<AuthenticationInfo>).filter { it.status !in "3" })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun refreshData() {
        // Turns pull-to-refresh back on, because updateEditMode(true) turns it off.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    /**
     * Turning edit mode on disables refresh and load-more so the list can't change under the
     * selection; the selection is cleared whether edit mode goes on or off.
     */
    fun updateEditMode(edit: Boolean) {
        editMode = edit

        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)

        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * Reads the adapter's current list, so it reflects the last data that was set or added.
     */
    val isListEmpty: Boolean
        get() = refresh_layout.list.isEmpty()

    /**
     * Wraps the raw response string in a BaseModel so the stream can check status and read data.
     */
    object StringToModelMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel = BaseModel(s)
    }

    /**
     * The subclass keeps List<AuthenticationInfo> as its generic supertype, so the element type is
     * still known when Gson reads it at runtime.
     */
    class AuthenticationInfoListToken : TypeToken<List<AuthenticationInfo>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        /**
         * onCreateView can run more than once for one fragment instance when its view is
         * recreated, and registering twice would throw, so registration is checked first; it is
         * undone only in onDestroy.
         */
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Delivered on the main thread, so it can touch the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
