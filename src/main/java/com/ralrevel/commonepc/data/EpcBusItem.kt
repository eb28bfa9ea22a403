package com.ralrevel.commonepc.data

// 目录
data class EpcBusItem(var id: String, var is_last: Boolean?, var name: String?, var pic: String?, var oe_list_url: String?)
