/*
 * Name-content pair whose fields are both nullable yet default to empty strings.
 */
package com.ralrevel.kotlin.data

data class Custom(
    val name:String? ="",
    val content:String? = ""
)
