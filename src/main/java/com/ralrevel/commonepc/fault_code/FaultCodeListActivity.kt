/*
 * Shows the paged history of fault-code queries in a RefreshLayout, where each row opens its
 * report or can be swiped to delete. Pull-to-refresh and load-more both go through loadData3,
 * which resets or advances the page field and requests the list from FaultCodeApi. It then parses
 * the "lists" array of the response data with Gson and either replaces or appends the adapter
 * rows. A successful delete closes that row's swipe menu, refreshes the list and posts a MarkerTwo
 * event on the default EventBus. Every result callback runs on the main thread because
 * FaultCodeApi observes there.
 */
package com.ralrevel.commonepc.fault_code

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.noDataView
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.FaultCodeQueryItem
import com.ralrevel.commonepc.marker.MarkerTwo
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.ralrevel.commonepc.widgets.SwipeMenuLayout
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import org.greenrobot.eventbus.EventBus
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.peldevia.utillibrary.json.JsonUtils.getString

/**
 * 故障码查询历史列表页
 * 展示故障码查询记录，支持滑动删除
 */
class FaultCodeListActivity : EpcBaseActivity() {

    /**
     * Holds the next page to request. It starts at 1, is reset to 1 on refresh and is incremented
     * after each successful load.
     */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.epc_layout_fault_code_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Without an intent or a "title" extra, the default history title is used.
        val type = intent?.getStringExtra("title") ?: "故障码查询历史"
        titleBar?.setTitle(type)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // The adapter is typed Any, so the converter casts each item to FaultCodeQueryItem;
        // loadData3 only ever supplies lists of that type.
        findViewById<RefreshLayout>(R.id.refresh_layout).setAdapter(
            RBAdapter<Any>(this.baseContext)
                .setLayoutId(R.layout.epc_layout_item_fault_code)
                .setConverter { helper, item ->
                    val data = item as FaultCodeQueryItem
                    // Read once per bind for the click lambdas below, with null fields turned into
                    // empty strings.
                    val orderId = data.order_id ?: ""
                    val reportUrl = data.report_url ?: ""
                    // 设置标题和时间
                    helper.setText(R.id.item_fault_code_title, data.title?:"")
                    helper.setText(R.id.item_fault_code_subtitle, data.timestamp?:"")
                    // 点击查看报告
                    helper.findView<View>(R.id.ll_item_fault_code).singleClick {
                        // The zhuge call runs before the URL check, so it happens even when the
                        // record has no report.
                        HostPlugin.zhuge("来源", "故障码查询历史页", "进入故障码查询结果页")
                        // A record without a report_url only gets a toast; no page is opened.
                        if (reportUrl.isEmpty()) {
                            this@FaultCodeListActivity.toast("未查询到此车辆故障码信息")
                            return@singleClick
                        }
                        HostPlugin.openH5Page(this@FaultCodeListActivity, reportUrl)
                    }
                    // 删除按钮
                    val tvDelete = helper.findView<TextView>(R.id.tv_delete)
                    val swipeMenu = helper.findView<SwipeMenuLayout>(R.id.swipe_menu_layout)
                    swipeMenu.setSwipeEnabled(true)
                    tvDelete.singleClick {
                        // Deletes just this row's record through the batch endpoint, passing its
                        // one order_id.
                        FaultCodeApi.batchDeleteFaultCodes(orderId)
                            .map { BaseModel(it) }
                            .subscribe({
                                // A false status shows the server's message and leaves the row and
                                // the list as they were.
                                if (!it.status) {
                                    this@FaultCodeListActivity.toast(it.msg)
                                } else {
                                    swipeMenu.closeMenu()
                                    // The whole list is refreshed rather than this row being
                                    // removed locally.
                                    findViewById<RefreshLayout>(R.id.refresh_layout).refresh()
                                    // 发送记录删除事件
                                    EventBus.getDefault().post(MarkerTwo())
                                }
                            }, {
                                // A request or BaseModel failure only shows a generic error toast,
                                // and closeMenu is not called.
                                ToastUtil.toastError()
                            })
                    }
                }
        ).noDataView(resolveThemeAttr(R.attr.epcNoData).resourceId, "暂无查询历史")
            .setRefreshListener(object : OnRefreshListener {
                // Refresh passes true so loadData3 restarts at page 1 and replaces the rows.
                // Load-more passes false so the next page is appended.
                override fun onRefresh() {
                    loadData3(true)
                }
            }).setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    loadData3(false)
                }
            }).setBadNetworkView(BadNetworkView(this))
            .refresh()

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val shapeDrawable = ContextCompat.getDrawable(this, R.drawable.epc_bg_divider)
        // getDrawable returns null when the resource cannot be loaded, and the !! turns that into
        // an exception.
        dividerItemDecoration.setDrawable(shapeDrawable!!)
        findViewById<RefreshLayout>(R.id.refresh_layout).recyclerView.addItemDecoration(dividerItemDecoration)
    }

    /**
     * 加载故障码查询历史列表
     */
    @SuppressLint("CheckResult")
    private fun loadData3(isRefresh: Boolean) {
        // Load-more keeps the current page value, which already points past the last page
        // received.
        if (isRefresh) {
            page = 1
        }
        FaultCodeApi.fetchFaultCodeList(page.toString())
            .map { BaseModel(it) }
            .subscribe({
                // On a false status the server message is shown, and both page and the rows stay
                // unchanged.
                if (!it.status) {
                    toast(it.msg)
                } else {
                    // Advanced only on success, so a failed load-more asks for the same page
                    // again. For example, a refresh requests page 1 and sets page to 2; the next
                    // load-more requests 2 and sets 3.
                    page++
                    val json = getString(it.data, "lists") ?: "[]"
                    // When getString yields null, json falls back to "[]" and models becomes an
                    // empty list.
                    val gson: Gson = Gson()
                    var type: Type = object : TypeToken<List<FaultCodeQueryItem>>() {}.type
                    // A ParameterizedType for which isWildcard() is true is replaced by its raw
                    // type; any other type goes through removeTypeWildcards() before Gson parses
                    // with it.
                    type = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    val models: List<FaultCodeQueryItem> = gson.fromJson<List<FaultCodeQueryItem>>(json, type)
                    // The isRefresh flag chosen by the listener decides this. Refresh replaces the
                    // adapter's rows, while load-more appends the new page after them.
                    if (isRefresh) {
                        findViewById<RefreshLayout>(R.id.refresh_layout).setData(models)
                    } else {
                        findViewById<RefreshLayout>(R.id.refresh_layout).addData(models)
                    }
                }
            }, {
                ToastUtil.toastError()
                // Runs after the toast for any failure of the request or of building BaseModel,
                // letting the RefreshLayout leave its loading state.
                findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
            })
    }
}
