package com.ralrevel.kotlin.modules.auction.deposit

import android.app.ProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.kotlin.help.WalletService
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.price.R
import com.ralrevel.price.payment.PayUtil
import com.ralrevel.price.data.DataUtil
import com.ralrevel.price.data.OrderInfo
import com.ralrevel.price.data.PayInfo
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.json.getJsonString
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_recharge_deposit.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.json.JSONObject

/*
* <p> 描述：充值竞拍保证金Activity</p>
*/
class RechargeDepositActivity : MVPActivity() {

    lateinit var api: IWXAPI

    lateinit var msgApi: IWXAPI

    var outTradeNo: String? = null
    var minCarCount: Int = 5
    var eachBond: Double = 2000.toDouble()
    private val outTradeNoKey = "out_trade_no"

    override fun initViews2() {
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        msgApi = WXAPIFactory.createWXAPI(applicationContext, null)
        msgApi.registerApp(Util.getWXAppId(applicationContext))
        val ai = Util.getApplicationInfo(this)
        api = WXAPIFactory.createWXAPI(applicationContext, ai.metaData.getString("WX_APPID"))
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("保证金充值")
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        RxTextView.afterTextChangeEvents(et_mumber).subscribe {
            if (it.editable().toString().isEmpty()) {
                tv_pay_price.text = "0"
            } else {
                // Amount = eachBond × count. With the defaults, 2000.0 × 5 shows "10000.0",
                // because Double.toString keeps the decimal.
                tv_pay_price.text = ((eachBond * it.editable().toString().toInt()).toString())
            }
        }

        // Each box clears the other when it changes, so exactly one stays checked after any
        // toggle. getPayType relies on this.
        cb_wechat.setOnCheckedChangeListener { buttonView, isChecked -> cb_alipay.isChecked = !isChecked }
        cb_alipay.setOnCheckedChangeListener { buttonView, isChecked -> cb_wechat.isChecked = !isChecked }

        // click handler running in a coroutine
        tv_pay.onClick {
            if (et_mumber.text.toString().isEmpty()) {
                showMessage("请输入竞拍车辆数")
                return@onClick
            }
            // Until the wallet info arrives, the minimum checked here is the default of 5.
            if (et_mumber.text.toString().toInt() < minCarCount) {
                showMessage("竞拍车辆数不能少于${minCarCount}台")
                return@onClick
            }
            createBondOrder()
        }
    }

    override fun initData() {
        WalletService.instance.fetchWalletInfo(mContext, {
            // Server values replace the defaults of 5 cars and 2000 per car. An amount already
            // shown is only recomputed when the count field next changes.
            eachBond = it.auction.each_bond.toDouble()
            minCarCount = it.auction.count.toInt()
            tv_desc.text = "请输入竞拍车辆台数（最少" + minCarCount + "台，每台" + eachBond + "元保证金）"
        })
    }

    private fun createBondOrder() {
        HttpUtil.Builder("demo/auction/auction_bond_order_create")
                .Params("count", et_mumber.text.toString())
                .Params("opt", "recharge")
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    val orderInfo: OrderInfo = Gson().fromJson(it, object : TypeToken<OrderInfo>() {}.type)
                    // The order id goes on to payByWechat, which picks WeChat or Alipay from the
                    // checkbox.
                    payByWechat(orderInfo.orderId)
                }, {
                    it.printStackTrace()
                })
    }

    fun getPayType(): String {
        return if (cb_wechat.isChecked) {
            "4"
        } else "2"
    }

    // 查询授权订单支付结果
    fun queryOrderStatus() {
        // The property is copied into a local because a mutable property can't be smart-cast to
        // non-null after the check below.
        val outTradeNo = outTradeNo
        if (outTradeNo == null || outTradeNo.isEmpty()) {
            return
        }

        HttpUtil.Builder("api/inception/order_authorized/query_order")
                .Params("out_trade_no", outTradeNo)
                .Params("mch_type", "che300_pro")
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    // Any trade_state other than "SUCCESS", including a missing one, is shown as a
                    // failure.
                    val status = getJsonString(it, "trade_state")
                    if ("SUCCESS" == status) {
                        showPayResult(true)
                    } else {
                        showPayResult(false)
                    }
                }, {
                    it.printStackTrace()
                })
    }

    fun payByWechat(orderId: String) {
        outTradeNo = null

        // 2 支付宝、4 微信
        val params = HashMap<String, String>()
        params.put("order_type", "9")
        params.put("pay_type", getPayType())
        params.put("order_id", orderId)

        HttpUtil.Builder("api/inception/order_authorized/pay")
                .Params(params)
                .Obpost()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({
                    // The WeChat trade number is kept in a field because the result arrives later
                    // as a WxPayEvent, and queryOrderStatus reads it from there. Alipay gets its
                    // order number through the callback closure instead.
                    if (cb_wechat.isChecked) {
                        outTradeNo = JsonUtils.getString(it, outTradeNoKey)
                        PayUtil.payByWechat(this, it, api)
                    } else {
                        val payInfo = DataUtil.covertPayInfoFromJson(JSONObject(it))
                        launchPay(payInfo) { queryAlipayOrder(payInfo.orderNumber) }
                    }
                }, {
                    it.printStackTrace()
                })
    }

    @Subscribe
    fun wxPayResult(wxPayEvent: WxPayEvent) {
        queryOrderStatus()
        // The order status is queried for every WeChat result, whatever the pay code; a code of -1
        // only adds the login hint.
        if (wxPayEvent.paycode == -1) {
            showMessage("请先登录微信再支付")
        }
    }

    fun launchPay(payInfo: PayInfo, action: () -> Unit) {// 支付回调处理

        val mHandler = PayResultHandler(action = action, looper = Looper.myLooper())
        PayUtil.payByAlipay(this, payInfo, mHandler)
    }

    class PayResultHandler(private val action: () -> Unit, looper: Looper?) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            // Codes 10 and 30 both trigger the order query. Any other code is ignored, so no
            // result screen or dialog appears.
            when (msg.what) {
                10 -> action()
                30 -> action()
            }
        }
    }

    // 查询授权订单支付结果
    fun queryAlipayOrder(outTradeNo: String) {
        HttpUtil.Builder("api/inception/order_authorized/alipay_single_order_query")
                .Params("out_trade_no", outTradeNo)
                .Params("mch_type", "che300_pro")
                .Obpost()
                .applySchedulersLifeLoading(this)
                .subscribe({ if (BaseModel(it).status) showPayResult(true) else showPayResult(false) }, { it.printStackTrace() })

    }

    private fun showPayResult(success: Boolean, result: String = "") {
        if (success) {
            // The success screen gets the amount text as it stands at this moment.
            startActivity<DepositRecjargeSuccessActivity>(Pair("auctionPrice", tv_pay_price.text.toString()))
        } else {
            val dialog = ProgressDialog(mContext, R.style.DialogStyle)
            val dialogView = LayoutInflater.from(mContext).inflate(R.layout.pay_dialog, null)
            // show() comes before setContentView because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier.
            dialog.show()
            dialog.setContentView(dialogView)
            val tv_dialog_pay = dialogView.findViewById<TextView>(R.id.tv_dialog_pay)
            tv_dialog_pay.text = "支付失败"

            val img_pay_fail = dialogView.findViewById<ImageView>(R.id.img_pay_fail)
            img_pay_fail.visibility = View.VISIBLE

            val img_pay_ok = dialogView.findViewById<ImageView>(R.id.img_pay_ok)
            img_pay_ok.visibility = View.GONE
            // The dialog can't be dismissed by the user and closes itself after 2000 ms.
            dialog.setCancelable(false)
            runDelayed(2000) { dialog.dismiss() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the registration in initWxApi.
        EventBus.getDefault().unregister(this)
        msgApi.unregisterApp()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recharge_deposit
    }
}
