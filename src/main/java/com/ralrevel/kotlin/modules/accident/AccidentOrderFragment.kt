/*
 * Shows one status filter's accident-query orders as a paged list loaded from "pro/v2/order/list",
 * with swipe-to-delete per row, long-press VIN copy and an edit mode for multi-selection. initView
 * wires the list widget's pull-to-refresh and load-more to loadOrders, and onStart and
 * UpdateOrderListEvent both trigger a refresh. editMode and selectedList are shared between the
 * row binder and the public selection methods the host activity calls. The host must implement
 * DeleteCallBack, since onAttach casts it. The fragment reports select-all versus reset state and
 * whether the delete control should appear through that callback.
 */
package com.ralrevel.kotlin.modules.accident

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.modules.vehicle_situation.SituationQueryActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.Accident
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
import kotlinx.android.synthetic.main.fragment_personal_info_query_order.*
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class AccidentOrderFragment : MvpFragment() {
    override fun initData() {}
    /**
     * Read from the "type" argument in initView and sent as the "status" request parameter; the
     * value "3" also keeps the delete control hidden.
     */
    lateinit var type: String
    private var editMode = false
    /**
     * Assigned in onAttach from the host activity, so it is set before initView uses it.
     */
    lateinit var callBack: DeleteCallBack
    /**
     * One manager instance is bound to every row's SwipeLayout in bindViewData.
     */
    val swipeHelper by lazy {
        SwipeItemManager()
    }
    /**
     * Next page for load-more, advanced only after a successful response: a refresh requests 1 and
     * sets this to 2, and the next load-more requests 2 and sets it to 3.
     */
    var page = 1
    val pageSize = "20"

    /**
     * 底部选中的订单
     */
    var selectedList = ArrayList<Accident>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_info_query_order
    }

    override fun initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Throws if the fragment was created without an arguments bundle.
        type = arguments!!.getString("type")

        refresh_layout.setAdapter(
            ListViewAdapter<Accident>(mContext)
                .setLayoutId(R.layout.item_accident_list)
                .setConverter { h, item -> bindViewData(h as Holder, item) }
        )
            .setDividerHeight(10)
            .setRefreshListener {
                loadOrders(true)
            }
            .setEmptyTitle("暂无订单记录")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener {
                loadOrders(false)
            }
        // Returning true consumes the long press; the VIN comes from the adapter data at the
        // pressed position.
        refresh_layout.listView.setOnItemLongClickListener { _, _, position, _ ->
            val manager = mContext.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
            manager.primaryClip =
                ClipData.newPlainText("text", (refresh_layout.adapter.data[position] as Accident).vin)
            ToastUtil2.showToast(mContext, "VIN已复制")
            true
        }
    }

    /**
     * Called by the adapter's converter for every row, so all per-row state must be re-derived
     * here from editMode and selectedList.
     */
    fun bindViewData(holder: Holder, item: Accident) {
        AccidentOrderManager.AccidentItemBinder(mContext).bind(holder, item)
        val cb_select = holder.getView<CheckBox>(R.id.cb_select)

        //判断是否是编辑状态
        val ll_select = holder.getView<RelativeLayout>(R.id.rel_select)
        // Checked state comes from selectedList membership, so it stays correct when a row view is
        // rebound.
        if (editMode) {
            showView(ll_select)
            //判断是否被选中了
            cb_select.isChecked = selectedList.contains(item)
        } else {
            goneView(ll_select)
        }

        //条目滑动布局
        val swipe_layout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        // Swiping is turned off in edit mode and for status 3 rows, so those rows never expose the
        // delete button.
        swipeHelper.bind(swipe_layout)
        //比如已删除的自动隐藏滑动UI
        swipe_layout.setSwipeEnabled(!editMode && item.status != 3)

        val tvDelete = holder.getView<TextView>(R.id.tv_delete)
        tvDelete.onClick {
            deleteOrder(item.order_id)
        }
        //订单布局
        holder.itemView.setOnClickListener {
            // A status 3 item is never added, but any selected item can be removed. Afterwards the
            // selection count is compared with the number of non-status-3 rows: with 5 rows, one
            // of them status 3, selecting 4 calls showReset, and any other count calls
            // showCheckAll.
            if (editMode) {
                //如果没选上的话，判断当前状态是否可选择
                if (!selectedList.contains(item) && item.status != 3) {
                    selectedList.add(item)
                } else {
                    selectedList.remove(item)
                }
                //如果数量都相等，设置全选，否则设置反选
                if (selectedList.size == (refresh_layout.list as List<Accident>).count { it.status != 3 }) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                //刷新列表
                refresh_layout.adapter.refresh()
            } else {
                // Outside edit mode the whole row opens the order detail, and refreshList is
                // passed as the completion action.
                AccidentOrderManager.loadDetail(
                    item.order_id,
                    "历史订单列表",
                    this@AccidentOrderFragment,
                    2
                ) { refreshList() }
            }
        }
        // Uses the same selection logic as the row click. Outside edit mode it branches on status:
        // -1 opens SituationQueryActivity with the vin and engine extras, 1 loads the detail, and
        // any other status does nothing.
        holder.setOnClickListener(R.id.rel_items) {
            if (editMode) {
                //如果没选上的话，判断当前状态是否可选择
                if (!selectedList.contains(item) && item.status != 3) {
                    selectedList.add(item)
                } else {
                    selectedList.remove(item)
                }
                //如果数量都相等，设置全选，否则设置反选
                if (selectedList.size == (refresh_layout.list as List<Accident>).count { it.status != 3 }) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                //刷新列表
                refresh_layout.adapter.refresh()
            } else {
                when (item.status) {
                    -1 -> {
                        val startV = arrayOf(
                            "vin" to item.vin,
                            "engine" to item.engine_no
                        )
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            SituationQueryActivity::class.java,
                            startV
                        )
                    }
                    1 -> {
                        AccidentOrderManager.loadDetail(
                            item.order_id,
                            "历史订单列表",
                            this@AccidentOrderFragment,
                            2
                        ) { refreshList() }
                    }
                }
            }
        }
    }

    /**
     * A refresh always requests page 1, whatever the current page value; load-more requests the
     * stored page.
     */
    fun loadOrders(isRefresh: Boolean) {
        val requestPage = if (isRefresh) 1 else page
        HttpUtil.Builder("pro/v2/order/list")
            .Params("page", requestPage.toString())
            .Params("page_size", pageSize)
            .Params("business_type", "25")
            .Params("status", type)
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .doOnNext { if (!it.status) refresh_layout.onRequestError() }
            .filter {
                // Responses that fail trueStatus are dropped here, so the success handler never
                // runs for them; doOnNext has already reported the error to the list when status
                // is false.
                it.trueStatus(mContext)
            }
            .subscribe({ model ->
                val s = JsonUtils.getString2(model.data, "lists") ?: "[]"
                // This local shadows the type field, which is why the field is referenced as
                // this.type below.
                val type = object : TypeToken<List<Accident>>() {}.type
                //带通配符的类型取原始类型，否则去掉其中的通配符
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeTypeWildcards(type)
                }
                val list: List<Accident> = Gson().fromJson(s, rawType)
                // Updated only on success, so a failed load-more retries the same page.
                page = requestPage + 1
                if (isRefresh) {
                    refresh_layout.setData(list)
                    // The delete control is hidden when a refresh returns no rows or when the
                    // filter is "3".
                    if (list.isEmpty() || this.type == "3") {
                        callBack.hideDelete(this.type)
                    } else {
                        callBack.showDelete(this.type)
                    }
                } else {
                    refresh_layout.addData(list)
                }
            }, {
                it.printStackTrace()
                refresh_layout.onRequestError()
                // Here type is the field, because the local TypeToken value is out of scope in the
                // error handler.
                if (isRefresh) callBack.hideDelete(type)
            })
    }

    override fun onStart() {
        super.onStart()
        // Reloads from page 1 every time the fragment starts, for example when returning from the
        // detail screen.
        refresh_layout.refresh()
    }

    /**
     * 删除订单
     */
    private fun deleteOrder(orderId: String) {
        // After the delete action completes, the delete UI is closed and the list reloads from
        // page 1.
        AccidentOrderManager.deleteAccident(orderId, this@AccidentOrderFragment) {
            callBack.closeDeletion()
            refresh_layout.refresh()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        callBack = activity as DeleteCallBack
    }

    /**
     * 全选
     */
    fun selectAll() {
        //遍历当前列表，把所有数据设置选中
        for (i in refresh_layout.list.indices) {
            // Skips status 3 rows and rows already selected, so selectedList holds no duplicates.
            // No callBack method is called here, so the host updates its own select-all button.
            val accident = refresh_layout.list[i] as Accident
            if (accident.status != 3 && !selectedList.contains(accident)) {
                selectedList.add(accident)
            }
        }
        refresh_layout.adapter.refresh()
    }

    /**
     * 清空选中
     */
    fun clearSelection() {
        //清空选中的数据
        selectedList.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * 刷新列表
     */
    fun refreshList() {
        // Refresh is enabled again first because changeEditMode(true) disables it.
        refresh_layout.setRefreshEnabled(true)
        refresh_layout.refresh()
    }

    /**
     * 设置编辑模式
     */
    fun setEditMode(b: Boolean) {
        // Only sets the flag. Unlike changeEditMode, it leaves refresh and load-more enabled,
        // keeps the selection and does not rebind the rows.
        editMode = b
    }

    /**
     * 判断当前是否处于编辑状态
     */
    fun isEditMode(): Boolean = editMode

    //切换编辑状态
    fun changeEditMode(editMode: Boolean) {
        this.editMode = editMode
        //禁止自动刷新
        refresh_layout.setRefreshEnabled(!this.editMode)
        refresh_layout.setLoadMoreEnabled(!this.editMode)
        // Every switch starts from an empty selection, in either direction.
        selectedList.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * 判断列表数据是否为空
     */
    fun isListEmpty(): Boolean {
        return refresh_layout.list.isEmpty()
    }

    /**
     * Delivered on the main thread, so it can touch the list widget directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public fun updateRecord(event: UpdateOrderListEvent) {
        refresh_layout.refresh()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The isRegistered check avoids the exception EventBus throws on a second registration,
        // since initView registers too.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Pairs with the registration in initView and onCreateView; events are received only
        // while the fragment's view exists.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

}
