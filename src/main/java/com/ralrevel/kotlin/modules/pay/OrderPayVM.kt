/*
 * Loads an order's payment options from PaymentRepository and exposes them as LiveData. It
 * recomputes subtotal, total, the offered channels (coins, wxPay, aliPay) and the button text
 * whenever a discount, membership or pay type changes, then submits the payment and reports the
 * outcome. loadOrder stores the SalePayment response and seeds the LiveData. refresh then runs a
 * fixed chain that ends in updatePayState. Each step reads LiveData written by the step before, so
 * the order of that chain matters. startPayment rebuilds the shared result object, and checkPaid
 * and queryRefund later fill in its result flag.
 */
package com.ralrevel.kotlin.modules.pay

import androidx.lifecycle.MutableLiveData
import com.privetor.retrofit.launch
import com.ralrevel.kotlin.data.Coins
import com.ralrevel.kotlin.data.Discount
import com.ralrevel.kotlin.data.Extend
import com.ralrevel.kotlin.data.OrderInfo
import com.ralrevel.kotlin.data.Pay
import com.ralrevel.kotlin.data.PayDetail
import com.ralrevel.kotlin.data.PayItem
import com.ralrevel.kotlin.data.PayResult
import com.ralrevel.kotlin.data.PayResultCallback
import com.ralrevel.kotlin.data.PayType
import com.ralrevel.kotlin.data.Premium
import com.ralrevel.kotlin.data.Prompt
import com.ralrevel.kotlin.data.Purchased
import com.ralrevel.kotlin.data.SalePayment
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.mvvm.BaseVM
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.toBigDecimal
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType
import java.math.BigDecimal

class OrderPayVM : BaseVM() {

    /**
     * The state values are showType codes written onto coins and discounts. The type values for
     * coins, wx and ali are channel codes matched against payments.types and sent to payOrder.
     * typeFirst and typeSecond are compared with Pay.type. noDiscount (-1.0) marks a subtotal or
     * total that is not computed. Private setters keep all of them read-only from outside.
     */
    companion object {
        var stateDefault = 1
            private set
        var stateCoins = 2
            private set
        var stateWx = 3
            private set
        var stateAli = 4
            private set

        var typeNone = -1
            private set
        var typeCoins = 1
            private set
        var typeAli = 2
            private set
        var typeWx = 4
            private set

        var typeFirst = 1
            private set
        var typeSecond = 2
            private set

        var noDiscount = -1.0
            private set
        var fullDiscount = 1.0
            private set
    }

    /**
     * Starts true so the view shows loading until the first loadOrder finishes.
     */
    var loading2 = MutableLiveData<Boolean>(true)
    //支付信息
    var orderInfo = MutableLiveData<OrderInfo>()
    // 立减优惠
    var discounts = MutableLiveData<List<Discount>>()

    var premium = MutableLiveData<Premium>()
    //优惠会员
    var purchased = MutableLiveData<Purchased>()
    //初始支付
    var subTotal = MutableLiveData<Double>()

    var coins = MutableLiveData<Coins>()
    var wxPay = MutableLiveData<PayType>()
    var aliPay = MutableLiveData<PayType>()

    var canPay = MutableLiveData<Boolean>(false)
    var total = MutableLiveData<Double>(0.0)
    var sale = MutableLiveData<Double>(0.0)

    val payDetail: MutableLiveData<PayDetail> = MutableLiveData<PayDetail>()
    //立即支付
    var pay = MutableLiveData<Pay>()

    var payResult = MutableLiveData<PayResult>()

    var payResultCallback = MutableLiveData<PayResultCallback>()
    //顶部提示
    var prompt = MutableLiveData<Prompt>()

    var extend = MutableLiveData<Extend>()
    //订单是否加载成功（失败时显示断网页）
    val netAvailable = MutableLiveData<Boolean>()
    //有微信或支付宝可选时显示渠道下方分隔
    val showChannelBottom = MutableLiveData<Boolean>()
    //弹窗要求重新加载订单
    val reloadFromDialog = MutableLiveData<Boolean>()

    /**
     * Last successful response from queryDiscountPayment. updatePurchased, updatePayState and
     * togglePurchased read purchased, payments and the original discount list from here, so those
     * paths see nulls until loadOrder has succeeded once.
     */
    private var salePayment: SalePayment? = null

    private var repository = PaymentRepository(this)


    /**
     * A single PayResult shared across calls. startPayment replaces it and sets its names;
     * checkPaid and queryRefund only overwrite result.result, so the names from the latest
     * startPayment stay on the posted object.
     */
    private var result = PayResult()

    /**
     * Runs the query inside launch. The second lambda handles failures by clearing loading and
     * setting netAvailable to false. A null response only clears loading2 and leaves netAvailable
     * unchanged.
     */
    fun loadOrder(orderId: String, businessType: String, tmpChannel: String?) {
        launch({
            loading2.value = true
            repository.queryDiscountPayment(orderId, businessType, tmpChannel)?.let {
                salePayment = it
                orderInfo.value = it.orderInfo
                discounts.value = it.discount
                premium.value = it.premium
                coins.value = it.payments?.coins
                // Fresh PayType objects drop any earlier channel selection, so refresh can
                // auto-select again.
                wxPay.value = PayType()
                aliPay.value = PayType()

                // pay must be set before refresh, because every update step checks pay.value.type
                // against typeSecond.
                pay.value = it.pay

                refresh()

                // Copies the response's channelStatus onto its prompt before publishing it.
                prompt.value = it.prompt?.apply {
                    channelStatus = it.channelStatus
                }

                extend.value = it.extendInfo
                netAvailable.value = true
            }
            loading2.value = false
        }, {
            hideLoading()
            loading2.value = false
            netAvailable.value = false
            toast("似乎已断开与互联网连接")
        })

    }

    private fun updatePurchased(payment: SalePayment?) {
        // Purchased is hidden for typeSecond orders or when nothing has loaded.
        purchased.value = if (pay.value?.type == typeSecond || payment == null) null else payment.purchased
    }

    /**
     * Adds the selected purchased price to subTotal. For example, subTotal 30.0 plus a selected
     * purchased price of 9.9 gives 39.9. For typeSecond orders or a missing orderInfo, total
     * becomes noDiscount, which canPay then treats as not payable.
     */
    private fun updateTotal() {
        if (pay.value?.type == typeSecond || orderInfo.value.isNull()) {
            total.value = noDiscount
            return
        }
        val price = if (purchased.value?.selected == true && purchased.value != null) purchased.value!!.price else 0.0
        total.value = (subTotal.value ?: 0.0).toBigDecimal().add(price.toBigDecimal()).toDouble()
    }

    /**
     * For example, an order price of 50.0 with one selected discount of -10.0 gives 40.0.
     * Discounts are added, so a reduction has to be a negative price; applyDiscount only stores
     * negative values.
     */
    private fun updateSubTotal(info: OrderInfo?, discount: List<Discount>?, pay: Pay?) {
        subTotal.value = if (pay?.type == typeSecond || info.isNull()) {
            noDiscount
        } else {
            calcSubTotal(info!!, discount).toDouble()
        }
    }

    private fun calcSubTotal(info: OrderInfo, discount: List<Discount>?): BigDecimal {
        val selectDiscountPrice = sumSelectedDiscounts(discount)
        return info.price.toBigDecimal().add(selectDiscountPrice.toBigDecimal())
    }

    /**
     * Sums prices of selected discounts only; a null list yields 0.0.
     */
    private fun sumSelectedDiscounts(discounts: List<Discount>?): Double {
        var total = 0.0
        if (discounts.isNotNull()) {
            for (discount in discounts!!.filter { it.selected }) {
                if (discount.price.isNotNull()) {
                    total += discount.price
                }
            }
        }
        return total
    }

    /**
     * Despite its name, the subTotal argument is the current total.value passed from
     * updatePayState, which already includes any purchased price. Coins are removed when there is
     * no coins object, payment is not possible, or typeCoins is not an allowed type. In those
     * cases the flags on the old object are cleared before the LiveData is nulled.
     */
    private fun updateCoins(coins: Coins?,
            subTotal: Double,
            discounts: List<Discount>?,
            canPay: Boolean,
            payTypes: List<Int>) {
        if (coins.isNull() || canPay.not()) {
            this.coins.value?.selected = false
            this.coins.value?.showPrice = false
            this.coins.value = null
            return
        }

        if (payTypes.contains(typeCoins).not()) {
            this.coins.value?.selected = false
            this.coins.value?.showPrice = false
            this.coins.value = null
            return
        }

        // A negative coins.price is a deduction. It applies only when no discount is selected;
        // otherwise it counts as 0 and is not shown.
        val selectCoinsPrice = ((if (coins!!.price < 0) {
            if (discounts.isNullOrEmpty() || discounts.any { it.selected }.not()) {
                coins.showPrice = true
                coins.price
            } else {
                coins.showPrice = false
                0
            }
        } else {
            coins.showPrice = false
            0
        }) as Number).toDouble()

        // For example, a total of 20.0 and a coins price of -2 with no discount selected give
        // 18.0. If coins.total is 25, coins is auto-selected, provided no channel is already
        // selected.
        val total = (selectCoinsPrice.toBigDecimal()).add(subTotal.toBigDecimal())
        coins.showType = stateCoins
        if (hasSelectedPayment().not() && total <= coins.total.toBigDecimal()) {
            coins.selected = true
        }
        this.coins.value = coins

        // Only a selected coins channel overwrites total with the coin-adjusted value.
        if (coins.selected) {
            this.total.value = total.toDouble()
        }
    }

    /**
     * Works on a copy of the allowed types. When purchased is selected, only types also in
     * purchased.payments are kept. For example, [1, 2, 4] with purchased payments [2, 4] gives [2,
     * 4]. An empty result makes canPay false.
     */
    private fun filterPayTypes(paymentTypes: List<Int>?, purchased: Purchased?): List<Int> {
        val tmpPayTypes = if (paymentTypes.isNullOrEmpty()) ArrayList() else paymentTypes!!.toMutableList()
        if (purchased.isNotNull() && purchased!!.selected) {
            tmpPayTypes.retainAll(purchased.payments.toMutableList())
        }
        return tmpPayTypes
    }

    /**
     * Reuses the existing PayType so a user's selection survives refresh. It selects itself by
     * default only when no channel is selected yet. updateCoins runs first, so an auto-selected
     * coins channel blocks this default.
     */
    private fun updateWxPay(canPay: Boolean, payTypes: List<Int>) {
        if (canPay.not()) {
            wxPay.value = null
            return
        }
        if (payTypes.contains(typeWx)) {
            wxPay.value = (wxPay.value ?: PayType()).apply {
                if (hasSelectedPayment().not()) {
                    selected = true
                }
            }
        } else {
            wxPay.value = null
        }
    }

    /**
     * Runs after updateWxPay, so when both channels are allowed and nothing was selected, wxPay
     * takes the default and aliPay stays unselected.
     */
    private fun updateAliPay(canPay: Boolean, payTypes: List<Int>) {
        if (canPay.not()) {
            aliPay.value = null
            return
        }
        if (payTypes.contains(typeAli)) {
            aliPay.value = (aliPay.value ?: PayType()).apply {
                if (hasSelectedPayment().not()) {
                    selected = true
                }
            }
        } else {
            aliPay.value = null
        }
    }

    /**
     * Returns false for typeSecond, a null total, or a total of zero or less; noDiscount (-1.0)
     * and fully discounted orders land here. Otherwise payment needs at least one allowed type.
     */
    private fun canPay(pay: Pay?, total: Double?, payTypes: List<Int>?): Boolean {
        return when {
            pay?.type == typeSecond || total.isNull() -> false
            total!! <= 0 -> false
            else -> payTypes.isNullOrEmpty().not()
        }
    }


    /**
     * Builds the cost lines, starting with the order price. sale starts at fullDiscount (1.0) and
     * is replaced only by a selected discount's price or a coins deduction. Branches are checked
     * in order, so a selected discount wins over selected coins, and over a typeSecond pay.
     */
    private fun updatePayDetail(pay: Pay?, coins: Coins?, discount: List<Discount>?) {
        sale.value = fullDiscount
        val freeTip: Boolean = pay?.free.isNotNull() && pay?.free?.show == true
        val payItems = ArrayList<PayItem>()
        if (orderInfo.value.isNotNull()) {
            val costDetail = orderInfo.value!!.costDetail
            val price = orderInfo.value!!.price
            payItems.add(PayItem(costDetail, price))
        }
        when {
            // Only the first selected discount is listed. A selected purchased entry adds its own
            // line.
            discount.isNullOrEmpty().not() && discount!!.any { it.selected } -> {
                val selectDiscount = discount.filter { it.selected }
                val discountItem = selectDiscount[0]
                sale.value = discountItem.price

                var costDetail = discountItem.costDetail
                var price = discountItem.price
                payItems.add(PayItem(costDetail, price))

                if ((purchased.value?.selected) == true) {
                    costDetail = purchased.value!!.costDetail
                    price = purchased.value!!.price
                    payItems.add(PayItem(costDetail, price))
                }

                if (total.value.isNotNull() && sale.value.isNotNull()) {
                    // With nothing left to pay, the discount's own text replaces the default
                    // button tip.
                    val tip = if (total.value!! > 0) "去付款" else discountItem.text ?: "去付款"
                    payDetail.value = PayDetail(tip, total.value ?: 0.0, sale.value ?: 0.0, payItems, freeTip)
                }
                return
            }
            // sale becomes the coins deduction when coins.price is negative, otherwise 0.0.
            coins.isNotNull() && coins!!.selected -> {
                sale.value = if (coins.price < 0) coins.price.toDouble() else 0.0
                if (sale.value ?: 0.0 < 0.0) {
                    payItems.add(PayItem(coins.costDetail, coins.price))
                }

                if (total.value.isNotNull() && sale.value.isNotNull()) {
                    payDetail.value = PayDetail("去付款", total.value ?: 0.0, sale.value ?: 0.0, payItems, freeTip)
                }
                return
            }
            pay?.type == typeSecond -> {
                sale.value = fullDiscount
                payDetail.value = null
                return
            }
            else -> {
                // total.value starts at 0.0 and updateTotal always writes it, and sale was set at
                // the top, so both are non-null here.
                payDetail.value = PayDetail("去付款", total.value!!, sale.value!!, payItems, freeTip)
            }
        }
    }

    /**
     * The total argument is total.value as it was before updateCoins ran, so a coin deduction does
     * not change the text. pay is changed in place and reassigned at the end so observers are
     * notified.
     */
    private fun updatePayText(pay: Pay?, discount: List<Discount>?, total: Double) {
        if (pay.isNull()) return
        when {
            // A selected discount that brings the total to zero or less supplies the text, unless
            // the pay type is typeSecond.
            discount.isNullOrEmpty().not() && discount!!.any { it.selected }
                    && total <= 0.0 && pay!!.type != typeSecond -> {
                pay.text = discount.filter { it.selected }[0].text ?: "去付款"
            }
            // For typeSecond, the first discount's text is used whether or not it is selected.
            discount.isNullOrEmpty().not() && pay!!.type == typeSecond -> {
                pay.text = discount!![0].text ?: "去付款"
            }
            else -> pay!!.text = "去付款"
        }

        // A url is only set for typeSecond when the first discount's showType is stateDefault;
        // otherwise it is cleared.
        if (pay?.type == typeSecond && discount.isNullOrEmpty().not()
                && discount!![0].showType == stateDefault) {
            pay?.url = discount[0].url ?: ""
        } else {
            pay?.url = ""
        }

        // For typeSecond, an unselected first discount with showType stateCoins sets the "请选择支付方式"
        // toast text.
        if (pay?.type == typeSecond && discount.isNullOrEmpty().not()
                && discount!![0].showType == stateCoins
                && discount[0].selected.not()) {
            pay?.toastText = "请选择支付方式"
        } else {
            pay?.toastText = ""
        }
        this.pay.value = pay
    }

    /**
     * desc is reset to title on each call before subtitles are appended, so repeated refresh calls
     * do not pile up text. For example, title "A" with subtitles of type 1 "x" and type 2 "y", and
     * a selected discount of type 2, gives "A y".
     */
    private fun updatePremium(premiumParam: Premium?, discount: List<Discount>?) {
        if (premiumParam == null) return
        premiumParam.desc = premiumParam.title
        premium.value = premiumParam
        if (discount.isNullOrEmpty()) return
        val selectedDiscount = discount!!.filter { it.selected }.map { it.type }.toList()
        if (selectedDiscount.isEmpty()) {
            return
        } else {
            for (subTitle in premiumParam.subtitle) {
                if (selectedDiscount.contains(subTitle.type)) {
                    premiumParam.desc += " ${subTitle.content}"
                }
            }
            premium.value = premiumParam
        }
    }

    /**
     * The order is required: subTotal needs the current discounts, updateTotal needs subTotal and
     * purchased, and updatePayState needs total.
     */
    fun refresh() {
        updatePremium(premium.value, discounts.value)
        updateSubTotal(orderInfo.value, discounts.value, pay.value)
        updatePurchased(salePayment)
        updateTotal()
        updatePayState()
    }

    /**
     * True if any of coins, wxPay or aliPay is selected; the auto-select rules in updateCoins,
     * updateWxPay and updateAliPay depend on it.
     */
    private fun hasSelectedPayment(): Boolean {
        val selectedCoins = coins.value?.selected ?: false
        val selectedWx = wxPay.value?.selected ?: false
        val selectedAli = aliPay.value?.selected ?: false
        return selectedCoins || selectedWx || selectedAli
    }


    private fun updatePayState() {
        val payTypes = filterPayTypes(salePayment?.payments?.types, purchased.value)
        val canPay = canPay(pay.value, total.value, payTypes)
        this.canPay.value = canPay
        // Captured before updateCoins may overwrite total.value, so updatePayText sees the total
        // without coins.
        val subTotal = total.value ?: 0.0
        updateCoins(salePayment?.payments?.coins, subTotal, discounts.value, canPay, payTypes)
        updateWxPay(canPay, payTypes)
        updateAliPay(canPay, payTypes)
        showChannelBottom.value = wxPay.value != null || aliPay.value != null
        updatePayDetail(pay.value, coins.value, discounts.value)
        updatePayText(pay.value, discounts.value, subTotal)
    }

    /**
     * Acts on the first discount of discountType. A given id sets selected to id > 0; without an
     * id, the selection toggles. call is stored only when negative. For example, applyDiscount(3,
     * -5.0, 12) gives that discount price -5.0, id 12, marks it selected, and deselects every
     * discount of another type.
     */
    fun applyDiscount(discountType: Int, call: Double? = null, id: Int? = null, newType: Int? = null) {
        if (discounts.value.isNullOrEmpty()) return
        val discount = discounts.value!!.filter { it.type == discountType }.toList()
        if (discount.isEmpty()) return
        val discountItem = discount[0]
        if (id.isNotNull()) {
            discountItem.id = id!!
        }
        if (call.isNotNull() && call!! < 0) {
            discountItem.price = call
            discountItem.desc = PriceFormatter.formatPrice(call)
        }
        if (newType.isNotNull() && newType!! > 0) {
            discountItem.type = newType
        }

        if (id.isNotNull()) {
            discountItem.selected = id!! > 0
        } else {
            discountItem.selected = discountItem.selected.not()
        }

        // Keeps at most one discount type selected once the target is on. The comparison uses
        // newType when one is given.
        for (_discount in discounts.value!!) {
            if (discount[0].selected && _discount.type != (newType ?: discountType)) {
                _discount.selected = false
            }
        }
        // Assigning the same list re-notifies observers of the changes made in place.
        discounts.value = discounts.value
        refresh()
    }

    /**
     * Does nothing without a purchased entry, a current discount list, or the discount list loaded
     * from salePayment.
     */
    fun togglePurchased() {
        if (purchased.value.isNull()) return
        if (discounts.value.isNullOrEmpty()) return
        val downPayFull = salePayment?.discount
        if (downPayFull.isNullOrEmpty()) return
        var selected = purchased.value!!.selected.not()
        purchased.value = purchased.value?.apply {
            this.selected = selected
        }

        // Selecting swaps the matching discount entry for purchased.discount, copying its display
        // fields and id and marking it selected with showType stateAli. All other discounts are
        // deselected.
        if (selected) {
            val discount = purchased.value!!.discount
            val discounted = ArrayList<Discount>()
            discounts.value?.let { discountArr ->
                for (_discount in discountArr) {
                    val type = _discount.type
                    if (discount != null && type == discount.type) {
                        discount.apply {
                            this.selected = true
                            this.showType = stateAli
                            this.costDetail = _discount.costDetail
                            this.id = _discount.id
                            this.text = _discount.text
                            this.title = _discount.title
                            this.url = _discount.url
                        }
                        discounted.add(discount)
                    } else {
                        _discount.selected = false
                        discounted.add(_discount)
                    }
                }
            }
            this.discounts.value = discounted
        } else {
            // Unselecting restores the originally loaded discount list with every entry
            // deselected.
            downPayFull?.let {
                for (full in it) {
                    full.selected = false
                }
            }
            this.discounts.value = downPayFull
        }
        refresh()
    }

    /**
     * Clears all three channels, then selects the requested one; an unknown type leaves none
     * selected. Because a channel is now selected, updatePayState will not auto-select another.
     * updateTotal runs first so any earlier coins adjustment to total is dropped and worked out
     * again.
     */
    fun selectPayType(type: Int) {
        val coins = coins.value
        val wxPay = wxPay.value
        val aliPay = aliPay.value

        coins?.selected = false
        wxPay?.selected = false
        aliPay?.selected = false
        when (type) {
            typeCoins -> coins?.selected = true
            typeWx -> wxPay?.selected = true
            typeAli -> aliPay?.selected = true
        }

        this.coins.value = coins
        this.wxPay.value = wxPay
        this.aliPay.value = aliPay
        updateTotal()
        updatePayState()
    }

    fun startPayment(orderId: String, businessType: String, limitTmpChannel: String?, forceFreeOrder: Boolean = false) {
        // When coins is selected and coins.total is exactly 0.0, the coins url is handed back at
        // once without calling payOrder.
        if (coins.value?.selected == true && coins.value?.total == 0.0) {
            payResultCallback.value = PayResultCallback(typeCoins, coins.value?.url ?: "")
            return
        }

        // If several channels are flagged, coins wins over wxPay, and wxPay wins over aliPay.
        var payType = when {
            coins.value?.selected == true -> typeCoins
            wxPay.value?.selected == true -> typeWx
            aliPay.value?.selected == true -> typeAli
            else -> typeNone
        }

        var discountType = 0
        var discountId = 0
        var sign: String? = null

        result = PayResult()

        // The discount source is picked by priority: a forced free order, then a selected
        // purchased entry, then the first selected discount. Otherwise type and id stay 0.
        if (forceFreeOrder && pay.value?.free?.type.isNotNull()) {
            discountType = pay.value!!.free!!.type
            payType = typeNone
            val tel = SharedUtil.getString(DingjiaApplication.instance, "username")
            val deviceId = Util.collectDeviceInfo(2, DingjiaApplication.instance)
            // The sign input is the concatenated key/value text. With payType forced to typeNone
            // (-1), it contains "pay_type-1" followed by "order_id" and the order id.
            sign = Crypt.b(DingjiaApplication.instance, "tel$tel" +
                    "device_id$deviceId" +
                    "pay_type$payType" +
                    "order_id$orderId")

            result.discountTypeName = "分享免单"

        } else if (purchased.value?.selected == true) {
            discountType = purchased.value!!.type
            discountId = purchased.value!!.id
            result.discountTypeName = "体验会员"
        } else if (discounts.value.isNullOrEmpty().not() && discounts.value!!.any { it.selected }) {
            val discount = discounts.value!!.filter { it.selected }[0]
            discountType = discount.type
            discountId = discount.id
            result.discountTypeName = discount.title

        }
        result.payTypeName = when (payType) {
            typeCoins -> "金币"
            typeWx -> "微信"
            typeAli -> "支付宝"
            else -> ""
        }

        launch({
            val alipayResult = repository.payOrder(payType, orderId, businessType,
                    discountType.toString(), discountId.toString(), sign, limitTmpChannel)

            when {
                // An empty response posts a failed result.
                alipayResult.isEmptyStr() -> {
                    result.result = false
                    payResult.postValue(result)
                }
                else -> {
                    val model = BaseModel(alipayResult)
                    when {
                        // A coins payment whose data carries error_code -1 returns the coins url
                        // through the callback; any other failure only shows the server message.
                        !model.status -> {
                            if (payType == typeCoins && model.data.isNotEmptyStr()
                                    && -1 == JsonUtils.getInt(model.data, "error_code")) {
                                payResultCallback.value = PayResultCallback(payType, coins.value?.url ?: "")
                            } else {
                                toast(model.msg)
                            }
                        }
                        // Checked after status, so only a successful response with channel_status
                        // "2" replaces the prompt. It is parsed from the data's prompt field and
                        // given channelStatus "2".
                        JsonUtils.getString(model.data, "channel_status") == "2" -> {
                            val prompt: String? = JsonUtils.getString(model.data, "prompt")
                            if (prompt != null) {
                                val type = object : TypeToken<Prompt>() {}.type
                                // Wildcard parameterized types are reduced to their raw type before parsing
                                val promptType = if (type is ParameterizedType && type.isWildcard()) {
                                    type.rawType
                                } else {
                                    type.removeTypeWildcards()
                                }
                                this@OrderPayVM.prompt.value = Gson().fromJson<Prompt>(prompt, promptType)
                                    .apply {
                                        channelStatus = "2"
                                    }
                            }
                        }
                        // For wx and ali, the raw data goes back to the view through
                        // payResultCallback instead of payResult.
                        payType == typeAli || payType == typeWx -> {
                            payResultCallback.value = PayResultCallback(payType, model.data)
                        }
                        else -> {
                            // Coins payments and typeNone free orders count as complete as soon as
                            // the server reports success.
                            result.result = true
                            payResult.postValue(result)
                        }
                    }

                }
            }
        }, {
            toast("似乎已断开与互联网连接")
        })
    }

    /**
     * Blank ids are ignored. The server answer is written onto the result from the latest
     * startPayment and posted.
     */
    fun checkPaid(outTradeNo: String) {
        if (outTradeNo.isBlank()) {
            return
        }
        launch({
            result.result = repository.queryOrderPaid(outTradeNo)
            payResult.postValue(result)
        }, {
            toast("似乎已断开与互联网连接")
        })
    }

    /**
     * Same flow as checkPaid, but the flag comes from queryAlipayOrder.
     */
    fun queryRefund(outTradeNo: String) {
        if (outTradeNo.isBlank()) {
            return
        }
        launch({
            result.result = repository.queryAlipayOrder(outTradeNo)
            payResult.postValue(result)
        }, {
            toast("似乎已断开与互联网连接")
        })
    }

    /**
     * Clears payResult, not prompt, so an observer will not handle the last result again.
     */
    fun clearPrompt() {
        payResult.value = null
    }

    /**
     * Clears the callback so the view does not re-run the last channel hand-off.
     */
    fun clearPayResultCallback() {
        payResultCallback.value = null
    }
}
