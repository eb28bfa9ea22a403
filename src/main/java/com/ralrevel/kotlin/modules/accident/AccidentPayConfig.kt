package com.ralrevel.kotlin.modules.accident

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object AccidentPayConfig {
    const val TYPE = "事故车查询"
    const val BUSINESS_KEY = "25"
}
