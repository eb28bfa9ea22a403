package com.ralrevel.kotlin.modules.personal_info_query

/** What the payment page (OrderSureActivity) knows of this query: its "type" extra and the business key it pays under. */
object PersonalInfoQueryPayConfig {
    const val TYPE = "个人信息查询"
    const val BUSINESS_KEY = "17"
}
