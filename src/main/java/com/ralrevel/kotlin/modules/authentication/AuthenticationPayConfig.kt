package com.ralrevel.kotlin.modules.authentication

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object AuthenticationPayConfig {
    const val TYPE = "实名验证"
    const val BUSINESS_KEY = "24"
}
