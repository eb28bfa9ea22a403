package com.ralrevel.commonepc.data

/**
 * 故障查询列表详情
 */
data class FaultCodeQueryDetail(
    val content: String? = "", // 内容
    val order_id: String? = "",  // 订单id
    val refund_msg: String? = "", // 退款提示语
    val report_url: String? = "",  // 报告地址
    val status: Int? = 0,   // 工单状态
    val timestamp: String? = "",  // 下单时间
    val title: String? = "", // 工单标题
)
