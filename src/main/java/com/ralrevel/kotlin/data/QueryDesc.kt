package com.ralrevel.kotlin.data

/**
 * 查询描述
 */
data class QueryDesc(
    var contract_msg: String? = "",
    var customServiceWechat: String? = "",
    var declare_msg: String? = "",
)
