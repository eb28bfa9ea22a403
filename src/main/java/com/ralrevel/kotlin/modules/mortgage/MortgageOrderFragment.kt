/*
 * Shows a paged list of mortgage orders for the status given in the "type" argument. It supports
 * pull-to-refresh, load-more, copying a VIN on long press, swipe-to-delete and a multi-select
 * mode. The host activity must implement DeleteCallBack. onAttach casts the activity to it, and
 * the load and selection code tell it whether to show delete, reset or check-all controls. The
 * selecting flag and selectedOrders are read by bindViewData on every rebind, so the methods that
 * change them refresh the adapter afterwards. Rows with status 3 never get a checkbox or swipe and
 * are left out of select-all.
 */
package com.ralrevel.kotlin.modules.mortgage

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.parseColor
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.MortgageInfoOrder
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
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList

class MortgageOrderFragment : MvpFragment() {
    override fun initData() {}
    /**
     * The next page to request. It is reset to 1 on a fresh load and incremented after each
     * successful response, so load-more asks for the page after the last one received.
     */
    private var page = 1
    /**
     * Read in initView with "0" as the default. It is sent as the status query parameter and
     * passed back to the callback.
     */
    private lateinit var type: String
    private var selecting: Boolean = false
    private lateinit var callBack: DeleteCallBack
    private val swipeHelper by lazy { SwipeItemManager() }
    /**
     * Membership is tested with contains and remove, so matching depends on MortgageInfoOrder
     * equality. setSelectedOrders replaces this list outright, and getSelectedOrders returns this
     * same list rather than a copy.
     */
    private var selectedOrders = arrayListOf<MortgageInfoOrder>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_personal_info_query_order
    }

    override fun initView() {
        type = arguments?.getString("type") ?: "0"
        val refreshLayout = getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout)
        // The adapter's converter routes every row through bindViewData. A pull calls
        // loadOrders(true) to restart at page 1, and load-more calls loadOrders(false) to append.
        refreshLayout
                .setAdapter(ListViewAdapter<MortgageInfoOrder>(mContext).setLayoutId(R.layout.item_car_info_query).setConverter { h, item -> bindViewData(h as Holder, item) })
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
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getListView().dividerHeight = requireActivity().dip(1f)
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getListView().divider = ContextCompat.getDrawable(context!!, R.drawable.divider_linearlayout)
        // Long press copies the row's VIN to the clipboard. It returns true to mark the press as
        // handled, and position is used directly as an index into the adapter data.
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getListView().onItemLongClickListener = object : AdapterView.OnItemLongClickListener {
            override fun onItemLongClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long): Boolean {
                val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val refreshLayout = getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout)
                val adapter = refreshLayout.getAdapter()
                val listItem: MortgageInfoOrder = adapter.data[position] as MortgageInfoOrder
                cmb.setPrimaryClip(ClipData.newPlainText("text", listItem.vin))
                ToastUtil.show(mContext, "VIN已复制")
                return true
            }
        }
    }

    fun bindViewData(holder: Holder, data: MortgageInfoOrder) {
        holder.setText(R.id.tv_name, data.title)
        holder.setText(R.id.tv_car_id, data.plateNum)
        holder.setText(R.id.tv_engine_id, data.vin)
        holder.setText(R.id.tv_time_order, data.timestamp)
        holder.setChecked(R.id.tv_new_clear, data.isNewClear)
        val tvStatus = holder.getView<TextView>(R.id.tv_order_status)
        // Unknown statuses show a fixed prefix followed by the raw status number. Their color
        // falls back to white.
        tvStatus.text = MortgageOrderActions.statusTexts[data.status] ?: "未知状态：" + data.status
        tvStatus.setTextColor(resources.getColor(MortgageOrderActions.statusColors[data.status] ?: R.color.white))
        val tvSubStatus = holder.getView<TextView>(R.id.tv_status)
        val llOrderRefresh = holder.getView<LinearLayout>(R.id.ll_order_refresh)
        // Status 3 shows the refresh area and status 1 shows the sub-status text. Every other
        // status hides both.
        if (data.status == 3) {
            tvSubStatus.goneView()
            llOrderRefresh.showView()
        } else if (data.status == 1) {
            llOrderRefresh.goneView()
            tvSubStatus.showView()
        } else {
            llOrderRefresh.goneView()
            tvSubStatus.goneView()
        }
        // A new drawable is built on each bind: 2dp corners, a 1dp stroke, and stroke and fill
        // colors parsed from the order's own strings.
        tvStatus.background = GradientDrawable().apply {
            cornerRadius = requireActivity().dip(2).toFloat()
            setStroke(requireActivity().dip(1), data.strokeColor.parseColor())
            setColor(data.solidColor.parseColor())
        }
        // The checked state is recomputed from selectedOrders on every bind, so a reused row view
        // never keeps another order's check.
        holder.getView<CheckBox>(R.id.cb_select).run {
            if (selecting && data.status != 3) {
                showView()
                isChecked = selectedOrders.contains(data)
            } else {
                goneView()
            }
        }
        holder.getView<SwipeLayout>(R.id.item_swipe).run {
            swipeHelper.bind(this)
            // Swiping is turned off for status 3 rows and for every row while selecting.
            isSwipeEnabled = data.status != 3 && !selecting
        }
        holder.getView<TextView>(R.id.tv_delete).onClick {
            startDeleteOrder(data.orderId)
        }
        // In select mode a tap toggles the order in or out of the selection. Otherwise the tap
        // hands off to checkOrderStatus, passing the "fromCode" argument (default 0) and
        // refreshList to run afterwards.
        holder.itemView.setOnClickListener {
            if (selecting) {
                if (!selectedOrders.contains(data)) {
                    selectedOrders.add(data)
                } else {
                    selectedOrders.remove(data)
                }
                val selectCount = selectedOrders.size
                // Compared against every selectable loaded row (status other than 3) to decide
                // between "reset" and "check all".
                val allCount = (getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).list as List<MortgageInfoOrder>).count { it.status != 3 }
                // Example: 5 loaded rows, 2 of them with status 3, give allCount 3. Selecting the
                // third eligible row makes selectCount 3, so the callback shows reset.
                if (selectCount == allCount) {
                    callBack.showReset()
                } else {
                    callBack.showCheckAll()
                }
                getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getAdapter().refresh()
                return@setOnClickListener
            }
            MortgageOrderActions.checkOrderStatus(data, "历史订单列表", this, arguments?.getInt("fromCode", 0)
                    ?: 0) {
                refreshList()
            }

        }

    }

    fun loadOrders(isFresh: Boolean) {
        if (isFresh) {
            page = 1
        }
        // Responses that fail trueStatus are dropped by the filter, so neither the success nor the
        // error handler runs and page stays unchanged.
        HttpUtil.Builder("pro/v1/car-mortgage/order-list")
                .Params("page", page.toString())
                .Params("status", type)
                .Obget<String>()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mContext) }
                .subscribe({
                    // A missing "lists" key becomes "[]", which parses to an empty list.
                    val data = JsonUtils.getString2(it.data, "lists") ?: "[]"
                    val gson = Gson()
                    val token = object : TypeToken<List<MortgageInfoOrder>>() {

                    }
                    val list: List<MortgageInfoOrder> =
                            gson.fromJson<List<MortgageInfoOrder>>(data, token.type)

                    // page advances even when the returned list is empty.
                    page++
                    if (isFresh) {
                        // A fresh load replaces the list and shows or hides the delete control
                        // depending on whether any orders came back. Load-more only appends.
                        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).setData(list)
                        if (list.isNotEmpty()) {
                            callBack.showDelete(type)
                        } else {
                            callBack.hideDelete(type)
                        }
                    } else {
                        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).addData(list)
                    }
                }, {
                    // On error page is not advanced, so the same page is requested again. A failed
                    // fresh load also hides the delete control.
                    it.printStackTrace()
                    getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
                    if (isFresh) callBack.hideDelete(type)
                })
    }

    /**
     * Triggers a reload every time the fragment starts.
     */
    override fun onStart() {
        super.onStart()
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
    }

    private fun startDeleteOrder(orderId: String) {
        // After the delete succeeds, the callback closes deletion mode and the list reloads from
        // the top.
        MortgageOrderActions.deleteOrders(orderId, this) {
            callBack.closeDeletion()
            getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
        }
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // Throws ClassCastException if the host activity does not implement DeleteCallBack.
        // callBack is lateinit, so any use before attach also throws.
        callBack = activity as DeleteCallBack
    }

    fun setSelectedOrders(selectedOrdersParam: ArrayList<MortgageInfoOrder>) {
        selectedOrders = selectedOrdersParam
    }

    fun getSelectedOrders(): ArrayList<MortgageInfoOrder> {
        return selectedOrders
    }

    /**
     * Replaces the selection with every loaded row whose status is not 3. Rows on pages not yet
     * loaded are not included.
     */
    fun selectAll() {
        selectedOrders.clear()
        selectedOrders.addAll((getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).list as List<MortgageInfoOrder>).filter { it.status != 3 })
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getAdapter().refresh()
    }

    fun clearSelection() {
        selectedOrders.clear()
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getAdapter().refresh()
    }

    /**
     * Re-enables pull-to-refresh, which toggleSelecting turns off in select mode, before
     * reloading.
     */
    fun refreshList() {
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).setRefreshEnabled(true)
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
    }

    /**
     * Pull-to-refresh and load-more are disabled while selecting, so the loaded list cannot change
     * under a selection. The selection is cleared both on entering and on leaving the mode.
     */
    fun toggleSelecting(toSelecting: Boolean) {
        selecting = toSelecting
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).setRefreshEnabled(!selecting)
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).setLoadMoreEnabled(!selecting)
        selectedOrders.clear()
        getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).getAdapter().refresh()
    }

    /**
     * Reports only on the rows currently loaded in the list.
     */
    fun isListEmpty(): Boolean {
        return getView()!!.findViewById<RefreshLayout>(R.id.refresh_layout).list.isEmpty()
    }
}
