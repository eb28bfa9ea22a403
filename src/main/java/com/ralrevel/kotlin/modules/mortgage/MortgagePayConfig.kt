package com.ralrevel.kotlin.modules.mortgage

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object MortgagePayConfig {
    const val TYPE = "抵押状态核验"
    const val BUSINESS_KEY = "28"
}
