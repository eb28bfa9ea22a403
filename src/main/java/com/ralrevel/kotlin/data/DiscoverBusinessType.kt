/*
 * Holds a title, numeric type and url, each nullable with a non-null default.
 */
package com.ralrevel.kotlin.data

data class DiscoverBusinessType(
    val title: String? = "",
    val type: Int? = 0,
    val url: String? = ""
)
