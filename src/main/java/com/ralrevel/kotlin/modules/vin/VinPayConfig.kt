package com.ralrevel.kotlin.modules.vin

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object VinPayConfig {
    const val TYPE = "车架号识别"
    const val BUSINESS_KEY = "1"
}
