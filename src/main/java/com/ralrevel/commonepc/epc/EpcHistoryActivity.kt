/*
 * Shows a paged, refreshable list of past EPC query records in a RefreshLayout driven by an
 * RBAdapter. initView sets the title and calls setupList, which binds each row, wires refresh and
 * load-more to loadData2 and starts the first load. loadData2 requests one page from EpcOrderApi,
 * parses its "lists" JSON array into EpcQueryItem objects with Gson, and then replaces or appends
 * the rows. pageIndex is the only state shared between calls, and it moves forward only after a
 * successful response.
 */
package com.ralrevel.commonepc.epc

import android.annotation.SuppressLint
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.marker.MarkerOne
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.EpcQueryItem
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.ralrevel.commonepc.widgets.EmptyDataView
import com.ralrevel.commonepc.widgets.SwipeMenuLayout
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.epc_layout_epc_history.*
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.peldevia.utillibrary.json.getString2 as getString

class EpcHistoryActivity : EpcBaseActivity() {


    /**
     * Next page for load-more to request; after a successful refresh of page 1 it becomes 2.
     */
    private var pageIndex = 1

    override fun getLayoutId(): Int = R.layout.epc_layout_epc_history


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("EPC查询历史")

        setupList()
    }

    private fun setupList() {
        val emptyView = EmptyDataView(this).apply {
            setContent("暂无查询历史")
        }

        refresh_layout.setAdapter(RBAdapter<Any>(this)
                .setLayoutId(R.layout.epc_layout_item_epc).setConverter { holder, data ->
                    val item: EpcQueryItem = data as EpcQueryItem
                    holder.setText(R.id.tv_title, item.title)
                    holder.setText(R.id.tv_time, item.timestamp)
                    holder.setText(R.id.tv_vin, item.vin)
                    // The checked state of ll_vin follows whether this item has a non-empty VIN.
                    holder.setChecked(R.id.ll_vin, !item.vin.isNullOrEmpty())
                    val llEpcItem = holder.findView<LinearLayout>(R.id.ll_epc_item)
                    llEpcItem.setOnLongClickListener {
                        if (!item.vin.isNullOrEmpty()) {
                            val clipboard: ClipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                            clipboard.setText(item.vin)
                            toast("VIN码已复制")
                        }
                        // Returning true consumes the long press even when there is no VIN, so
                        // nothing is copied and no other long-press handling runs.
                        true
                    }
                    val delete = holder.findView<TextView>(R.id.tv_delete)
                    val menuItem = holder.findView<SwipeMenuLayout>(R.id.swipe_menu_layout)
                    // Swiping is turned off for every row, so the user cannot drag the swipe menu
                    // open on this list.
                    menuItem.setSwipeEnabled(false)
                    delete.singleClick {
                        // A null order_id is sent to the API as an empty string rather than
                        // skipped.
                        val ids = item.order_id ?: ""
                        EpcOrderApi.getOrdersByIds(ids)
                                .map { response -> BaseModel(response) }
                                .subscribe({ res ->
                                    if (res.status) {
                                        menuItem.closeMenu()
                                        // On success the list reloads, and MarkerOne is posted on
                                        // the default EventBus so that subscribers elsewhere can
                                        // react.
                                        refresh_layout.refresh()
                                        EventBus.getDefault().post(MarkerOne())
                                    } else toast(res.msg)
                                }, { ToastUtil.toastError() })
                    }
                    // This is the same ll_epc_item view as the long-press target, so a tap opens
                    // the order detail and a long press copies the VIN.
                    val rootView = holder.findView<LinearLayout>(R.id.ll_epc_item)
                    rootView.singleClick {
                        val ids = item.order_id ?: ""
                        EpcOrderApi.loadOrderDetailAndTrack(this@EpcHistoryActivity, ids, "EPC查询历史页")
                    }
                }).setBadNetworkView(BadNetworkView(this))
                .setEmptyView(emptyView)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadData2(true)
                    }

                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadData2(false)
                    }

                })
        refresh_layout.getRecyclerView().addItemDecoration(
                DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
                    // The non-null assertion throws if the divider drawable cannot be resolved.
                    setDrawable(ContextCompat.getDrawable(this@EpcHistoryActivity, R.drawable.epc_bg_divider)!!)
                }
        )
        // Initial load of page 1, replacing any existing rows.
        loadData2(true)
    }

    @SuppressLint("CheckResult")
    private fun loadData2(isRefresh: Boolean) {
        // A refresh always asks for page 1, while load-more uses pageIndex; after two successful
        // loads, load-more requests page 3.
        val requestPage = if (isRefresh) 1 else pageIndex
        EpcOrderApi.getOrdersByPage(requestPage)
                .map { response -> BaseModel(response) }
                .subscribe({ res ->
                    if (res.status) {
                        // pageIndex is advanced only when status is true, so a failed load-more
                        // retries the same page next time.
                        pageIndex = requestPage + 1
                        // A missing "lists" key falls back to "[]", which yields an empty list.
                        val keyValue = res.data.getString("lists")?:"[]"
                        val gson  = Gson()
                        // Resolve the list type without wildcards so Gson can deserialize it
                        val type = object : TypeToken<List<EpcQueryItem>>() {}.type
                        val skType: Type
                        // If isWildcard holds, Gson gets the raw List type; otherwise it gets the
                        // List<EpcQueryItem> type with its wildcards removed.
                        skType = if (type is ParameterizedType && isWildcard(type)) {
                            type.rawType
                        } else {
                            type.removeTypeWildcards()
                        }
                        val clazz = skType
                        val obj = gson.fromJson<Any>(keyValue, clazz)
                        val list = obj as List<EpcQueryItem>

                        // A refresh replaces all rows, while load-more appends the new page after
                        // the existing ones.
                        if (isRefresh) refresh_layout.setData(list) else refresh_layout.addData(list)
                    } else toast(res.msg)
                }, {
                    toast("网络连接已断开")
                    // Lets the refresh layout leave its loading state after a network error.
                    refresh_layout.onRequestError()
                })
    }

}
