package com.ralrevel.kotlin.modules.phone_info

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object PhoneInfoPayConfig {
    const val TYPE = "运营商报告"
    const val BUSINESS_KEY = "20"
}
