/*
 * Immutable holder of a title, content text, url and Zhugeio value, each nullable.
 */
package com.ralrevel.kotlin.data

data class CarCountInfo(
    val title: String? = "",
    val content: String? = "",
    val url: String? = "",
    val zhugeio: Zhugeio? = Zhugeio()
)
