package com.ralrevel.kotlin.modules.insurance

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object InsurancePayConfig {
    const val TYPE = "保险理赔查询"
    const val BUSINESS_KEY = "6"
}
