package com.ralrevel.kotlin.modules.taobao

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object TaobaoPayConfig {
    const val TYPE = "淘宝数据"
    const val BUSINESS_KEY = "21"
}
