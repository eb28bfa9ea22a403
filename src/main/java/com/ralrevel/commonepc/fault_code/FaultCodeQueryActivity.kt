/*
 * Lets the user type a vehicle fault code, sends it to the server and opens the returned report
 * page, and lists the user's recent queries underneath. On start it registers on EventBus, builds
 * the history list (which starts the first history fetch), binds the click handlers, and fetches a
 * config that fills the banner, the title tip and the sample-report link. A successful query or
 * row deletion posts a refresh event. The activity receives that event on the main thread and
 * reloads the history from the server. The `reportExample` field is written by the config load and
 * read by the sample-link click, and `onDestroy` removes the EventBus registration.
 */
package com.ralrevel.commonepc.fault_code

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getBoolean
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.hideKeyboard
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.extend.kson.fromJson
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.marker.MarkerTwo as RefreshRecentEvent
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.FaultCodeConfigInfo
import com.ralrevel.commonepc.data.FaultCodeQueryItem
import com.ralrevel.commonepc.image.load
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.EpcClearEditText
import com.ralrevel.commonepc.widgets.IdentifyFailureTip
import com.ralrevel.commonepc.widgets.SwipeMenuLayout
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.peldevia.utillibrary.json.JsonUtils.getString
import com.peldevia.utillibrary.json.JsonUtils.getBoolean

class FaultCodeQueryActivity : EpcBaseActivity() {

    /**
     * Assigned in `setupRecyclerView` before it calls `loadHistory`, whose success path uses this
     * adapter, so that setup must run first.
     */
    private lateinit var adapter: RBAdapter<FaultCodeQueryItem>
    private lateinit var loadingHelper: IdentifyFailureTip
    /**
     * Empty until the config arrives; the sample-link click uses `EpcConfig.reportUrl` while this
     * is still empty.
     */
    private var reportExample: String = ""

    override fun getLayoutId(): Int = R.layout.epc_activity_fault_code_query

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        val title = intent?.getStringExtra("title") ?: "车辆故障码查询"
        titleBar?.setTitle(title)

        // The `isRegistered` check keeps a repeated call from registering this instance twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        loadingHelper = IdentifyFailureTip(this)

        setupRecyclerView()
        bindListeners()
        loadFaultCodeConfig()
    }

    @SuppressLint("CheckResult")
    private fun loadFaultCodeConfig() {
        FaultCodeApi.fetchFaultCodeConfig()
            .map { BaseModel(it) }
            .subscribe({ result ->
                if (result.status) {
                    val json = result.data
                    // If parsing yields null, the whole block is skipped and the tip, banner and
                    // sample link keep their defaults.
                    val config = Gson().fromJson(json, FaultCodeConfigInfo::class.java)
                    config?.let {
                        // A null `report_example` falls back to the configured URL here. An empty
                        // string is stored as is and replaced only when the sample link is
                        // clicked.
                        reportExample = it.report_example ?: EpcConfig.reportUrl
                        val secondaryTitleView = findViewById<TextView>(R.id.tv_title_tip)
                        val secondaryText = it.banner?.tip ?: "免费查询车辆故障码"
                        secondaryTitleView.text = secondaryText

                        val picUrl = it.banner?.pic_url
                        // A null or empty picture URL leaves the banner image as the layout
                        // defines it.
                        if (!picUrl.isNullOrEmpty()) {
                            val bannerIv = findViewById<ImageView>(R.id.banner)
                            bannerIv.load(picUrl)
                        }
                    }
                }
            }, {
                // A failed config load only logs, so the title tip and banner keep their layout
                // defaults; the sample report then falls back to EpcConfig.reportUrl when touched.
                it.printStackTrace()
            })
    }

    private fun bindListeners() {
        findViewById<TextView>(R.id.tv_sample).singleClick {
            HostPlugin.openH5Page(this, reportExample.ifEmpty { EpcConfig.reportUrl })
        }

        findViewById<TextView>(R.id.tv_query).singleClick {
            val cetCode = findViewById<EpcClearEditText>(R.id.cet_code)
            val code = cetCode.text.toString()
            // Only emptiness and length are checked. For example, "P030" (4 characters) is
            // rejected as incomplete and "P0300" is sent; longer input or any character set
            // passes.
            if (code.isEmpty()) {
                toast("请输入车辆故障码")
                return@singleClick
            }
            if (code.length < 5) {
                toast("请输入完整故障码")
                return@singleClick
            }

            // The loading state shown here is cleared in both the success and the error callback,
            // so neither outcome leaves it on screen.
            hideKeyboard(cetCode)
            showLoading()

            FaultCodeApi.queryByObdCode(code)
                .map { BaseModel(it) }
                .subscribe({ result ->
                    hideLoading()
                    if (result.status) {
                        HostPlugin.zhuge("来源", "故障码查询页点击免费查询", "进入故障码查询结果页")
                        // The input is cleared only when the status is true; on a false status the
                        // code stays so the user can correct it.
                        val cetCodeInput = findViewById<EpcClearEditText>(R.id.cet_code)
                        cetCodeInput.setText("")
                        // Reload the recent query list
                        EventBus.getDefault().post(RefreshRecentEvent())
                        // A success status without a `report_url` counts as "no information found"
                        // rather than as an error.
                        val reportUrl = getString(result.data, "report_url") ?: ""
                        if (reportUrl.isNotEmpty()) {
                            HostPlugin.openH5Page(this, reportUrl)
                        } else {
                            toast("未查询到此车辆故障码信息")
                        }
                    } else {
                        toast(result.msg)
                    }
                }, {
                    hideLoading()
                    ToastUtil.toastError()
                })
        }

        findViewById<LinearLayout>(R.id.ll_more_history).singleClick {
            HostPlugin.zhuge("来源", "故障码查询页点击更多查询记录", "进入故障码查询历史页")
            startActivity<FaultCodeListActivity>()
        }
    }

    private fun setupRecyclerView() {
        val rv = findViewById<RecyclerView>(R.id.rv_fault_code_history)
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The `!!` throws at setup if the divider drawable cannot be resolved.
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.epc_bg_divider)!!)
        findViewById<RecyclerView>(R.id.rv_fault_code_history).addItemDecoration(itemDecoration)

        adapter = RBAdapter<FaultCodeQueryItem>(this)
            .setLayoutId(R.layout.epc_layout_item_fault_code)
            .setConverter(object : ItemConverter<Any?> {
                override fun convert(helper: ViewHelper, item: Any?) {
                    val faultCode = item as FaultCodeQueryItem
                    helper.setText(R.id.item_fault_code_title, faultCode.title)
                    helper.setText(R.id.item_fault_code_subtitle, faultCode.timestamp)
                    // The click handler is bound again on every convert, so it always uses the
                    // item currently shown in that row.
                    helper.findView<View>(R.id.ll_item_fault_code).singleClick {
                        HostPlugin.zhuge("来源", "故障码查询页底部最近3条", "进入故障码查询结果页")
                        val reportUrl = faultCode.report_url ?: ""
                        if (reportUrl.isNotEmpty()) {
                            HostPlugin.openH5Page(this@FaultCodeQueryActivity, reportUrl)
                        } else {
                            this@FaultCodeQueryActivity.toast("未查询到此车辆故障码信息")
                        }
                    }
                    val tvDelete = helper.findView<TextView>(R.id.tv_delete)
                    val swipeMenuLayout = helper.findView<SwipeMenuLayout>(R.id.swipe_menu_layout)
                    swipeMenuLayout.setSwipeEnabled(false)

                    tvDelete.singleClick {
                        val orderId = faultCode.order_id
                        // A null `order_id` is sent as an empty string. On success the row is not
                        // removed locally; the refresh event reloads the list from the server
                        // instead.
                        FaultCodeApi.batchDeleteFaultCodes(orderId ?: "")
                            .map { BaseModel(it) }
                            .subscribe({ result ->
                                if (result.status) {
                                    swipeMenuLayout.closeMenu()
                                    EventBus.getDefault().post(RefreshRecentEvent())
                                } else {
                                    this@FaultCodeQueryActivity.toast(result.msg)
                                }
                            }, {
                                ToastUtil.toastError()
                            })
                    }
                }
            })
        findViewById<RecyclerView>(R.id.rv_fault_code_history).adapter = adapter
        loadHistory()
    }


    @SuppressLint("CheckResult")
    fun loadHistory() {
        FaultCodeApi.fetchFaultCodeSummary()
            .map { BaseModel(it) }
            .subscribe({  result ->
                if (result.status) {
                    // A missing `lists` value becomes an empty JSON array, which parses to an
                    // empty list and hides the history module.
                    val listJson = getString(result.data, "lists") ?: "[]"
                    val list = Gson().fromJson<List<FaultCodeQueryItem>>(listJson)
                    // The "more history" link is toggled from `show_more` alone, whether or not
                    // the list is empty.
                    val showMore = getBoolean(result.data, "show_more")
                    findViewById<LinearLayout>(R.id.ll_more_history).isShow(showMore)
                    if (list.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_history_module).show()

                        adapter.setData(list)
                        adapter.refresh()
                    } else {
                        findViewById<LinearLayout>(R.id.ll_history_module).gone()
                    }
                } else {
                    // A false status only shows the message and leaves the module's visibility as
                    // it was.
                    toast(result.msg)
                }
            }, {
                // A request error hides the module, so a stale list from an earlier load is not
                // left showing.
                findViewById<LinearLayout>(R.id.ll_history_module).gone()
            })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here matches the registration in `initView`, so no refresh events reach
        // this activity after it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshRecent(event: RefreshRecentEvent) {
        loadHistory()
    }
}
