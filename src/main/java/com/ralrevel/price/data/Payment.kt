package com.ralrevel.price.data

/**
 * Payment methods offered for an order, as PayMethodPopup reads them: gold coins, WeChat Pay and
 * Alipay, each switched on by its own flag.
 */
class Payment {
    class PayType(var coin: Boolean = false, var wxpay: Boolean = false, var alipay: Boolean = false) {
        fun isCoin() = coin
        fun isWxpay() = wxpay
        fun isAli() = alipay
    }
}
