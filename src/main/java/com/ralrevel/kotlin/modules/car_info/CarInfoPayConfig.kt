package com.ralrevel.kotlin.modules.car_info

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object CarInfoPayConfig {
    const val TYPE = "车辆信息查询"
    const val BUSINESS_KEY = "27"
}
