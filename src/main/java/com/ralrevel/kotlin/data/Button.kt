/*
 * Holds a button's text and URL, both nullable and empty by default.
 */
package com.ralrevel.kotlin.data

data class Button(
    val content: String? = "",
    val url: String? = ""
)
