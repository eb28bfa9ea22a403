/*
 * Holds one suggested person; every field is nullable with a default, and only is_follow is
 * mutable.
 */
package com.ralrevel.kotlin.data

data class MayKnowPeopleItem(
    val desc: String? = "",
    val head_portrait: String? = "",
    var is_follow: Boolean? = false,
    val nick_name: String? = "",
    val uuid: String? = ""
)
