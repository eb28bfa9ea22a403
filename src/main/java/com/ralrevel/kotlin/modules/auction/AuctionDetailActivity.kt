/*
 * Shows the details of one auction order, which initData loads from the server by id. The parsed
 * AuctionDetailInfo is stored in info, and bindInfo pushes it into the views. The customer-service
 * button in the title bar and the pay button both read info later, so neither does anything until
 * loading succeeds. Each row of the detail list is filled by DetailItemConverter, and request
 * errors go to ErrorPrinter.
 */
package com.ralrevel.kotlin.modules.auction

import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.AuctionDetailInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import kotlinx.android.synthetic.main.activity_auction_detail.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class AuctionDetailActivity : MVPActivity() {

    /**
     * Stays null until the success callback in initData assigns it.
     */
    var info: AuctionDetailInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_auction_detail
    }

    fun initPresenter() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("拍卖详情")
        titleBar.showRightButton()
        titleBar.setRightButtonText("联系客服")
        // Opens a dialog showing the customer's name and value. Its confirm button passes the
        // value to ClipboardUtils.callPhone.
        titleBar.setRightClickListener(View.OnClickListener {
            info?.run {
                val view = DialogBuilder2(context)
                        .setTitle(this.customer?.name)
                        .setMessage(this.customer?.value)
                        .setMessageGravity(Gravity.CENTER)
                        .setSureText2("呼叫")
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureListener(View.OnClickListener {
                            ClipboardUtils.callPhone(this@AuctionDetailActivity, this@AuctionDetailActivity.info!!.customer?.value)
                        })
                        .create()
                view.show()
            }
        })
        tv_go_pay.onClick {
            info?.run {
                // Hands payUrl to SimpleWebViewActivity under the extra key "url".
                AnkoInternals.internalStartActivity(this@AuctionDetailActivity, SimpleWebViewActivity::class.java, arrayOf("url" to this.payUrl))
            }
        }
    }

    override fun initData() {
        // The key "acutionID" must match, character for character, the key the launching code puts
        // into the intent.
        HttpUtil.Builder("demo/auction/get_auction_order_info")
                .Params("id", intent.getStringExtra("acutionID"))
                .Obget()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    // AuctionDetailInfo is a plain class, so this type is not a ParameterizedType
                    // and the removeTypeWildcards branch is taken.
                    val type: Type = AuctionInfoTypeToken().type
                    // Wildcard-only generics use their raw type, others get their wildcards stripped
                    val jsonType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                    info = Gson().fromJson<AuctionDetailInfo>(it, jsonType)
                    // bindInfo runs only after info has been assigned.
                    bindInfo(info!!)
                },
                        ErrorPrinter)

    }

    fun bindInfo(info: AuctionDetailInfo) {
        // Only status "1" makes the pay button visible. Any other status leaves its visibility as
        // the layout defines it.
        when (info.status) {
            "1" -> tv_go_pay.visibility = View.VISIBLE
        }

        // A bond of "0" keeps the row hidden. A bond of "500" shows the row with the text "￥500".
        if ("0" != info.deduction_bond) {
            fl_bond.visibility = View.VISIBLE
            tv_deduction_bond.text = "￥" + info?.deduction_bond
        }
        tv_state.text = info.status_msg
        // The reason line is filled and shown only when desc passes isNotEmptyStr.
        if (info.desc.isNotEmptyStr()) {
            tv_reason.text = info.desc
            tv_reason.visibility = View.VISIBLE
        }
        tv_platform.text = info.auctionPlat
        tv_car_name.text = info.carName
        // A new adapter is built on each bind, with one row per entry in info.detail.
        ns_listview.adapter = ListViewAdapter<AuctionDetailInfo.DetailBean>(context)
                .setLayoutId(R.layout.item_auction_detail_info_list)
                .withData(info.detail)
                .setConverter(DetailItemConverter)

    }

}
