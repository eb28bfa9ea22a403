/*
 * Pairs nullable title and content strings, both defaulting to empty strings.
 */
package com.ralrevel.kotlin.data

data class EnableCount(
    val content: String? = "",
    val title: String? = ""
)
