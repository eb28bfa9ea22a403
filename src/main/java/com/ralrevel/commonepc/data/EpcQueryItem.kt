package com.ralrevel.commonepc.data

/**
 * Epc的查询列表项,无车型字段
 */
data class EpcQueryItem(
    val order_id: String? = "",  // 订单id
    val refund_msg: String? = "", // 退款提示语
    val report_url: String? = "",  // 报告地址
    val register_pic: String? = "false", // 是否有注册证
    val status: Int? = 0,   // 工单状态
    val timestamp: String? = "",  // 下单时间
    val title: String? = "", // 工单标题
    val vin: String? = "",  // 车架号
)
