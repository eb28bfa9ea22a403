package com.ralrevel.kotlin.modules.maintenance

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object MaintenancePayConfig {
    val TYPE get() = MaintenanceOrderActions.orderType
    val BUSINESS_KEY get() = MaintenanceOrderActions.businessType
}
