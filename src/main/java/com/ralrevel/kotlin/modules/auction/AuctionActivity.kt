/*
 * Shows the car-source auction screen: it loads auction info from the server, shows the deposit
 * balance and a strategy image, and lists auction platforms. Tapping a platform row asks the
 * server for that platform's auction URL. On success it opens the URL in a web view. On failure it
 * shows a dialog that leads either to user authentication or to deposit recharge, chosen by the
 * returned code. Each time the screen becomes visible again, everything is reloaded, and every
 * error path only prints a stack trace.
 */
package com.ralrevel.kotlin.modules.auction

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.ralrevel.kotlin.modules.auction.deposit.MyDepositActivity
import com.ralrevel.kotlin.modules.auction.deposit.RechargeDepositActivity
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.AuctionPlatInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_auction.*
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class AuctionActivity : MVPActivity() {
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车源拍卖")
        tv_deposit.onClick { startActivity<MyDepositActivity>() }

    }

    override fun initData() {
        val req = HttpUtil.Builder("demo/auction/get_auction_info").Obget()
        // The "bond" field fills the deposit text and "strategy_pic_url" feeds the image.
        // "auction_plats" is a JSON array string that is parsed into the platform list.
        req.applySchedulersLifeLoadingSuccess(this).subscribe({
            t ->
            tv_deposit.text = JsonUtils.getString(t, "bond")
            iv_strategy.loadImage(JsonUtils.getString(t, "strategy_pic_url"))
            // If "auction_plats" is absent, the let block is skipped and plats is null, so the
            // adapter gets null data.
            val plats = JsonUtils.getString(t, "auction_plats")?.let { json ->
                val type = AuctionPlatListToken().type
                // 通配泛型时按原始类型解析
                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeWildcards()
                Gson().fromJson<List<AuctionPlatInfo>>(json, rawType)
            }
            // A new adapter is built on every load, including each reload from onRestart, and it
            // replaces the previous one.
            nslv_plat.adapter = ListViewAdapter<AuctionPlatInfo>(mContext)
                    .withData(plats)
                    .setLayoutId(R.layout.item_auction_plat)
                    .setConverter { h, item -> bindViewData(h as Holder, item) }
        }, InitDataErrorHandler)

    }

    override fun onRestart() {
        super.onRestart()
        // 页面重新可见的时候, 需要刷新状态
        initData()
    }

    /**
     * Binds one platform row. The rule link opens ruleUrl in a web view under the "url" extra, and
     * a tap on the whole row requests that platform's auction URL by its id.
     */
    fun bindViewData(holder: Holder, info: AuctionPlatInfo) = holder.run {
        setText(R.id.tv_plat, info.name)
        getView<View>(R.id.tv_rule).onClick {
            startActivity<SimpleWebViewActivity>("url" to info.ruleUrl)
        }
        getView<ImageView>(R.id.iv_img).loadImage(info.pic_url)
        itemView.onClick {
            requestAuctionUrl(info.id)
        }

    }

    /**
     * The platform id arrives as type and is sent as the "type" request parameter.
     */
    private fun requestAuctionUrl(type: String) {
        val req = HttpUtil.Builder("demo/auction/get_auction_url").Params("type", type).Obget()
        req.applySchedulersLifeLoading(this).
                map(ToBaseModelMapper).
                subscribe({
                    // status and data come from the BaseModel that ToBaseModelMapper built out of
                    // the raw response string.
                    if (it.status) {
                        // The !! makes a successful response require a "url" field.
                        val url = JsonUtils.getString(it.data, "url")!!
                        startActivity<SimpleWebViewActivity>("url" to url)
                    } else {
                        val data = it.data
                        val code = if (data != null) JsonUtils.getString(data, "code") else null
                        // The !! makes a failed response require a "code" field inside data.
                        showEnrollDialog(code!!)
                    }
                }, LoadUrlErrorHandler)
    }

    private fun showEnrollDialog(code: String) {
        // Only the code "10" selects the authentication message and button; any other code, for
        // example "20", gets the recharge text and opens RechargeDepositActivity.
        val dialog = DialogBuilder(mContext).prepare().singleButton().
                setMessage(if (code == "10") "参与车源竞拍，请先完成用户认证" else "您的保证金余额不足，不能参与竞拍，请先完成保证金充值").
                positiveText(if (code == "10") "去认证" else "去充值").
                confirmColor(R.color.blue_2a8cff).
                gravity(Gravity.CENTER).
                positiveClick(View.OnClickListener {
                    if (code == "10") {
                        // Whatever fetchCertInfo emits is handed directly to startActivity; its
                        // errors go to LoginErrorHandler.
                        AuthRepository.fetchCertInfo(mContext).subscribe({
                            startActivity(it)
                        }, LoginErrorHandler)
                    } else {
                        startActivity<RechargeDepositActivity>()
                    }
                }).
                build()
        dialog.show()
    }

    override fun getLayoutId(): Int = R.layout.activity_auction

    fun onViewDestroyed() {

    }

    /**
     * Errors while loading auction info are only printed, so the screen keeps whatever it last
     * showed.
     */
    private object InitDataErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            t!!.printStackTrace()
        }
    }

    private object LoadUrlErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            t!!.printStackTrace()
        }
    }

    /**
     * Wraps the raw response string so the subscriber can read status and data.
     */
    private object ToBaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel = BaseModel(t)
    }

    /**
     * The subclass keeps the generic List<AuctionPlatInfo> type available at runtime for Gson.
     */
    private class AuctionPlatListToken : TypeToken<List<AuctionPlatInfo>>()

    private object LoginErrorHandler : Action1<Throwable> {
        override fun call(t: Throwable?) {
            logError(t)
        }

        private fun logError(t: Throwable?) {
            t!!.printStackTrace()
        }
    }
}
