package com.ralrevel.price.data

/**
 * 订单列表的一个分页：标题与要查询的订单状态（多个以逗号分隔，空为全部）
 */
data class TabInfo(val title: String, val type: String)
