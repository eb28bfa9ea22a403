package com.ralrevel.kotlin.modules.dishonest

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object DishonestPayConfig {
    const val TYPE = "被执行人查询"
    const val BUSINESS_KEY = "22"
}
