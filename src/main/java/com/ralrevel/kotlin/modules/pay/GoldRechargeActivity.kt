/*
 * Runs a coin top-up screen: it loads coin packages, the coupons offered with each package and the
 * current balance, lets the user pick one package, one coupon and either WeChat or Alipay, then
 * creates an order and hands the prepaid order to the chosen payment SDK. Package and coupon
 * choices live in packageId and couponId, which the list bindings and click handlers set and
 * createOrder reads. The trade number saved by payOrder is the key for queryPayResult, which runs
 * when a WeChat result event arrives or else in onStart. A confirmed payment goes through
 * payListener, which shows a result dialog and closes the screen two seconds later.
 */
package com.ralrevel.kotlin.modules.pay

import android.app.Activity
import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ralrevel.kotlin.data.CoinRecharge
import com.ralrevel.kotlin.data.Coupon
import com.ralrevel.kotlin.data.ExtraSale
import com.ralrevel.kotlin.ext.applySchedulers
import com.ralrevel.kotlin.ext.bindToView
import com.ralrevel.kotlin.ext.gone
import com.ralrevel.kotlin.ext.gson.isWildcard
import com.ralrevel.kotlin.ext.gson.stripWildcards
import com.ralrevel.kotlin.ext.setSingleClickListener
import com.ralrevel.kotlin.ext.visible
import com.ralrevel.kotlin.ext.visibleOrGone
import com.ralrevel.kotlin.help.H5UrlHelper
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.component.NoScrollGridView
import com.ralrevel.price.data.PackageInfo
import com.ralrevel.price.data.PayInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.payment.PayUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonHelper
import com.peldevia.utillibrary.json.JsonUtils
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import java.lang.reflect.ParameterizedType

class GoldRechargeActivity : MVPActivity() {
    companion object {
        /**
         * Key passed to H5UrlHelper.getUrl to find the agreement page opened from the agreement
         * link.
         */
        val goldTitle: String = "金币充值"
        /**
         * payType values; payOrder sends the chosen one to the server as pay_type, and noPayType
         * holds until the submit button sets another.
         */
        val noPayType: Int = -1 //无
        val alipayType: Int = 2   //支付宝
        val wechatType: Int = 4   //微信
    }


    /**
     * Id of the package whose item is bound with selected "1"; set only inside showPackages'
     * binding, and null until a package list arrives with such an item.
     */
    private var packageId: String? = null
    private var wxApi: IWXAPI? = null
    private var payType = noPayType
    /**
     * Set only by wxPayResult and never cleared, so after one WeChat event onStart no longer
     * queries.
     */
    private var wxPayReturned = false //如果微信返回结果，就不在onstart查询支付结果
    /**
     * Kept so setPayDialog can refuse to show a second dialog and onDestroy can dismiss it.
     */
    private var payDialog: ProgressDialog? = null
    /**
     * Trade number saved by payOrder before the payment SDK starts; queryPayResult does nothing
     * while it is null or empty.
     */
    private var outTradeNo: String? = null
    /**
     * Coupon chosen for the current package; 0 means none, which the submit check treats as
     * unselected and createOrder sends as is.
     */
    private var couponId: Int = 0
    override fun getLayoutId() = R.layout.activiity_gold_recharge

    /**
     * Shared by both payment paths: PayUtil.payByAlipay receives it directly, and queryPayResult
     * calls it for results the server confirms.
     */
    var payListener: PayUtil.PayListener = object : PayUtil.PayListener {
        override fun onSuccess() {
            //发送信息
            EventBus.getDefault().postSticky(EventBusEvent.RELOAD_H5)
            // The sticky reload event and this report go out before the isFinishing check, so they
            // are sent even while the screen closes; the dialog, bill refresh and balance reload
            // are skipped then.
            EventTracker(this@GoldRechargeActivity).put("来源", "原生金币充值中心")
                    .put("支付方式", if (payType == alipayType) "支付宝" else "微信")
                    .put("充值金额", rechargeAmount)
                    .report("支付金币")

            //支付成功，提示用户2秒后返回
            if (isFinishing) {
                return
            }
            // setPayDialog ignores a second call while its dialog is showing, so a success
            // reported by both onStart and the WeChat event shows one dialog.
            setPayDialog(true)
            //刷新账单数量
            EventBus.getDefault().post(EventBusEvent.REGET_PAYMENT)
            //刷新余额
            loadBalance()
        }

        override fun onFailure() {
            // The failure dialog also closes the screen after two seconds.
            setPayDialog(false)
        }
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {

        // EventBus throws if the same subscriber is registered twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        // 将该app注册到微信
        WXAPIFactory.createWXAPI(this, null).registerApp(Util.getWXAppId(this))
        val appInfo = Util.getApplicationInfo(this)
        // wxApi is built from the WX_APPID manifest meta-data and is the instance used for the
        // version checks, for payment and for unregisterApp in onDestroy.
        wxApi = WXAPIFactory.createWXAPI(this, appInfo!!.metaData.getString("WX_APPID"))


        rootLayout.setBackgroundColor(resources.getColor(R.color.white))
        titleBar.setTitle("充值中心")


        //点击协议跳转到协议页面
        setAgreement()
        //充值方式
        val ck_wx = findViewById<CheckBox>(R.id.ck_wx)
        // Set before the listeners are attached, so WeChat starts as the default without
        // triggering them.
        ck_wx.isChecked = true

        val ck_alipay = findViewById<CheckBox>(R.id.ck_alipay)
        // Together with the WeChat listener below this keeps exactly one method checked:
        // unchecking the only checked box re-checks it, and checking one unchecks the other, whose
        // listener then sees the first still checked and leaves it. Example: tapping a checked
        // Alipay while WeChat is off fires isChecked=false, so Alipay is set back to checked.
        ck_alipay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                findViewById<CheckBox>(R.id.ck_alipay).isChecked = true
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.ck_wx).isChecked = false
            }
        }

        val ck_wx1 = findViewById<CheckBox>(R.id.ck_wx)
        ck_wx1.setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isChecked && !findViewById<CheckBox>(R.id.ck_alipay).isChecked) {
                findViewById<CheckBox>(R.id.ck_wx).isChecked = true
            }
            if (isChecked) {
                findViewById<CheckBox>(R.id.ck_alipay).isChecked = false
            }
        }
        // The coupon adapter must exist before loadCoupons or showPackages can call
        // refreshGoldSales, which casts and fills it.
        initGoldSaleList()
        val layout1 = findViewById<TextView>(R.id.text_submit)
        layout1.setSingleClickListener {
            @Suppress("USELESS_CAST")
            val adapter = (findViewById<RecyclerView>(R.id.rv_gold_sale).getAdapter() as RPAdapter<Coupon>)
            // The coupon check applies only once refreshGoldSales has filled the adapter for a
            // package.
            if (adapter.getData()?.isNotEmpty() == true) {
                //已选套餐但未选附赠券
                if ((packageId?.isNotBlank() == true) && (couponId <= 0)) {
                    toast("大额券，别错过！请选择附赠券")
                    return@setSingleClickListener
                }
            }
            // payType is reassigned on every tap from the checked box; because one box is always
            // checked it ends as alipayType or wechatType.
            if (!findViewById<CheckBox>(R.id.cb_agreement).isChecked) {
                toast("请阅读并同意《车300金币服务协议》")
                return@setSingleClickListener
            } else if (findViewById<CheckBox>(R.id.ck_alipay).isChecked) {
                payType = alipayType
            }
            if (findViewById<CheckBox>(R.id.ck_wx).isChecked) {
                payType = wechatType
                // A result of 0 means WeChat cannot take API calls here, so ordering stops before
                // any request.
                if (wxApi!!.getWXAppSupportAPI() == 0) {
                    UIUtil.toastShort(activity(), "微信支付无法使用，请安装最新版本微信")
                    return@setSingleClickListener
                }

                //微信支持支付的最低版本
                if (wxApi!!.getWXAppSupportAPI() < 570425345) {
                    UIUtil.toastShort(activity(), "微信版本过低，微信支付无法使用")
                    return@setSingleClickListener
                }

            }

            // Reached only after the coupon, agreement and WeChat checks pass.
            createOrder()

        }
        //如果是支付成本，设置成本金额
        val costCount = intent.getStringExtra("cost_num")
        // When the caller passed cost_num, it is shown here and also sent as cost_coin by
        // loadPackages.
        if (!Util.checkNULL(costCount)) {
            val textView = findViewById<TextView>(R.id.tv_cost_count) as TextView
            textView!!.text = costCount
            findViewById<LinearLayout>(R.id.ll_cost).visible()
        }

        // The three requests run in parallel, and coupons and packages can arrive in either order,
        // so both loadCoupons and showPackages call refreshGoldSales, which returns early until
        // the coupons for the package are in.
        loadCoupons()
        loadPackages()
        loadBalance()
    }


    private fun createOrder() {
        // Price and num come from the coupon whose id equals couponId; if none matches, for
        // instance with couponId 0, both are sent as empty strings.
        var price = ""
        var num = ""
        @Suppress("USELESS_CAST")
        val adapter = (findViewById<RecyclerView>(R.id.rv_gold_sale).getAdapter() as RPAdapter<Coupon>)
        (adapter.getData() as List<Coupon>).forEach {
            if (couponId == it.coupon_id) {
                price = it.price ?: ""
                num = it.num ?: ""
            }
        }

        HttpUtil.Builder("pro/v2/order/create")
                .Params("package_id", packageId)
                .Params("coupon_id", couponId.toString())
                .Params("business_type", "4")
                .Params("price", price)
                .Params("num", num)
                .Obpost().bindToView(this).map(OrderBaseModelMapper)
                .subscribe({ baseModel ->
                    val it = (baseModel as BaseModel)
                    if (it.status) {
                        val data: String = it.data
                        val type = CoinRechargeTypeToken().type
                        // CoinRecharge is a plain class, so its Type is not a ParameterizedType
                        // and the stripWildcards branch supplies the type Gson parses with.
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.stripWildcards()
                        val coinRecharge: CoinRecharge = Gson().fromJson(data, rawType)
                        // Only status "1" means the prepaid order was created; its order_id goes
                        // to payOrder.
                        if (coinRecharge.status == "1") {
                            //生成预付单成功，调用支付
                            payOrder(coinRecharge.order_id)
                        } else {
                            toast(it.msg)
                        }
                    } else {
                        toast(it.msg)
                        // Code 9000 reloads the coupons, which, when a package is selected,
                        // re-runs refreshGoldSales and picks a default coupon again.
                        if (it.code == "9000") {
                            //重新加载优惠券列表
                            loadCoupons()
                        }
                    }
                }, CouponErrorPrinter2)
    }

    /**
     * 支付预付单
     */
    private fun payOrder(orderId: String) {
        // Asks the server for payment parameters for the order and launches the SDK matching
        // payType; a payType matching neither OrderPayVM.typeAli nor typeWx does nothing.
        HttpUtil.Builder("api/inception/order_authorized/pay")
                .Params("order_id", orderId)
                .Params("order_type", "4")
                .Params("pay_type", payType.toString())
                .Obpost().bindToView(this).map(PayBaseModelMapper)
                .subscribe({ baseModel ->
                    val it = (baseModel as BaseModel)
                    if (it.status) {
                        when (payType) {
                            OrderPayVM.typeAli -> {
                                val data: String = it.data
                                val type = PayInfoTypeToken().type
                                val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.stripWildcards()
                                val payInfo: PayInfo? = Gson().fromJson(data, rawType)
                                // outTradeNo is stored before either SDK starts so onStart can
                                // query the result if the user returns without a callback; a
                                // missing number becomes an empty string, which queryPayResult
                                // skips.
                                outTradeNo = payInfo?.orderNumber ?: ""
                                PayUtil.payByAlipay(this@GoldRechargeActivity, payInfo, payListener)
                            }
                            OrderPayVM.typeWx -> {
                                val data: String = it.data
                                outTradeNo = JsonUtils.getString(data, "out_trade_no") ?: ""
                                // WeChat reports back through a WxPayEvent handled by wxPayResult,
                                // not through payListener.
                                PayUtil.payByWechat(this@GoldRechargeActivity, it.data, wxApi)
                            }
                        }

                    } else {
                        toast(it.msg)
                    }
                }, PayErrorPrinter)

    }

    /**
     * 重点条款
     */
    private fun setAgreement() {
        val text = "已同意并阅读《车300金币服务协议》"

        // start is the index of the opening bracket, 6 here, and end = 6 + 12 = 18, the string
        // length, so the clickable, colored span covers the whole 12-character bracketed title.
        val start = text.indexOf("《")
        val end = start + 12

        var spanText = SpannableString(text)

        spanText.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //跳转到协议页面
                startActivity<SimpleWebViewActivity>("url" to H5UrlHelper.getUrl(goldTitle))

            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        spanText.setSpan(ForegroundColorSpan(Color.parseColor("#2a8cff")), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // Added after the clickable span, whose default drawing underlines the text, so the link
        // shows without an underline.
        spanText.setSpan(AgreementUnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        findViewById<TextView>(R.id.tv_agreement).text = spanText


        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()

    }


    override fun onStart() {
        super.onStart()
        // Runs each time the screen returns to the foreground once a trade number exists, unless a
        // WeChat event already arrived; false means a not-yet-successful state shows no failure
        // dialog.
        if (Util.isNotEmpty(outTradeNo) && !wxPayReturned) {
            queryPayResult(false)
        }
    }

    //获取金币包
    fun loadPackages() {

        showLoading()

        // Only cost_coin is ever added; with no cost_num the request carries no parameters.
        val postInfo = HashMap<String, String>()
        //有成本金额时一并提交
        val costCount = intent.getStringExtra("cost_num")
        if (!Util.checkNULL(costCount)) {
            postInfo.put("cost_coin", costCount)
        }
        HttpUtil.get("api/inception/coin_authorized/package", postInfo, object : ResultCallBack() {
            override fun onSuccess(url: String, entity: String) {
                hideLoading()
                val baseJson = Util.parse(entity)
                if (baseJson.isStatus) {//获取成功
                    val packageInfos = Gson().fromJson<List<PackageInfo>>(baseJson.data, PackageListTypeToken().type)
                    showPackages(packageInfos)

                } else {//获取失败
                    UIUtil.toastShort(activity(), baseJson.msg)
                }
            }

            override fun onFailure(statusCode: Int, errorMsg: String?, e: Throwable?, info: ProxyInfo?) {
                UIUtil.toastShort(activity(), errorMsg)
                hideLoading()
            }
        })
    }

    /**
     * Gain of the selected package, set while binding and reported by payListener; empty until a
     * package is bound as selected.
     */
    var rechargeAmount: String = ""

    fun showPackages(packageInfos: List<PackageInfo>) {
        findViewById<NoScrollGridView>(R.id.gv_vindition).adapter = object : CommonAdapter<PackageInfo>(activity(), packageInfos, R.layout.package_item) {
            override fun bindViewAndData(holder: CommonAdapter.CommonViewHolder, position: Int, info: PackageInfo) {
                (holder.findView<View>(R.id.buy) as TextView).text = info.gain + "金币"
                (holder.findView<View>(R.id.gain) as TextView).text = "￥" + info.price
                // Selection lives in each PackageInfo.selected, not in the adapter; binding the
                // item marked "1" is what sets packageId, rechargeAmount and the coupon list, so
                // refreshGoldSales runs each time that item is bound.
                if ("1" == info.selected) {
                    val packageInfo = packageInfos[position]
                    packageId = packageInfo.id
                    rechargeAmount = packageInfo.gain
                    holder.findView<View>(R.id.rl_parent).setBackgroundResource(R.drawable.gold_bg_click)
                    (holder.findView<View>(R.id.buy) as TextView).setTextColor(resources.getColor(R.color.blue_2a8cff))
                    (holder.findView<View>(R.id.gain) as TextView).setTextColor(resources.getColor(R.color.blue_2a8cff))
                    // Each call picks the default coupon again, so rebinding the selected package
                    // replaces a coupon the user picked.
                    refreshGoldSales(packageInfo.id)
                } else {
                    holder.findView<View>(R.id.rl_parent).setBackgroundResource(R.drawable.gold_bg)
                    (holder.findView<View>(R.id.buy) as TextView).setTextColor(resources.getColor(R.color.gray666666))
                    (holder.findView<View>(R.id.gain) as TextView).setTextColor(resources.getColor(R.color.gray666666))
                }

                // Marks only the tapped item "1" and every other "0", then rebinds all items so
                // the new selection's binding updates packageId. Example: tapping position 2 of 4
                // gives 0, 0, 1, 0.
                holder.rootView.setOnClickListener {
                    for (i in packageInfos.indices) {
                        packageInfos[i].selected = (if (position == i) "1" else "0")
                    }
                    (findViewById<NoScrollGridView>(R.id.gv_vindition).adapter as BaseAdapter).notifyDataSetChanged()
                }
            }

        }
    }

    fun setPayDialog(isSuccess: Boolean) {
        // Returns without showing anything when the activity is gone or closing.
        if (activity() == null || (activity() as Activity).isFinishing) {
            return
        }
        hideLoading()
        // One result dialog at a time; a second result while it is showing is dropped.
        if (payDialog !== null && payDialog!!.isShowing) {
            return
        }

        payDialog = ProgressDialog(activity(), R.style.DialogStyle)
        val statusView = LayoutInflater.from(activity()).inflate(R.layout.pay_dialog, null)
        payDialog!!.show()
        payDialog!!.setContentView(statusView)

        if (isSuccess) {
            statusView.findViewById<TextView>(R.id.pay_status).setText("支付成功")
            statusView.findViewById<View>(R.id.img_pay_ok).visibility = View.VISIBLE
            statusView.findViewById<View>(R.id.img_pay_fail).visibility = View.GONE
        } else {
            statusView.findViewById<TextView>(R.id.pay_status).setText("支付失败")
            statusView.findViewById<View>(R.id.img_pay_fail).visibility = View.VISIBLE
            statusView.findViewById<View>(R.id.img_pay_ok).visibility = View.GONE
        }

        // Not cancelable, so the dialog stays until the delayed task below dismisses it and
        // finishes the activity 2000 ms later.
        payDialog!!.setCancelable(false)

        val handler = Handler()
        handler.postDelayed({
            payDialog!!.dismiss()
            finish()
        }, 2000)

    }


    fun loadBalance() {
        HttpUtil.Builder("api/inception/coin_authorized")
                .Success {
                    val baseModel = BaseModel(it)
                    // The balance text changes only for a successful response with non-empty data;
                    // otherwise the old value stays.
                    if (baseModel.status && !Util.isEmpty(baseModel.data)) {
                        findViewById<TextView>(R.id.tv_balance_count).text = baseModel.data
                    }
                }.get()

    }

    /**
     * 加载所有优惠券列表
     */
    private var goldSaleMap = hashMapOf<String, List<Coupon>>()    //key为套餐id
    /**
     * Fills goldSaleMap from the response's list field, an empty list when missing; the section
     * shows if any package has coupons, and a package already selected gets its coupons applied at
     * once.
     */
    private fun loadCoupons() {
        HttpUtil.Builder("pro/v1/coin/coupon")
                .Obget()
                .applySchedulers()
                .map(CouponBaseModelMapper)
                .subscribe({ baseModel ->
                    val it = (baseModel as BaseModel)
                    if (it.status) {
                        val data: String = it.data
                        val str = JsonUtils.getString(data, "list") ?: "[]"
                        val type = ExtraSaleListTypeToken().type
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.stripWildcards()
                        val dataList: List<ExtraSale> = Gson().fromJson(str, rawType)
                        // Cleared first so packages absent from the new response lose their
                        // coupons; a repeated sale id keeps the later list.
                        goldSaleMap.clear()
                        dataList.forEach { sale ->
                            goldSaleMap[sale.id] = sale.coupon
                        }
                        setGoldSaleVisible(dataList.isNotEmpty())
                        //已经选中某套餐，展示
                        if (packageId.isNullOrBlank().not()) {
                            refreshGoldSales(packageId!!)
                        }
                    } else {
                        toast(it.msg)
                    }
                }, CouponErrorPrinter)
    }


    private fun setGoldSaleVisible(visible: Boolean) {
        findViewById<View>(R.id.v_gold_sale_space).visibleOrGone(visible)
        findViewById<RelativeLayout>(R.id.rl_gold_sale).visibleOrGone(visible)
    }

    private fun initGoldSaleList() {

        findViewById<RecyclerView>(R.id.rv_gold_sale).apply {
            // The converter routes each row to goldSaleBind; nested scrolling is turned off for
            // the list.
            val rpAdapter = RPAdapter<Coupon>(this@GoldRechargeActivity)
                    .setLayoutId(R.layout.item_gold_sale)
                    .setConverter { h, item, pos -> goldSaleBind(h as Holder, item, pos) }

            adapter = rpAdapter
            isNestedScrollingEnabled = false
        }
    }

    private fun refreshGoldSales(packageId: String) {
        //展示优惠券列表
        val list = goldSaleMap[packageId] ?: return
        @Suppress("USELESS_CAST")
        (findViewById<RecyclerView>(R.id.rv_gold_sale).adapter as RPAdapter<Coupon>).setData(list)
        // An empty list hides and collapses the whole section and clears couponId, so the submit
        // check does not ask for a coupon.
        if (list.isNullOrEmpty()) {
            setGoldSaleVisible(false)
            //列表
            findViewById<View>(R.id.v_space).gone()
            findViewById<RecyclerView>(R.id.rv_gold_sale).gone()
            findViewById<ImageView>(R.id.iv_give_arrow).tag = false
            findViewById<ImageView>(R.id.iv_give_arrow).setImageResource(R.drawable.ic_gold_arrows_down)
            couponId = 0
            return
        }
        setGoldSaleVisible(true)
        // The caller's business_type extra, 0 when absent, picks the default coupon: the first
        // whose business_type matches, else the first in the list. Example: types [1, 3, 3] with
        // extra 3 select index 1.
        val businessType = (intent.getStringExtra("business_type") ?: "0").toInt()

        val unionList = list.filter { it.business_type == businessType }
        if (unionList.isNullOrEmpty()) {
            couponId = list[0].coupon_id
            findViewById<TextView>(R.id.tv_give_arrow).post {
                findViewById<TextView>(R.id.tv_give_arrow).text = list[0].select_name
            }

        } else {
            couponId = unionList[0].coupon_id
            findViewById<TextView>(R.id.tv_give_arrow).post {
                findViewById<TextView>(R.id.tv_give_arrow).text = unionList[0].select_name
            }
        }

        // Example: three coupons show "3选1"; with one coupon the label is hidden.
        findViewById<TextView>(R.id.tv_give_desc).text = "${list.size}选1"
        //多于一个才展示
        findViewById<TextView>(R.id.tv_give_desc).visibleOrGone(list.size > 1)

        // Reassigned on every refresh, replacing the previous listener. The arrow's tag stores
        // whether the list is expanded, an absent tag counting as collapsed; each tap flips it and
        // shows or hides the list and spacer to match.
        findViewById<View>(R.id.v_select).onClick {
            //展开优惠券列表
            val isUp = findViewById<ImageView>(R.id.iv_give_arrow).tag as? Boolean ?: false
            findViewById<ImageView>(R.id.iv_give_arrow).setImageResource(if (isUp) R.drawable.ic_gold_arrows_down else R.drawable.ic_gold_arrows_up)
            findViewById<ImageView>(R.id.iv_give_arrow).tag = isUp.not()
            //列表
            findViewById<RecyclerView>(R.id.rv_gold_sale).visibleOrGone(isUp.not())
            findViewById<View>(R.id.v_space).visibleOrGone(isUp.not())
            if (!isUp) {
                // Scrolls after layout so the newly shown list is in view.
                findViewById<ScrollView>(R.id.sv_container).post {
                    findViewById<ScrollView>(R.id.sv_container).fullScroll(View.FOCUS_DOWN)
                }
            }
        }
    }

    private fun goldSaleBind(holder: Holder, item: Coupon, position: Int) {
        holder.setText(R.id.tv_name, item.name ?: "")
        holder.setText(R.id.tv_tag, item.count ?: "")
        holder.setText(R.id.tv_desc, item.desc ?: "")
        // The highlight and tick follow couponId, so after a tap refresh() rebinds the rows and
        // moves them to the new choice.
        holder.findView<RelativeLayout>(R.id.rl_container).backgroundResource = if (item.coupon_id == couponId) {
            R.drawable.gold_bg_click
        } else {
            R.drawable.gold_bg
        }
        holder.findView<ImageView>(R.id.iv_tick).visibleOrGone(item.coupon_id == couponId)
        // Changing the coupon here leaves packageId alone; the label updates at once, the rows on
        // refresh.
        holder.itemView.setSingleClickListener {
            findViewById<TextView>(R.id.tv_give_arrow).text = item.select_name
            couponId = item.coupon_id
            @Suppress("USELESS_CAST")
            (findViewById<RecyclerView>(R.id.rv_gold_sale).adapter as RPAdapter<Coupon>).refresh()
        }
    }


    /*************************************************支付回调位置开始****************************************************/
    @Subscribe
    fun wxPayResult(wxPayEvent: WxPayEvent) {
        // Removes the sticky event so it is not delivered again, then queries the server with
        // isFromPayCallBack true, so a non-success state shows the failure dialog.
        EventBus.getDefault().removeStickyEvent(wxPayEvent)
        wxPayReturned = true
        queryPayResult(true)
        // paycode -1 also shows a login hint, after the query has already been started.
        if (wxPayEvent.paycode == -1) {
            toast("请先登录微信再支付")
        }
    }

    /**
     * 查询支付结果
     * **/
    fun queryPayResult(isFromPayCallBack: Boolean) {
        // Nothing to query before payOrder has stored a trade number.
        if (Util.isEmpty(outTradeNo)) {
            return
        }
        val postInfo = HashMap<String, String>()
        postInfo.put("out_trade_no", outTradeNo!!)
        HttpUtil.post("/api/inception/order_authorized/query_order", postInfo, object : ResultCallBack() {
            override fun onSuccess(url: String, entity: String) {
                hideLoading()
                val baseJson = Util.parse(entity)
                // Only trade_state SUCCESS counts as paid; other states fail only when called from
                // the WeChat event, and a false status does nothing.
                if (baseJson.isStatus) {
                    if ("SUCCESS" == JsonHelper.getValue(baseJson.data, "trade_state")) {
                        payListener.onSuccess()
                    } else {
                        if (isFromPayCallBack) {
                            payListener.onFailure()
                        }
                    }
                }
            }

            // A network failure closes the screen after the hint, whichever caller started the
            // query.
            override fun onFailure(statusCode: Int, errorMsg: String?, e: Throwable?, info: ProxyInfo?) {
                hideLoading()
                UIUtil.toastShort(activity(), "无法确认支付是否成功，请稍候再试")
                finish()
            }
        })
    }
    /*************************************************支付回调位置结束****************************************************/

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so EventBus keeps no reference to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        if (wxApi != null) {
            wxApi!!.unregisterApp()
        }
        if (payDialog != null) {
            payDialog!!.dismiss()
        }

    }

}
