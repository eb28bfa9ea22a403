package com.ralrevel.kotlin.modules.vehicle_situation

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object VehicleSituationPayConfig {
    const val TYPE = "综合车况"
    const val BUSINESS_KEY = "26"
}
