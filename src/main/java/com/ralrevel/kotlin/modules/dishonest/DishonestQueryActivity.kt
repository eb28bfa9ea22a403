package com.ralrevel.kotlin.modules.dishonest

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.kotlin.help.ReportUrls
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.DishonestInfo
import com.ralrevel.price.modules.MVPActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * Query screen of the dishonest-person check: name and ID number are posted through DishonestOrderApi,
 * which opens payment; the three newest orders show below. The "info" extra, or a DishonestInfo posted on
 * the event bus by the order list, fills the form again for a new query.
 */
class DishonestQueryActivity : MVPActivity() {

    private val etName by lazy { findViewById<EditText>(R.id.et_name) }
    private val etIdCard by lazy { findViewById<EditText>(R.id.et_id_card) }
    private val checkbox by lazy { findViewById<CheckBox>(R.id.checkbox) }
    private val lvHistory by lazy { findViewById<ListView>(R.id.lv_history) }

    override fun getLayoutId(): Int = R.layout.activity_dishonest_query

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: DishonestOrderApi.queryTitle)
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        (intent.getSerializableExtra("info") as? DishonestInfo)?.let { reQuery(it) }
        findViewById<TextView>(R.id.tv_agreement).setSingleClickListener {
            startActivity<SimpleWebViewActivity>("url" to ReportUrls.getAgreementUrl(DishonestOrderApi.queryTitle))
        }
        findViewById<TextView>(R.id.tv_more).setSingleClickListener {
            startActivity<DishonestOrderActivity>("title" to DishonestOrderApi.queryTitle)
        }
        findViewById<TextView>(R.id.tv_query).setSingleClickListener { submitQuery() }
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        loadRecentOrders()
    }

    /** The name must be given and the ID number must have 18 characters, as on the other person queries. */
    private fun submitQuery() {
        val name = etName.text.toString().trim()
        val idNo = etIdCard.text.toString().trim()
        when {
            name.isEmpty() -> showMessage("请输入姓名")
            idNo.isEmpty() -> showMessage("请输入身份证号")
            idNo.length != 18 -> showMessage("请输入正确的身份证号")
            !checkbox.isChecked -> showMessage("您需要先同意并勾选用户协议")
            else -> DishonestOrderApi.createOrder(name, idNo, this) { loadRecentOrders() }
        }
    }

    private fun loadRecentOrders() {
        DishonestOrderApi.orderListRequest()
            .Params("page", "1")
            .Params("page_size", "3")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) return@subscribe
                val list: List<DishonestInfo> = Gson().fromJson(JsonUtils.getString2(it.data, "lists") ?: "[]",
                    object : TypeToken<List<DishonestInfo>>() {}.type)
                if (list.isEmpty()) {
                    findViewById<android.view.View>(R.id.ll_recent).goneView()
                    return@subscribe
                }
                findViewById<android.view.View>(R.id.ll_recent).showView()
                lvHistory.adapter = ListViewAdapter<DishonestInfo>(this)
                    .withData(list)
                    .setLayoutId(R.layout.item_dishonest_order_list)
                    .setConverter(DishonestListConverter { helper, item -> bindViewData(helper, item as DishonestInfo) })
            }, { it.printStackTrace() })
    }

    private fun bindViewData(helper: ViewHelper, item: DishonestInfo) {
        helper.setText(R.id.tv_name, item.name)
        helper.setText(R.id.tv_id_card, "身份证号 ${item.idNo}")
        helper.setText(R.id.tv_date, item.timestamp)
        helper.setText(R.id.tv_status, when (item.status) {
            "1" -> "待支付"
            "3" -> "查询中"
            "4", "-2" -> "报告已出"
            "-1" -> "退款成功"
            "-4" -> "交易关闭"
            else -> item.status
        })
        helper.setOnClickListener(R.id.tv_status) {
            DishonestOrderApi.loadOrderDetail(item.orderId, this, { }) { loadRecentOrders() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reQuery(info: DishonestInfo) {
        etName.setText(info.name)
        etIdCard.setText(info.idNo)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
