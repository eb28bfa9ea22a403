/*
 * Immutable head_portrait, nick_name and uuid strings, each nullable despite an empty default.
 */
package com.ralrevel.kotlin.data

data class CircleFollowedItem(
    val head_portrait: String? = "",
    val nick_name: String? = "",
    val uuid: String? = ""
)
