/*
 * Carries nullable title and content strings that default to empty in constructor calls.
 */
package com.ralrevel.kotlin.data

data class Expire(
    val content: String? = "",
    val title: String? = ""
)
