/*
 * Shows a batch of personal car listings for the "conId" passed in the intent, lets the user load
 * another batch, and buys the batch on screen. initData requests the list using the stored offset
 * and then saves the offset the server returns, so each "换一批" tap fetches the next batch. The same
 * response fills the buy button text and decides whether the batch button and the tip header are
 * shown. Buying joins the infoIds of the listed items into one parameter, creates an order, opens
 * OrderSureActivity, and then goes to PersonalCarMyListActivity when that screen emits a result.
 */
package com.ralrevel.kotlin.modules.personal_car

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalCar
import com.ralrevel.price.modules.MVPActivity
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_personage_car_look.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class PersonalCarLookActivity : MVPActivity() {

    /**
     * Empty for the first request. After each successful load it holds the server's "offset", and
     * it becomes null if the response has none.
     */
    var offset: String? = ""
    lateinit var adapter: SBAdapter<PersonalCar>

    /**
     * carSourceType is passed to OrderSureActivity as the "type" extra.
     */
    companion object {
        // 个人车源
        val carSourceType = "个人车源"
        val typeCode = "12"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personage_car_look
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("查看车源")
        titleBar.rightButton.text = "换一批"
        titleBar.rightButton.compoundDrawablePadding = dip(7)
        titleBar.rightButton.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_change), null, null, null)
        // Calls initData, which sends the saved offset, so the list is replaced by the next batch
        // rather than reloaded.
        titleBar.setRightClickListener {
            EventTracker(mContext)
                    .setParam("来源", "查看个人车源-换一批")
                    .track("查看个人车源-换一批")
            initData()
        }

        tv_buy.onClick {
            EventTracker(mContext)
                    .setParam("来源", "查看个人车源-购买车源")
                    .track("购买个人车源")
            // The guard is needed because reduce in requestBuyOrder throws on an empty list.
            if (adapter.data.isNotEmpty())
                requestBuyOrder()
        }

        adapter = SBAdapter<PersonalCar>(mContext).setLayoutId(R.layout.item_personage_car_look_list)
                .bindViewData(this::bindViewData)

        lv_car.adapter = adapter
    }

    private fun requestBuyOrder() {
        // The infoIds are joined with commas. For example, items with infoIds 5, 8 and 9 give
        // info_ids "5,8,9".
        HttpUtil.Builder("pro/v1/car-src/create-order")
                .Params("info_ids", (adapter.data as List<PersonalCar>).map { it.infoId }.reduce { a1, a2 -> "$a1,$a2" })
                .Params("con_id", intent.getStringExtra("conId"))
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mContext) }
                .subscribe({
                    val order_id = JsonUtils.getString(it.data, "order_id")
                    // The !! throws if the response data has no "order_id".
                    openOrderSure(order_id!!)
                }, { it.printStackTrace() })
    }

    fun bindViewData(holder: Holder, item: PersonalCar) {
        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.modelName)
        holder.setText(R.id.tv_info, item.info)

        holder.setText(R.id.tv_eval_price, "车300估价：${item.evalPrice}")
        // The checked state marks whether an evaluation price is present.
        holder.setChecked(R.id.tv_eval_price, item.evalPrice.isNotEmptyStr())

        val txtOwnerPrice = holder.getView<TextView>(R.id.tv_owner_price)
        txtOwnerPrice.text = Html.fromHtml("车主报价：<font color='#ff6600'>" + item.price + "</font>")
    }

    override fun initData() {
        HttpUtil.Builder("pro/v1/car-src/index")
                .Params("con_id", intent.getStringExtra("conId"))
                .Params("offset", offset)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { it.trueStatus(mContext) }
                .subscribe({
                    // Stored first so that the next "换一批" request continues from this point.
                    offset = JsonUtils.getString(it.data, "offset")
                    // count, price and coin_price are inserted into the label as they are, so a
                    // missing value shows up as "null".
                    val count = JsonUtils.getString(it.data, "count")
                    val price = JsonUtils.getString(it.data, "price")
                    val consumption = JsonUtils.getString(it.data, "coin_price")
                    tv_buy.text = "购买${count}条车源线索（${price}元，金币价${consumption}）"
                    val json = JsonUtils.getString(it.data, "lists")
                    var list: List<PersonalCar>? = null
                    if (json != null) {
                        val type = object : TypeToken<List<PersonalCar>>() {}.type
                        // strip wildcard type arguments before handing the type to Gson
                        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                        val parsed: List<PersonalCar> = Gson().fromJson(json, rawType)
                        list = parsed
                    }
                    // If "lists" is absent, list stays null and is handed to the adapter
                    // unchanged.
                    adapter.setData(list)
                    // When show_page is false, the batch button is hidden and no tip header is
                    // added.
                    if (!JsonUtils.getBoolean(it.data, "show_page")) {
                        titleBar.hideRightButton()
                    } else {
                        titleBar.showRightButton()
                        // The header is added only once. Later loads keep the first max_count text
                        // even if the value changes.
                        if (lv_car.headerViewsCount == 0) {
                            val maxCount = JsonUtils.getString(it.data, "max_count")
                            lv_car.addHeaderView(createTipView("单次最多可购买<font color='#2a8cff'>${maxCount}条</font>车源线索<br>查看其它车源可点击右上角“换一批”"))
                        }
                    }
                }, {
                    it.printStackTrace()
                    // On a request or parsing error, the bad-network view replaces the content.
                    showBadNetworkView()
                })
    }

    /**
     * Builds the ListView header: a padded TextView that renders the given HTML, such as the font
     * colour and line break in the tip text.
     */
    fun createTipView(text: String): View {
        val view = TextView(mContext)
        view.setBackgroundResource(R.color.blue_e9f3ff)
        view.setTextColor(resources.getColor(R.color.gray666666))
        view.setTextSize(12f)
        view.setLineSpacing(dip(7).toFloat(), 1f)
        view.setPadding(dip(15), dip(10), dip(15), dip(10))
        view.text = Html.fromHtml(text)
        return view
    }

    private fun openOrderSure(order_id: String) {
        ActivityResultStarter.with(this)
                .request(Intent(this, OrderSureActivity::class.java), "type" to carSourceType, "order_id" to order_id)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    // Runs for any emitted result. The result code and data are not checked.
                    startActivity<PersonalCarMyListActivity>()
                }, { it.printStackTrace() })
    }
}
