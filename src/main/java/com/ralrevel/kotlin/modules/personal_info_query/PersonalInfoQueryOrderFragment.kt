/*
 * Shows a paged, pull-to-refresh list of personal-info query orders for one status filter, and
 * lets the host activity drive a multi-select delete mode. initView wires the list to loadOrders,
 * which fetches a page, decodes its "lists" array with Gson and either replaces or appends rows.
 * bindViewData renders each row and handles taps, swipe-to-delete and selection. The host, cast to
 * DeleteCallBack in onAttach, is told when to show or hide delete and check-all/reset controls,
 * and calls switchEditMode, selectAll, clearSelection and refreshList back. editMode and
 * selectedItems are shared across these calls, and rows with status "3" are left out of selection
 * and swipe.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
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
import com.ralrevel.price.data.PersonalInfo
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
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.fragment_personal_info_query_order.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class PersonalInfoQueryOrderFragment : MvpFragment() {
    override fun initData() {}

    /**
     * While true, taps toggle selection instead of loading detail, and switchEditMode has turned
     * off refresh and load-more.
     */
    var editMode: Boolean = false

    val swipeManager = SwipeItemManager()

    /**
     * Next page to request: loadOrders(true) resets it to 1 and every successful response adds
     * one, so after a refresh the first load-more asks for page 2.
     */
    var page = 1

    /**
     * Matching uses contains and remove, so PersonalInfo equality decides whether a tapped row
     * counts as already selected.
     */
    var selectedItems = arrayListOf<PersonalInfo>()

    /**
     * Assigned in onAttach, so it is available before initView runs.
     */
    lateinit var callBack: DeleteCallBack

    /**
     * Read from the "type" argument. It is sent as the request's status parameter and passed back
     * in the delete callbacks.
     */
    lateinit var type: String

    override fun getLayoutId(): Int = R.layout.fragment_personal_info_query_order

    override fun initView() {
        // Throws if the fragment was created without arguments.
        type = arguments!!.getString("type")
        val adapter = ListViewAdapter<PersonalInfo>(context)
                .setLayoutId(R.layout.item_personal_info_query_order_list)
        // The converter routes every row through bindViewData. Both listeners share loadOrders and
        // differ only in whether the page restarts at 1.
        refresh_layout.setAdapter(adapter.setConverter { h, item -> bindViewData(h as Holder, item) })
                .setRefreshListener { loadOrders(true) }
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener { loadOrders(false) }
                .refresh()

        refresh_layout.listView.dividerHeight = requireActivity().dip(1f)
        refresh_layout.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)
    }

    fun bindViewData(holder: Holder, item: PersonalInfo) {
        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.name)
        holder.setText(R.id.tv_phone, "手机号码 ${item.tel}")
        holder.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        holder.setText(com.peldevia.amoycar.R.id.tv_date, item.timestamp)

        val statusView = holder.getView<TextView>(R.id.tv_status)
        val statusImage = holder.getView<ImageView>(R.id.iv_status)

        // Kept as a closure so the detail callback can re-run the same styling after it updates
        // the item's colours and status. The image is cleared first because holder views are
        // reused across rows, and only "-1" and "-2" set an image.
        val render = {
            val drawable = GradientDrawable()
            drawable.cornerRadius = requireActivity().dip(2).toFloat()
            drawable.setStroke(requireActivity().dip(1), item.strokeColor.parseColor())
            drawable.setColor(item.solidColor.parseColor())
            statusView.setTextColor(item.strokeColor.parseColor())
            statusView.setBackgroundDrawable(drawable)
            statusImage.setImageDrawable(BitmapDrawable())
            when (item.status) {
                "1" -> statusView.text = "待支付"
                "2" -> statusView.text = "已支付"
                "3" -> statusView.text = "查询中"
                "-1" -> {
                    statusView.text = "退款成功"
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_failure))
                }
                "-2" -> {
                    statusView.text = "已支付"
                    statusImage.setImageDrawable(resources.getDrawable(R.drawable.img_personal_info_query_overdue))
                }
                "-4" -> statusView.text = "交易关闭"
            }
        }
        render.invoke()

        val checkBox = holder.getView<CheckBox>(R.id.cb_select)
        // The checkbox state is rebuilt from selectedItems on every bind, so an adapter refresh is
        // enough to update it.
        if (editMode && item.status != "3") {
            checkBox.showView()
            checkBox.isChecked = selectedItems.contains(item)
        } else {
            checkBox.goneView()
        }
        holder.itemView.setOnClickListener {
            if (editMode && item.status != "3") {
                if (!selectedItems.contains(item)) selectedItems.add(item)
                else selectedItems.remove(item)
                val size = selectedItems.size
                // The count is compared only against the selectable rows loaded so far (status
                // other than "3"). When all of them are selected the host shows reset; otherwise
                // it shows check-all.
                if (size == (refresh_layout.list as List<PersonalInfo>).count { it.status != "3" }) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                refresh_layout.adapter.refresh()
            } else {
                // Outside edit mode, or for a status "3" row, a tap fetches the order detail,
                // copies status and colours into this item and repaints only this row.
                PersonalInfoApi.loadOrderDetail(item.orderId, this) {
                    item.status = it.status
                    item.solidColor = it.solidColor
                    item.strokeColor = it.strokeColor
                    render()
                }
            }
        }
        holder.getView<SwipeLayout>(R.id.swipe_layout).apply {
            // Swiping to delete is off in edit mode and for status "3" rows. The manager is bound
            // on every bind so reused layouts stay tracked.
            isSwipeEnabled = (!editMode && item.status != "3")
            swipeManager.bind(this)
        }
        holder.getView<TextView>(R.id.tv_delete).onClick {
            deleteOrder(item.orderId)
        }
    }

    private fun deleteOrder(id: String) {
        // Once the delete succeeds, the host closes its deletion UI and the list reloads from page
        // 1.
        PersonalInfoApi.deleteOrder(id, this) {
            callBack.closeDeletion()
            loadOrders(true)
        }
    }

    fun loadOrders(refresh: Boolean) {
        if (refresh) {
            page = 1
        }
        HttpUtil.Builder("pro/v1/personal/order-list")
                .Params("page", "${page}")
                .Params("status", "$type")
                .Obget().applySchedulersWithLife(this).map { BaseModel(it) }
                .filter { it.trueStatus(context) }
                .subscribe({ base ->
                    val listStr = JsonUtils.getString(base.data, "lists") ?: "[]"
                    // Resolve the list type for Gson, using the raw type when its arguments are wildcards
                    val tokenType = object : TypeToken<List<PersonalInfo>>() {}.type
                    // The token type is resolved once per response. If it is parameterized with
                    // wildcard arguments, only the raw List type is handed to Gson.
                    val listType: Type = if (tokenType is ParameterizedType && tokenType.isWildcard()) {
                        tokenType.rawType
                    } else {
                        tokenType.removeTypeWildcards()
                    }
                    val list = Gson().fromJson<List<PersonalInfo>?>(listStr, listType)
                    // Incremented even when the page comes back empty.
                    page++
                    if (refresh) {
                        refresh_layout.setData(list)
                        // Delete controls follow whether the first page has any rows.
                        if (list!!.isNotEmpty()) callBack.showDelete(type)
                        else callBack.hideDelete(type)
                    } else {
                        refresh_layout.addData(list)
                    }
                }, {
                    // page is left unchanged, so retrying requests the same page. A failed refresh
                    // also hides delete for this type.
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    if (refresh) callBack.hideDelete(type)
                })
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callBack = activity as DeleteCallBack
    }

    /**
     * Selects only the selectable rows loaded so far, not rows on pages not yet fetched.
     */
    fun selectAll() {
        selectedItems.clear()
        selectedItems.addAll((refresh_layout.list as List<PersonalInfo>).filter { it.status != "3" })
        refresh_layout.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * Re-enables pull-to-refresh before reloading, because edit mode may have turned it off.
     */
    fun refreshList() {
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    /**
     * Clears the selection whenever the mode changes, so entering or leaving edit mode always
     * starts with nothing selected.
     */
    fun switchEditMode(f: Boolean) {
        editMode = f
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun isListEmpty(): Boolean = refresh_layout.list.isEmpty()
}
