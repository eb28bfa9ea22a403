package com.ralrevel.kotlin.data

/**
 * 续费信息
 */
data class Renewal(
    val content: String? = "",
    val title: String? = ""
)
