/*
 * Runs an order confirmation and payment screen. It reads type, order_id and channel_id from the
 * launching intent, asks OrderPayVM to load the order, and binds every LiveData the view model
 * exposes to views: order header, discount rows, premium, short reduction, coins, pay channels,
 * totals, agreement box and pay button. Taps call back into the view model (selectPayType,
 * applyDiscount, togglePurchased, startPayment), whose emissions redraw the page. When the model
 * emits a PayResultCallback, the payload goes to PayUtil for Alipay or WeChat, or opens a recharge
 * page for coins, and order_number is recorded so later SDK callbacks and WxPayEvent can ask the
 * model for the order status.
 */
package com.ralrevel.kotlin.modules.pay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.privetor.retrofit.launch
import com.ralrevel.commonboot.help.ActivityLifecycleListener
import com.ralrevel.kotlin.data.BusinessType
import com.ralrevel.kotlin.data.Coins
import com.ralrevel.kotlin.data.Discount
import com.ralrevel.kotlin.data.OrderInfo
import com.ralrevel.kotlin.data.Pay
import com.ralrevel.kotlin.data.PayResultCallback
import com.ralrevel.kotlin.data.Premium
import com.ralrevel.kotlin.data.Purchased
import com.ralrevel.kotlin.ext.click
import com.ralrevel.kotlin.ext.gone
import com.ralrevel.kotlin.ext.gson.fromJson
import com.ralrevel.kotlin.ext.invisible
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.kotlin.ext.loadNetImage
import com.ralrevel.kotlin.ext.notNull
import com.ralrevel.kotlin.ext.toDecimal
import com.ralrevel.kotlin.ext.toParamUrl
import com.ralrevel.kotlin.ext.visible
import com.ralrevel.kotlin.help.PayCancelDialogHelper
import com.ralrevel.kotlin.help.SpanBuilder
import com.ralrevel.kotlin.help.UrlClickableSpan
import com.ralrevel.kotlin.modules.accident.AccidentPayConfig
import com.ralrevel.kotlin.modules.article.ArticlePayConfig
import com.ralrevel.kotlin.modules.authentication.AuthenticationPayConfig
import com.ralrevel.kotlin.modules.car_info.CarInfoPayConfig
import com.ralrevel.kotlin.modules.car_model.VinDivisionResultActivity
import com.ralrevel.kotlin.modules.dishonest.DishonestPayConfig
import com.ralrevel.kotlin.modules.generalize.need.NeedPackageGeneralizeFragment
import com.ralrevel.kotlin.modules.insurance.InsurancePayConfig
import com.ralrevel.kotlin.modules.maintenance.MaintenancePayConfig
import com.ralrevel.kotlin.modules.mortgage.MortgagePayConfig
import com.ralrevel.kotlin.modules.personal_car.PersonalCarLookActivity
import com.ralrevel.kotlin.modules.personal_info_query.PersonalInfoQueryPayConfig
import com.ralrevel.kotlin.modules.phone_info.PhoneInfoPayConfig
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.modules.taobao.TaobaoPayConfig
import com.ralrevel.kotlin.modules.vehicle_situation.VehicleSituationPayConfig
import com.ralrevel.kotlin.modules.vin.VinPayConfig
import com.ralrevel.kotlin.mvvm.BaseVActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.PayInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.event.PayCancelEvent
import com.ralrevel.price.event.WxPayEvent
import com.ralrevel.price.payment.PayUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.util.UrlUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_order_pay.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The view model is reached through model. Most observers rebind click listeners on each emission,
 * so a listener always captures the newest value.
 */
class OrderSureActivity : BaseVActivity<OrderPayVM>() {

    /**
     * Registered with the app id from Util.getWXAppId in onCreate and unregistered in onDestroy.
     * The payment call itself uses wxPayApi.
     */
    var wxApi: IWXAPI? = null
    /**
     * Business type string from the intent, or empty when the extra is missing. An empty type or
     * order_id makes loading and paying stop with the parameter-error toast. type also selects the
     * business key, tracking labels and back-press behaviour.
     */
    private var type = ""
    private var order_id = ""
    private var channel_id = ""

    /**
     * Set in handlePayResult when a payment is launched and cleared when reloadFromDialog fires.
     * Until then it is empty, so status queries made before a payment carry an empty order number.
     */
    var order_number = ""//生成的订单号，用于轮训
    //展示短整提示的次数，第二次不展示
    private var showCount = 1
    /**
     * 支付回调后查询订单状态
     */
    var payListener: PayUtil.PayDetailToggleListener = object : PayUtil.PayDetailToggleListener {
        // Success and failure both ask the model for the server-side status of order_number, so
        // the page never trusts the SDK result alone.
        override fun onSuccess() {
            model.queryRefund(order_number)
        }

        override fun onFailure() {
            model.queryRefund(order_number)
        }
    }

    private var wxPayApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_pay)
        // The guard avoids registering twice. EventBus throws when the same subscriber is
        // registered a second time.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        type = intent.getStringExtra("type") ?: ""
        order_id = intent.getStringExtra("order_id") ?: ""
        channel_id = intent.getStringExtra("channel_id") ?: ""


        wxApi = WXAPIFactory.createWXAPI(this.applicationContext, null)
        wxApi?.registerApp(Util.getWXAppId(this.applicationContext))

        // This second API instance is built from the WX_APPID manifest meta-data. It is the one
        // checked for supported API level in submitPayFromObserver and passed to PayUtil.wxPay.
        wxPayApi = WXAPIFactory.createWXAPI(this.applicationContext, Util.getApplicationInfo(applicationContext).metaData.getString("WX_APPID") ?: "WX_APP_ID_PLACEHOLDER")

        iv_back_arrow.onClick {
            onBackPressed()
        }

        model.orderInfo.observe(this, Observer {
            updateOrderInfo(it)
        })
        model.discounts.observe(this, Observer {
            bindDiscountList(it)
        })
        model.premium.observe(this, Observer {
            bindPremium(it)
        })
        model.subTotal.observe(this, Observer {
            // The subtotal row is shown only for a non-null value of zero or more. For example,
            // 0.0 shows the row, while null or -1.0 hides it.
            group_base_and_reduce.visible(it.notNull() && it!! >= 0.0)
            tv_base_total.text = PriceFormatter.formatPrice(it ?: 0.0)
        })
        model.purchased.observe(this, Observer {
            updatePurchased(it)
        })
        model.coins.observe(this, Observer {
            updateGold(it)
        })
        // 显示微信支付
        model.wxPay.observe(this, Observer {
            //支付方式为空
            group_wx.visible(it.notNull())
            // When no WeChat channel exists, the group is hidden and the checkbox and listener are
            // left untouched.
            if (it.isNull()) return@Observer
            cb_select_wechat.isChecked = it!!.selected
            // Each emission replaces the listener. Tapping passes typeWx to selectPayType, and the
            // new selected flags arrive through the next wxPay and aliPay emissions.
            v_wx_hot.click {
                model.selectPayType(OrderPayVM.typeWx)
            }
        })
        // 显示支付宝支付
        model.aliPay.observe(this, Observer {
            //支付方式为空
            group_alipay.visible(it.notNull())
            if (it.isNull()) return@Observer
            cb_select_alipay.isChecked = it!!.selected
            v_ali_hot.click {
                model.selectPayType(OrderPayVM.typeAli)
            }
        })
        model.showChannelBottom.observe(this, Observer {
            v_pay_channel_bottom.visible(it)
        })
        model.total.observe(this, Observer {
            group_price_desc.visible(it.notNull() && it!! >= 0.0)
            tv_price.text = PriceFormatter.formatPrice(it)
        })
        model.sale.observe(this, Observer {
            // The reduction is emitted as a negative number and shown negated. For example, a sale
            // of -5.0 shows the group with formatPrice(5.0), and a sale of 0.0 hides it.
            group_reduce_desc.visible(it.notNull() && it!! < 0.0)
            tv_reduce.text = PriceFormatter.formatPrice(-it)
        })
        model.payDetail.observe(this, Observer {
            // The dialog is created only when a payDetail exists and its item list is non-empty.
            // Otherwise the previous click listener, if any, stays bound.
            if (it.isNull() || it?.item.isNullOrEmpty()) return@Observer
            // A new dialog is built on every emission, and the click always shows the latest one.
            // Its callbacks read model.pay.value when tapped, not when the dialog was built.
            val dialog = PayDetailDialogFragment.newInstance(it!!, { submitPayFromObserver(model.pay.value) }, { showShareDialogFor(model.pay.value) })
            v_check_detail.click {
                dialog.show(supportFragmentManager, PayDetailDialogFragment.logTag)
            }
        })
        model.pay.observe(this, Observer {
            submitPay(it)
        })
        model.netAvailable.observe(this, Observer {
            // The bad-network view is shown when the flag is false. Its reload button reruns the
            // full order load.
            bad_network.visible(!it)
            reload.click {
                loadOrderData()
            }
        })
        model.reloadFromDialog.observe(this, Observer {
            // Only a true emission reloads. Clearing order_number first keeps status checks from
            // using the number of the order that is being replaced.
            if (it!!) {
                order_number = ""
                loadOrderData()
            }
        })
        model.payResultCallback.observe(this, Observer {
            handlePayResult(it)
        })
        // Pay results go to a dedicated observer class that holds a reference to this activity.
        model.payResult.observe(this, PayResultObserver(this))
        model.prompt.observe(this, Observer { prompt ->
            if (prompt.isNull() || prompt?.content.isNullOrBlank()) return@Observer
            // A channelStatus of "2" drops the current channel_id before reloading. The order is
            // then requested without that channel while the prompt dialog still shows.
            if (prompt?.channelStatus == "2") {//优惠券失效，刷新页面
                channel_id = ""
                loadOrderData()
            }
            // launchWhenResumed holds the dialog until the activity is resumed. A prompt that
            // arrives while the page is paused therefore appears on return instead of being lost.
            lifecycleScope.launchWhenResumed {
                DialogBuilder(this@OrderSureActivity)
                    .title(prompt?.title ?: "")
                    .titleColor(R.color.blue_2a8cff)
                    .negativeText(prompt?.confirm ?: "")
                    .singleButton()
                    .message(prompt?.content ?: "")
                    .gravity(Gravity.CENTER)
                    .build()
                    .show()
            }
        })
        model.extend.observe(this, Observer { extend ->
            group_check.visible(extend?.selectInfo != null)
            tv_tips.text = extend?.notice ?: ""
            // When there is no selectInfo, the agreement group is hidden and no consent is
            // required by submitPayFromObserver.
            val select = extend?.selectInfo ?: return@Observer
            cb_agree.isChecked = select.selected
            val builder = SpanBuilder()
            // Every occurrence of highlight is removed from content, and highlight is then
            // appended once at the end as a clickable link. For example, content "Agree to Terms"
            // with highlight "Terms" becomes "Agree to " followed by a clickable "Terms". A
            // highlight in mid-sentence therefore moves to the end.
            builder.append(select.content.replace(select.highlight, ""))
            builder.appendSpans(select.highlight, UrlClickableSpan(this, select.url))
            builder.applyToClickable(tv_agreement)
            // The click flips the flag on the same selectInfo object and reassigns model.extend, so
            // this observer runs again and rebinds the listener. submitPayFromObserver reads that
            // flag to block payment until it is checked.
            fl_agree.click {
                val selected = !select.selected
                extend.selectInfo?.selected = selected
                model.extend.value = extend
                cb_agree.isChecked = selected
            }
        })
        loadOrderData()
    }


    /**
     * 关闭相同的重复的 Activity
     */
    private fun closeDuplicateActivities() {
        val cls = this::class.java
        val canonicalName = cls.canonicalName
        var hasFound = false
        ActivityLifecycleListener.getInstance().activityList.forEachIndexed { index, activity ->
            if (activity.javaClass.canonicalName == canonicalName && hasFound) {
                activity.finish()
            }
            hasFound = activity.javaClass.canonicalName == canonicalName
        }
    }

    /**
     * 加载订单数据
     */
    private fun loadOrderData() {
        // Only type and order_id are required. channel_id may be empty, as it is after a
        // coupon-invalid prompt.
        if (type.isNotBlank() && order_id.isNotBlank()) {
            model.loadOrder(order_id, getBusinessKey(), channel_id)
        } else {
            showToast("参数异常")
        }
    }

    /**
     * 更新订单信息
     */
    private fun updateOrderInfo(orderInfo: OrderInfo?) {
        if (orderInfo.isNull()) return
        // The brand image is hidden when picUrl is blank, although loadNetImage is still called
        // with the blank URL.
        iv_brand.visible(orderInfo!!.picUrl.isNotBlank())
        iv_brand.loadNetImage(orderInfo.picUrl)
        tv_order_title.text = orderInfo.title
        tv_order_subtitle.text = orderInfo.subtitle
        tv_base_price.text = orderInfo.label

    }

    /**
     * 绑定满减列表数据
     */
    private fun bindDiscountList(data: List<Discount>?) {
        // Visibility is set before the null check, so both a null list and an empty list hide the
        // recycler.
        rv_reduce.visible(!data.isNullOrEmpty())
        if (data.isNull()) return
        // Nested scrolling is turned off so the list scrolls with the page rather than inside it.
        rv_reduce.isNestedScrollingEnabled = false
        rv_reduce.adapter = RBAdapter<Discount>(this)
            .setLayoutId(R.layout.item_pay_sale)
            .withData(data)
            .setConverter { h, item -> bindReduceViewData(h as Holder, item) }
    }

    /**
     * Binds one discount row. showType picks which of three view groups (plain description,
     * checkbox with price, arrow with count) is visible. The same showType later decides what a
     * tap on the row does.
     */
    private fun bindReduceViewData(holder: Holder, b: Discount) {
        holder.setText(com.peldevia.amoycar.R.id.tv_title, b.title + b.subtitle)
        val payDesc = holder.getView<TextView>(R.id.tv_pay_desc)
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        val tvReducePrice = holder.getView<TextView>(R.id.tv_reduce_price)
        val tvArrow = holder.getView<TextView>(R.id.tv_arrow)
        val viewNum = holder.getView<LinearLayout>(R.id.ll_num)
        val tvCancel = holder.getView<TextView>(R.id.tv_cancel)
        val reducePrice = holder.getView<TextView>(R.id.tv_reduce_price_ui3)

        // Each toggle switches its views together between VISIBLE and GONE, so a state only needs
        // to flip whole groups.
        val payDescToggle = PayDescToggle(payDesc)
        val selectReduceToggle = SelectReduceToggle(cbSelect, tvReducePrice)
        val toggle = ArrowNumToggle(tvArrow, viewNum, reducePrice)

        when (b.showType) {
            //付费的
            OrderPayVM.stateDefault -> {
                selectReduceToggle.setVisible(false)
                toggle.setVisible(false)
                payDescToggle.setVisible(true)
                payDesc.text = b.desc
            }

            //金币
            OrderPayVM.stateCoins -> {
                payDescToggle.setVisible(false)
                toggle.setVisible(false)
                selectReduceToggle.setVisible(true)
                tvReducePrice.text = b.desc
                tvReducePrice.visible(b.selected)
                cbSelect.isChecked = b.selected
            }

            //优惠券
            OrderPayVM.stateWx -> {
                payDescToggle.setVisible(false)
                selectReduceToggle.setVisible(false)
                // For a selected row, the arrow and reduced price are shown and the checkbox is
                // made invisible, keeping its space. An unselected row shows the arrow, count
                // layout and price view, with the cancel text filled in.
                if (b.selected) {
                    toggle.setVisible(false)
                    tvArrow.visible()
                    reducePrice.visible()
                    cbSelect.invisible()
                    reducePrice.text = b.desc
                } else {
                    toggle.setVisible(true)
                    tvCancel.text = b.cancel
                }
            }

            //拼团
            OrderPayVM.stateAli -> {
                selectReduceToggle.setVisible(false)
                toggle.setVisible(false)
                payDescToggle.setVisible(false)
                // An unselected row in this state shows no price. Its tvReducePrice stays as the
                // toggles left it.
                if (b.selected) {
                    tvReducePrice.visible()
                    tvReducePrice.text = b.desc
                }
            }
        }
        holder.itemView.click {
            when (b.showType) {
                //付费
                OrderPayVM.stateDefault -> {
                    // A paid row without a URL does nothing. Otherwise the router opens the URL
                    // and a tracking event records the page title as the source.
                    if (b.url.isNullOrBlank()) return@click
                    Router.build(b.url).go(this@OrderSureActivity)
                    EventTracker(this@OrderSureActivity)
                        .put("来源", getOrderPageTitle())
                        .track(b.zhugeName)
                }

                //金币
                OrderPayVM.stateCoins -> {
                    // Only the discount type is sent; the model works out the amount itself.
                    model.applyDiscount(b.type)

                }

                //优惠券
                OrderPayVM.stateWx -> openDiscountPage(b)
                // Taps in this state are ignored.
                OrderPayVM.stateAli -> {
                }
            }
        }
    }

    /**
     * 跳转优惠券页面
     */
    @SuppressLint("CheckResult")
    private fun openDiscountPage(b: Discount) {
        if (b.url.isNullOrBlank()) return
        // The query parameters business_type and over_price (the order price, or 0 when no order
        // is loaded) are appended so the opened page can filter what applies. For example, a price
        // of 30 adds over_price=30.
        val url = b.url!!.toParamUrl("business_type", getBusinessKey())
            .toParamUrl("over_price", "${model.orderInfo.value?.price ?: 0}")
        // Opened with request code 0, and the returned result is consumed reactively. A result
        // with no data intent is ignored, and errors are only printed.
        Router.build(url)
            .requestCode(0)
            .goRxResult(this@OrderSureActivity)
            .subscribe({ result ->
                if (result.data.isNull()) return@subscribe
                val miuPrice = result.data!!.getDoubleExtra("minus_price", 0.0)
                val couponId = result.data!!.getIntExtra("coupon_id", 0)
                // coupon_type falls back to the row's own type, and minus_price and coupon_id fall
                // back to 0.0 and 0 when the page does not return them.
                val couponType = result.data!!.getIntExtra("coupon_type", b.type)
                model.applyDiscount(b.type, miuPrice, couponId, couponType)
            }, { it.printStackTrace() })

    }

    /**
     * 绑定加价数据
     */
    private fun bindPremium(b: Premium?) {
        // The premium group is hidden for null data. Tapping opens the channel dialog only when a
        // channel is present.
        group_add_price.visible(b.notNull())
        if (b.isNull()) return
        tv_add_title.text = b!!.desc
        tv_add_hint_desc.text = b.channel?.desc ?: ""

        v_add_price.click {
            if (b.channel.isNull()) return@click
            PayPremiumDialogFragment.newInstance(b.channel!!)
                .show(supportFragmentManager, PayPremiumDialogFragment.tag)
        }
    }

    /**
     * 绑定短整数据
     */
    private fun updatePurchased(b: Purchased?) {
        // Binds the short reduction row. The first tap that would deselect a selected offer asks
        // for confirmation; all other taps toggle directly through the model.
        group_short_reduce.visible(b.notNull())
        if (b.isNull()) return
        tv_short_title.text = b!!.title
        tv_short_desc.text = Html.fromHtml(b.subtitle)
        tv_short_price.text = b.label
        cb_short_select.isChecked = b.selected
        v_short_reduce.click {
            // showCount starts at 1 and is incremented after the first dialog. From the second
            // deselection onward, the confirmation is skipped.
            if (b.selected && showCount == 1) {
                DialogBuilder(this@OrderSureActivity)
                    .canceledOnTouchOutside()
                    .message(b.cancel ?: "确定要放弃吗？")
                    .gravity(Gravity.CENTER)
                    .titleColor(R.color.gray333333)
                    .negativeText("再考虑下")
                    .positiveText("放弃优惠")
                    .positiveClick(View.OnClickListener { model.togglePurchased() })
                    .negativeClick(View.OnClickListener {
                        // Cancelling resets the checkbox to the bound selected state, so the
                        // checkbox and the model stay in agreement.
                        cb_short_select.isChecked = b.selected
                    })
                    .build()
                    .show()
                showCount++

            } else {
                model.togglePurchased()
            }
        }
    }

    /**
     * 更新金币数据
     */
    private fun updateGold(b: Coins?) = with(b.isNull()) {
        // The receiver of with is the null check result. A null Coins value hides all gold views
        // and returns without binding.
        if (this) {
            setGoldVisible(false)
            return@with
        }

        group_gold.visible()

        // In the coins state, the checkbox is shown in place of the description. The deducted
        // price needs three things at once: the coins selected, the coins state, and showPrice.
        val showSelectNum = b!!.showType == OrderPayVM.stateCoins
        tv_pay_desc_gold.visible(!showSelectNum)
        cb_select_gold.visible(showSelectNum)
        tv_reduce_price_gold.visible(b.selected && showSelectNum && b.showPrice)

        cb_select_gold.isChecked = b.selected
        // The balance is printed without trailing zeros and without scientific notation. For
        // example, 12.50 gives "金币(余额12.5)" and 100.0 gives "100" rather than "1E+2".
        tv_pay_gold.text = "金币(余额${b.total.toDecimal().stripTrailingZeros().toPlainString()})"
        tv_pay_desc_gold.text = b.desc
        tv_reduce_price_gold.text = PriceFormatter.formatPrice(b.price)

        v_gold_hot.click {
            when (b.showType) {
                // In the default state, the tap opens the recharge URL with a tracking event and
                // does nothing without a URL. In the coins state, coins are selected as the
                // payment type.
                OrderPayVM.stateDefault -> {
                    if (b.url.isNullOrBlank()) return@click
                    EventTracker(this@OrderSureActivity).put("来源", getInsufficientGoldTitle())
                        .track("进入金币充值中心")
                    Router.build(b.url).go(this@OrderSureActivity)
                }
                OrderPayVM.stateCoins -> {
                    model.selectPayType(OrderPayVM.typeCoins)
                }
            }

        }
    }

    /**
     * Shows or hides the whole gold group and every child view that updateGold toggles on its own.
     */
    fun setGoldVisible(y: Boolean) {
        group_gold.visible(y)
        tv_pay_desc_gold.visible(y)
        cb_select_gold.visible(y)
        tv_reduce_price_gold.visible(y)
    }

    /**
     * The listed types post the cancel event and close at once. All other types show
     * PayCancelDialogHelper with their BusinessType and the same event, so the event carries
     * order_id and type either way.
     */
    override fun onBackPressed() {
        val cancelEvent = PayCancelEvent()
        cancelEvent.order_id = order_id
        cancelEvent.order_type = type
        if ((type == SimpleWebViewActivity.membershipTitle || type == "推广套餐" ||
                    type == PersonalCarLookActivity.carSourceType ||
                    type == TaobaoPayConfig.TYPE ||
                    type == VinDivisionResultActivity.verifyTitle ||
                    type == "自选套餐")
        ) {
            EventBus.getDefault().post(cancelEvent)
            super.onBackPressed()
        } else {
            PayCancelDialogHelper.show(this, getBusinessType(), cancelEvent)
        }
    }

    /**
     * Delivered on the main thread. Only REGET_PAYMENT reloads the order; every other event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun reloadEventFromH5(event: EventBusEvent) {
        // 判断类型
        when (event) {
            EventBusEvent.REGET_PAYMENT -> loadOrderData()
            else -> {
            }
        }
    }

    /**
     * With the default thread mode, this runs on the posting thread. The paid status is checked
     * for every WeChat result, and a paycode of -1 additionally shows the login toast.
     */
    @Subscribe
    fun wxPayResult(wxPayEvent: WxPayEvent) {
        model.checkPaid(order_number)

        if (-1 == wxPayEvent.paycode) {
            showToast("请先登录微信再支付")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the guarded registration in onCreate, so the bus no longer holds this destroyed
        // activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        wxApi?.unregisterApp()
    }

    /**
     * 返回相应数据
     */
    fun setResultData() {
        val intent = Intent()
        intent.putExtra("order_id", order_id)
        intent.putExtra("vin", getIntent().getStringExtra("vin"))
        intent.putExtra("type", type) // 订单类型
        setResult(RESULT_OK, intent)
    }

    class PayDescToggle(val view: TextView) {
        fun setVisible(visible: Boolean) {
            val visibility = if (visible) View.VISIBLE else View.GONE
            view.visibility = visibility
        }
    }

    class SelectReduceToggle(val cb: CheckBox, val textView: TextView) {
        fun setVisible(visible: Boolean) {
            cb.visibility = if (visible) View.VISIBLE else View.GONE
            textView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    class ArrowNumToggle(val textView: TextView, val lay: LinearLayout, val reducePrice: TextView) {
        fun setVisible(visible: Boolean) {
            lay.visibility = if (visible) View.VISIBLE else View.GONE
            reducePrice.visibility = if (visible) View.VISIBLE else View.GONE
            textView.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Maps type to a page label and returns an empty string for types that are not listed.
     */
    fun getPayPageTitle(): String {
        return when (type) {
            VehicleSituationPayConfig.TYPE -> "综合车况查询支付页"
            MaintenancePayConfig.TYPE -> "维保查询支付页"
            InsurancePayConfig.TYPE -> "碰撞记录查询支付页"
            PriceToolFragment.NITRATE_TYPE -> "精准定价支付页"
            PriceToolFragment.EVALUATION_TYPE -> "车况定价支付页"
            VinPayConfig.TYPE -> "车型识别查询支付页"
            AccidentPayConfig.TYPE -> "事故车查询支付页"
            ArticlePayConfig.TYPE -> "付费文章支付页"
            VinDivisionResultActivity.verifyTitle -> "车型识别人工校验支付页"
            SimpleWebViewActivity.membershipTitle -> "会员支付页"
            "自选套餐" -> "套餐支付页"
            else -> ""
        }
    }

    /**
     * 直客专用title
     */
    private fun getOrderPageTitle(): String {
        return when (type) {
            AccidentPayConfig.TYPE -> "事故车查询支付页上方开通会员"
            VehicleSituationPayConfig.TYPE -> "综合车况订单支付页"
            MaintenancePayConfig.TYPE -> "维保订单支付页"
            InsurancePayConfig.TYPE -> "出险订单支付页"
            PriceToolFragment.NITRATE_TYPE -> "精准定价订单支付页"
            PriceToolFragment.EVALUATION_TYPE -> "车况定价订单支付页"
            VinPayConfig.TYPE -> "车型识别订单支付页"
            else -> ""
        }
    }

    /**
     * 金币不足跳转充值时的来源title
     */
    private fun getInsufficientGoldTitle(): String {
        // The suffix is always appended, so an unlisted type yields the suffix alone.
        return when (type) {
            VehicleSituationPayConfig.TYPE -> "综合车况支付页"
            MaintenancePayConfig.TYPE -> "维保查询支付页"
            InsurancePayConfig.TYPE -> "出险记录支付页"
            PriceToolFragment.NITRATE_TYPE -> "精准定价支付页"
            PriceToolFragment.EVALUATION_TYPE -> "车况定价支付页"
            VinPayConfig.TYPE -> "车型识别支付页"
            VinDivisionResultActivity.verifyTitle -> "车型识别人工校验支付页"
            ArticlePayConfig.TYPE -> "付费文章支付页"
            else -> ""
        } + "-金币不足支付跳转"
    }

    /**
     * Dispatches a server-prepared payment by pay type. The payload and pay type must both be
     * present.
     */
    private fun handlePayResult(callback: PayResultCallback?) {
        //支付方式和支付结果都不能为空
        if (callback?.payType.isNull() || callback?.result.isNullOrBlank()) return

        when (callback!!.payType) {
            //支付宝支付
            OrderPayVM.typeAli -> {
                val result = callback.result!!
                // For Alipay, the result is JSON parsed into PayInfo. Its orderNumber becomes
                // order_number, or an empty string when parsing yields null.
                val payInfo = Gson().fromJson<PayInfo?>(result)
                order_number = payInfo?.orderNumber ?: ""
                PayUtil.aliPay(
                    this@OrderSureActivity,
                    payInfo,
                    payListener
                )
            }
            //微信支付
            OrderPayVM.typeWx -> {
                // For WeChat, the result is a parameter string. out_trade_no is taken as
                // order_number before the SDK call.
                order_number = UrlUtil.getParams(callback.result!!, "out_trade_no") ?: ""
                PayUtil.wxPay(
                    this, callback.result!!, wxPayApi
                )
            }
            //金币
            OrderPayVM.typeCoins -> {
                // For coins, the result is a recharge URL, meaning the balance does not cover the
                // price.
                openRecharge(callback.result ?: "")
            }
        }
        // LiveData hands its latest value to new observers. Clearing the callback stops a
        // re-created observer from launching the same payment again.
        model.clearPayResultCallback()
    }

    /**
     * A blank URL does nothing. Otherwise it shows the low-balance toast, records tracking, and
     * routes to the recharge page 500 ms later.
     */
    fun openRecharge(url: String) {
        if (url.isBlank()) return
        showToast("金币余额不足，请充值后再支付")
        EventTracker(this).put("来源", getInsufficientGoldTitle())
            .track("进入金币充值中心")
        window.decorView.postDelayed({
            launch({
                Router.build(url).go(this@OrderSureActivity)
            }, {})
        }, 500)
    }

    /**
     * Configures the pay button for the current Pay. Outside typeSecond, the free-pay button
     * appears only when free.show is true, and the pay button shrinks from 120dp to 90dp to make
     * room.
     */
    private fun submitPay(pay: Pay?) {
        if (pay.isNull()) return
        tv_pay.text = pay!!.text
        if (pay.type != OrderPayVM.typeSecond) {
            val flag = pay.free.notNull() && pay.free?.show == true

            tv_free_pay.visible(flag)
            tv_pay.layoutParams.width = if (flag) tv_pay.dip(90) else tv_pay.dip(120)
            tips_free.showMessage(pay.free?.msg ?: "每日首次分享，即可免单", flag)
        } else {
            tv_free_pay.gone()
            // For typeSecond, the free-pay button is gone and the pay button spans the full width.
            tv_pay.layoutParams.width = matchParent
        }

        // Both listeners capture this Pay, and are replaced on the next emission.
        tv_pay.click {
            submitPayFromObserver(pay)
        }

        tv_free_pay.click {
            showShareDialogFor(pay)
        }

    }

    /**
     * Proceeds only when pay.free.share exists. After a successful share, startPayment is called
     * with an extra true argument; the plain pay path omits it.
     */
    private fun showShareDialogFor(pay: Pay?) {
        if (pay.isNull()) return
        if (pay?.free.isNull()) return
        var share = pay?.free?.share
        if (share.isNull()) return
        ShareController(this, pay!!.free!!.share!!) {
            if (type.isNotBlank() && order_id.isNotBlank()) {
                model.startPayment(order_id, getBusinessKey(), channel_id, true)
            } else {
                showToast("参数异常")
            }
        }.share()
    }

    /**
     * The checks run in order, and the first one that fails ends the method: parameters, agreement
     * consent, the typeSecond toast, the typeSecond URL redirect, then WeChat availability when
     * WeChat is the selected channel. Only a Pay that passes all of them reaches startPayment. For
     * example, a typeSecond Pay with empty toastText and a URL opens that URL and never pays.
     */
    private fun submitPayFromObserver(it: Pay?) {
        if (it.isNull()) return
        if (type.isNotBlank() && order_id.isNotBlank()) {
            val selectInfo = model.extend.value?.selectInfo
            if (selectInfo != null && !selectInfo.selected) {
                showToast("请阅读并同意用户协议")
                return
            }
            if (it!!.type == OrderPayVM.typeSecond && it.toastText.isNotEmpty()) {
                showToast(it.toastText)
                return
            }
            if (it.type == OrderPayVM.typeSecond && it.url.isNotEmpty()) {
                EventTracker(this)
                    .put("来源", "事故车查询支付页下方购买会员")
                    .track("进入vip会员")
                Router.build(it.url).go(this)
                return
            }
            if (model.wxPay.value?.selected == true) {
                if (wxPayApi.isNull()) {
                    showToast("微信支付无法使用，请安装最新版本微信")
                    return
                }
                // A supported API value of 0 is treated as WeChat being unusable, before the
                // version threshold below is checked.
                if (wxPayApi?.wxAppSupportAPI == 0) {
                    showToast("微信支付无法使用，请安装最新版本微信")
                    return
                }
                // 微信支付要求的最低 SDK 版本
                if (wxPayApi!!.wxAppSupportAPI < 570425345) {
                    showToast("微信版本过低，微信支付无法使用")
                    return
                }
            }
            model.startPayment(order_id, getBusinessKey(), channel_id)
        } else {
            showToast("参数异常")

        }
    }

    /**
     * Branches return keys of different types, and toString unifies them into one string. For
     * example, "自选套餐" yields "10" and an unknown type yields "".
     */
    private fun getBusinessKey(): String {
        return when (type) {
            VinPayConfig.TYPE -> VinPayConfig.BUSINESS_KEY
            PriceToolFragment.NITRATE_TYPE -> PriceToolFragment.NITRATE_BUSINESS_KEY
            MaintenancePayConfig.TYPE -> MaintenancePayConfig.BUSINESS_KEY
            SimpleWebViewActivity.membershipTitle -> SimpleWebViewActivity.memberPayCode
            InsurancePayConfig.TYPE -> InsurancePayConfig.BUSINESS_KEY
            PriceToolFragment.EVALUATION_TYPE -> PriceToolFragment.EVALUATION_BUSINESS_KEY
            NeedPackageGeneralizeFragment.packageTitle -> NeedPackageGeneralizeFragment.typeCode
            "自选套餐" -> 10
            PersonalCarLookActivity.carSourceType -> PersonalCarLookActivity.typeCode
            PersonalInfoQueryPayConfig.TYPE -> PersonalInfoQueryPayConfig.BUSINESS_KEY
            PhoneInfoPayConfig.TYPE -> PhoneInfoPayConfig.BUSINESS_KEY
            DishonestPayConfig.TYPE -> DishonestPayConfig.BUSINESS_KEY
            TaobaoPayConfig.TYPE -> TaobaoPayConfig.BUSINESS_KEY
            VinDivisionResultActivity.verifyTitle -> VinDivisionResultActivity.verifyTypeCode
            AuthenticationPayConfig.TYPE -> AuthenticationPayConfig.BUSINESS_KEY
            AccidentPayConfig.TYPE -> AccidentPayConfig.BUSINESS_KEY
            VehicleSituationPayConfig.TYPE -> VehicleSituationPayConfig.BUSINESS_KEY
            CarInfoPayConfig.TYPE -> CarInfoPayConfig.BUSINESS_KEY
            MortgagePayConfig.TYPE -> MortgagePayConfig.BUSINESS_KEY
            ArticlePayConfig.TYPE -> ArticlePayConfig.BUSINESS_KEY
            else -> ""
        }.toString()
    }

    /**
     * Maps type to a success message and returns an empty string for types that are not listed.
     */
    fun getPaySuccessText(): String {
        return when (type) {
            VehicleSituationPayConfig.TYPE -> "综合车况查询支付成功"
            MaintenancePayConfig.TYPE -> "维保查询支付成功"
            InsurancePayConfig.TYPE -> "碰撞记录查询支付成功"
            PriceToolFragment.NITRATE_TYPE -> "精准定价支付成功"
            PriceToolFragment.EVALUATION_TYPE -> "车况定价支付成功"
            VinPayConfig.TYPE -> "车型识别查询支付成功"
            AccidentPayConfig.TYPE -> "事故车查询支付成功"
            ArticlePayConfig.TYPE -> "付费文章支付成功"
            VinDivisionResultActivity.verifyTitle -> "车型识别人工校验支付成功"
            SimpleWebViewActivity.membershipTitle -> "支付会员充值"
            "自选套餐" -> "支付自选套餐成功"
            else -> ""
        }
    }

    /**
     * Only four types have their own BusinessType; every other type is NONE when handed to the
     * cancel dialog.
     */
    private fun getBusinessType(): BusinessType {
        return when (type) {
            //维保
            MaintenancePayConfig.TYPE -> BusinessType.MAINTENANCE
            //出险
            InsurancePayConfig.TYPE -> BusinessType.INSURANCE
            //综合车况
            VehicleSituationPayConfig.TYPE -> BusinessType.SITUATION
            //事故车
            AccidentPayConfig.TYPE -> BusinessType.ACCIDENT
            else -> BusinessType.NONE
        }
    }

}
