/*
 * Shows a paged list of VIN orders filtered by the "type" argument, loading 20 per page from the
 * server and drawing each row through VinRecognitionHelper. The hosting activity must implement
 * DeleteCallBack. It is cast in onAttach and told when to show or hide the delete action and the
 * select-all or reset control. Rows support swipe-to-delete, long-press to copy the VIN, and a
 * select mode in which deletable rows show a checkbox and selectedItems records the picks. The
 * list reloads from onStart, pull-to-refresh, scrollToTop and UpdateOrderListEvent, which arrives
 * over EventBus.
 */
package com.ralrevel.kotlin.modules.vin

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.KeyboardUtil
import com.daimajia.swipe.SwipeItemManager
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import kotlinx.android.synthetic.main.fragment_vin_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * 获取vin订单列表
 */
class VinOrderFragment : MvpFragment() {

    /**
     * Read from the required "type" argument, sent as the status filter on every request and
     * passed to the callback's showDelete and hideDelete.
     */
    private lateinit var type: String
    private var isFromDj : Boolean = false
    /**
     * 是否是选择模式
     */
    private var isSelectMode = false
    /**
     * Defaults to 1 when the argument is absent, and is only forwarded to handleOrderStatus
     * together with isFromDj.
     */
    private var fromCode: Int = 1

    /**
     * 模糊搜索 vin
     */
    var vinLike = ""

    fun getSwipeItemManager(): SwipeItemManager{
        return swipeItemManager
    }

    /**
     * One manager is bound to every row's SwipeLayout, so swipe state is tracked across reused row
     * views.
     */
    private val swipeItemManager = SwipeItemManager()

    /**
     * The next page to request. A refresh resets it to 1 and each successful response increments
     * it, so after the first refresh it is 2.
     */
    private var page = 1

    /**
     * Membership is checked with contains and remove, so it relies on VinOrderInfo equality.
     */
    var selectedItems = arrayListOf<VinOrderInfo>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_vin_order
    }

    override fun initData() {}

    override fun initView() {
        // The fragment must be created with a Bundle holding "type", or these non-null assertions
        // throw.
        type = arguments!!.getString("type")!!
        fromCode = arguments!!.getInt("fromCode", 1)
        isFromDj = arguments!!.getBoolean("IsFromDj", false)
        // Pull-to-refresh and load-more both call loadData, and only the refresh passes true to
        // reset the page.
        refresh_layout.setAdapter(ListViewAdapter<VinOrderInfo>(mContext)
                .setLayoutId(R.layout.item_vin_order_list)
                .setConverter { h: ViewHelper, item: VinOrderInfo -> bindViewData(h as Holder, item) })
                .setRefreshListener { loadData(true)}
                .setEmptyTitle("暂无订单记录")
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setLoadMoreListener { loadData(false) }
        refresh_layout.listView.dividerHeight = requireActivity().dip(1f)
        refresh_layout.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)
        // Returning true consumes the long press, so copying the VIN does not also trigger the row
        // click.
        refresh_layout.listView.setOnItemLongClickListener { _, _, position, _ ->
            val item = refresh_layout.list[position] as VinOrderInfo
            KeyboardUtil.copyVin(item.vin, this)
            true
        }
    }

    /**
     * Runs for each row the adapter draws; views are reused, so all state below is set again on
     * every bind.
     */
    fun bindViewData(holder: Holder, item: VinOrderInfo) {
        VinRecognitionHelper.OrderItemBinder(mContext).bindBasicInfo(holder, item)
        VinRecognitionHelper.OrderItemBinder(mContext).bindStatus(holder, item)

        // 处理删除相关逻辑
        val canDelete = item.isCanDelete
        val canIsCheckLL = holder.getView<RelativeLayout>(R.id.canIsCheckLL)
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)

        // The checked state is recomputed from selectedItems because a reused checkbox would
        // otherwise keep another row's state.
        if (isSelectMode() && canDelete) {
            canIsCheckLL.showView()
            cbSelect.isChecked = selectedItems.contains(item)
        } else {
            canIsCheckLL.goneView()
        }

        // In select mode this toggles the item, then compares the selection with the deletable
        // rows already loaded. For example, with 3 deletable and 3 selected the host shows reset,
        // and otherwise it shows check-all. Outside select mode the order is opened according to
        // its status.
        fun handleClick() {
            if (isSelectMode() && canDelete) {
                if (!selectedItems.contains(item)) {
                    selectedItems.add(item)
                } else {
                    selectedItems.remove(item)
                }
                val selectedCount = selectedItems.size
                val validItemCount = (refresh_layout.list as ArrayList<VinOrderInfo>).count { it.isCanDelete }
                if (selectedCount == validItemCount) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                refresh_layout.adapter.refresh()
            } else {
                VinRecognitionHelper.handleOrderStatus(item, this, isFromDj, fromCode)
            }
        }

        holder.itemView.setOnClickListener { handleClick() }

        holder.getView<View>(R.id.ll_operate).onClick {
            handleClick()
        }

        val level = holder.getView<SwipeLayout>(R.id.swipeLayout)
        // Swiping is blocked in select mode and for rows that cannot be deleted.
        level.isSwipeEnabled = canDelete && !isSelectMode()
        swipeItemManager.bind(level)

        holder.getView<View>(R.id.tv_delete).onClick {
            confirmDelete(item.order_id)
        }
    }

    fun setPage(page: Int) {
        this.page = page
    }

    fun getPage(): Int {
        return page
    }

    fun loadData(refresh: Boolean) {
        if (refresh) page = 1
        HttpUtil.Builder("/pro/v2/order/vin-order")
                .Params("page", page.toString())
                .Params("page_size", "20")
                .Params("status", type)
                .Params("from","2")
                .Params("vin_like",vinLike)
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    // A failed status leaves page unchanged, so the next load asks for the same
                    // page again.
                    if (!it.status) {
                        refresh_layout.onRequestError()
                        return@subscribe
                    }
                    // A missing "lists" field is parsed as an empty list.
                    val text = JsonUtils.getString(it.data, "lists") ?: "[]"
                    val dataList = Gson().fromJson<ArrayList<VinOrderInfo>>(text, VinOrderListTypeToken().type)
                    // The page counter advances even when an empty page comes back.
                    page++
                    if (refresh) {
                        refresh_layout.setData(dataList)
                        if (dataList.isNotEmpty()) {
                            callBack.showDelete(type)
                        } else {
                            callBack.hideDelete(type)
                        }
                    } else {
                        refresh_layout.addData(dataList)
                    }
                    // An empty page turns off further load-more.
                    refresh_layout.updateHasMore(dataList.size > 0)
                }, {
                    it.printStackTrace()
                    refresh_layout.onRequestError()
                    HttpUtil.showError(mContext)
                    // Hides the delete action only when a refresh fails, since a failed load-more
                    // leaves the earlier rows in place.
                    if (refresh) callBack.hideDelete(type)
                })
    }

    override fun onStart() {
        super.onStart()
        // Reloads page 1 each time the fragment starts, for example when returning from another
        // screen.
        refresh_layout.refresh()
    }

    lateinit var callBack: DeleteCallBack

    /**
     * 确认删除
     */
    private fun confirmDelete(orderId: String) {
        // After a successful delete, the host closes its deletion UI and the list reloads from
        // page 1.
        VinRecognitionHelper.deleteOrders(orderId, this) {
            // 删除成功后调用关闭回调
            callBack.closeDeletion()
           loadData(true)
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callBack = activity as DeleteCallBack
    }

    // 清除选中状态
    fun clearSelection() {
        selectedItems.clear()
        // 刷新列表以更新UI
        refresh_layout.adapter.refresh()
    }

    // 全选方法
    fun selectAllDeletable() {
        selectedItems.clear()
        // Selects only deletable rows from pages already loaded, not ones still on the server.
        selectedItems.addAll((refresh_layout.list as List<VinOrderInfo>).filter { it.isCanDelete })
        // 刷新列表以更新UI
        refresh_layout.adapter.refresh()
    }

    fun scrollToTop (){
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
        refresh_layout.listView.smoothScrollToPosition(0)
    }

    fun setSelectMode(selectMode: Boolean) {
        this.isSelectMode = selectMode
    }

    fun isSelectMode(): Boolean {
        return isSelectMode
    }

    /**
     * Unlike setSelectMode, this also clears the selection, locks refresh and load-more while
     * selecting, and redraws the rows.
     */
    fun toggleSelectMode(selectMode: Boolean) {
        this.isSelectMode = selectMode
        // 如果是选择模式，停止刷新或加载更多
        refresh_layout.setRefreshEnabled(!isSelectMode)
        refresh_layout.setLoadMoreEnabled(!isSelectMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    /**
     * The subclass keeps the generic list type available at runtime so Gson can build VinOrderInfo
     * elements.
     */
    private class VinOrderListTypeToken : TypeToken<ArrayList<VinOrderInfo>>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(e: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard prevents a double registration when the view is recreated for the same
        // fragment instance, and onDestroy unregisters it.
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
