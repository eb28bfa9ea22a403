package com.ralrevel.kotlin.modules.illegal

import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.kotlin.data.MonitorCarItem
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.event.RefreshMonitorEvent
import com.ralrevel.price.modules.MVPActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * The cars whose violations are watched: tab 0 those under watch, tab 1 those stopped (the shop's watch
 * count was full). A tap edits the car in AddNewMonitorActivity; the add button starts a new one, which
 * posts RefreshMonitorEvent with the tab to show.
 */
class IllegalMonitorActivity : MVPActivity() {

    private var tab = 0
    private val tabViews by lazy { listOf(findViewById<TextView>(R.id.tv_monitoring), findViewById<TextView>(R.id.tv_stopped)) }
    private val listView by lazy { findViewById<ListView>(R.id.lv_monitor) }

    override fun getLayoutId(): Int = R.layout.activity_illegal_monitor

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "违章监控")
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        tabViews.forEachIndexed { index, view -> view.setSingleClickListener { selectTab(index) } }
        findViewById<TextView>(R.id.tv_add).setSingleClickListener {
            startActivity<AddNewMonitorActivity>("title" to "添加车辆")
        }
    }

    override fun initData() {
        selectTab(tab)
    }

    private fun selectTab(index: Int) {
        tab = index
        tabViews.forEachIndexed { i, view -> view.isSelected = i == index }
        loadMonitors()
    }

    private fun loadMonitors() {
        val requestTab = tab
        HttpUtil.Builder("/pro/v1/illegal/control-list")
            .Params("is_control", if (requestTab == 0) "1" else "0")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                if (requestTab != tab) return@subscribe
                if (!it.status) {
                    showMessage(it.msg)
                    return@subscribe
                }
                val list: List<MonitorCarItem> = Gson().fromJson(JsonUtils.getString2(it.data, "lists") ?: "[]",
                    object : TypeToken<List<MonitorCarItem>>() {}.type)
                listView.adapter = ListViewAdapter<MonitorCarItem>(this)
                    .withData(list)
                    .setLayoutId(R.layout.item_illegal_monitor)
                    .setConverter(Function2Converter { helper: ViewHelper, item: Any -> bindViewData(helper, item as MonitorCarItem) })
                listView.emptyView = findViewById(R.id.tv_empty)
            }, {
                it.printStackTrace()
                showMessage("似乎已断开与互联网连接")
            })
    }

    private fun bindViewData(helper: ViewHelper, item: MonitorCarItem) {
        helper.setText(R.id.tv_plate, item.license_no)
        helper.setText(R.id.tv_vin, item.vin)
        helper.setText(R.id.tv_date, item.update_time)
        helper.setText(R.id.tv_illegal_info, item.illegal_info)
        helper.getItemView().setOnClickListener {
            startActivity<AddNewMonitorActivity>("title" to "编辑信息", "edit" to true, "info" to item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refresh(event: RefreshMonitorEvent) {
        if (event.isRefresh) selectTab(event.tab)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
