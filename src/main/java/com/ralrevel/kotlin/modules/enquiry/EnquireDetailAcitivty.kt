package com.ralrevel.kotlin.modules.enquiry

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import butterknife.ButterKnife
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarConfigerActivity
import com.ralrevel.price.data.Enquirydetailinfo
import com.ralrevel.price.event.CarConfigureEvent
import com.ralrevel.price.modules.MVPActivity
import org.greenrobot.eventbus.EventBus

/**
 * 同行批发详情: one car a dealer offers to peers (extra "carid"). The owner ("isOwner" "true", or the
 * server's is_owner) can change the asking price; others can call the seller. "src" names the page
 * it was opened from.
 */
class EnquireDetailAcitivty : MVPActivity() {

    private var carId = ""
    private var info: Enquirydetailinfo? = null

    override fun getLayoutId() = R.layout.activity_enquire_detail

    override fun initViews(savedInstanceState: Bundle?) {
        ButterKnife.bind(this)
        titleBar.setTitle("批发详情")
        carId = intent.getStringExtra("carid") ?: ""
    }

    override fun initData() {
        loadDetail()
    }

    private fun isOwner() = intent.getStringExtra("isOwner") == "true" || info?.isIs_owner == true

    private fun loadDetail() {
        HttpUtil.Builder("demo/carPeerSale/getSaleDetail")
                .Params("car_id", carId)
                .Params("sign", Crypt.b(this, "car_id$carId"))
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(BaseModelMapperH)
                .subscribe({ model ->
                    if (!model.status) {
                        showToast(model.msg)
                        return@subscribe
                    }
                    val detail = Gson().fromJson<Enquirydetailinfo>(model.data, EnquirydetailinfoTypeToken().type)
                    info = detail
                    bindDetail(detail)
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(this)
                })
    }

    private fun bindDetail(detail: Enquirydetailinfo) {
        findViewById<TextView>(R.id.tv_title).text =
                listOf(detail.brand_name, detail.series_name, detail.model_name).filter { !it.isNullOrEmpty() }.joinToString(" ")
        // A finished sale shows its closing text instead of the price.
        findViewById<TextView>(R.id.tv_price).text =
                if (!detail.priceDesc.isNullOrEmpty()) detail.priceDesc else "${detail.price ?: ""}万"
        findViewById<TextView>(R.id.tv_car_info).text =
                listOf(detail.reg_date, detail.mile_age?.let { "${it}万公里" }, detail.city_name)
                        .filter { !it.isNullOrEmpty() }.joinToString(" | ")
        findViewById<TextView>(R.id.tv_bid_count).text = "${detail.bid_count ?: "0"}人出价"
        findViewById<TextView>(R.id.tv_condition).text = conditionTags(detail)
        findViewById<TextView>(R.id.tv_bid).text = if (isOwner()) "修改价格" else "出价记录"
        val floatWin = detail.float_win
        if (floatWin != null && floatWin.isShow) PeerCircleFloat(window, floatWin)
    }

    /** Surface, interior and working state as rounded tags in the colours the server gives. */
    private fun conditionTags(detail: Enquirydetailinfo): CharSequence {
        val builder = SpannableStringBuilder()
        listOf(detail.surface to detail.surface_color, detail.interior to detail.interior_color,
                detail.work_state to detail.work_state_color).forEach { (text, color) ->
            if (text.isNullOrEmpty()) return@forEach
            val start = builder.length
            builder.append(text)
            val bg = try { Color.parseColor(color) } catch (e: Exception) { Color.GRAY }
            builder.setSpan(RoundBgSpan(bg, 8, Color.WHITE, 24f), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            builder.append(" ")
        }
        return builder
    }

    fun onclick(view: View) {
        val detail = info ?: return
        when (view.id) {
            R.id.ll_look_car_configure -> {
                EventBus.getDefault().postSticky(CarConfigureEvent().apply { this.info = detail })
                startActivity(Intent(this, CarConfigerActivity::class.java))
            }
            R.id.ll_bid -> if (isOwner()) showPriceDialog(detail) else
                startActivity(Intent(this, MyEnquiryBidActivity::class.java))
            R.id.ll_action -> if (!detail.user_tel.isNullOrEmpty())
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${detail.user_tel}")))
        }
    }

    private fun showPriceDialog(detail: Enquirydetailinfo) {
        val input = EditText(this)
        input.setText(detail.price)
        val dialog = AlertDialog.Builder(this).setTitle("修改价格(万元)").setView(input)
                .setPositiveButton("确定") { _, _ -> updatePrice(input.text.toString().trim()) }
                .setNegativeButton("取消", null).create()
        dialog.show()
    }

    private fun updatePrice(price: String) {
        HttpUtil.Builder("pro/v1/cars-peer/update-price")
                .Params("car_id", carId)
                .Params("price", price)
                .Params("price_talk", info?.priceTalk ?: "")
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ model ->
                    showToast(model.msg)
                    if (model.status) loadDetail()
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(this)
                })
    }
}
