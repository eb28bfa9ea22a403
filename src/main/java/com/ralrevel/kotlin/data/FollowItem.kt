/*
 * Immutable value class holding one list entry's text fields and two boolean flags.
 */
package com.ralrevel.kotlin.data

/**
 * Each field is nullable, defaulting to an empty string or false when omitted.
 */
data class FollowItem(val article_number: String? = "",
                      val head_portrait: String? = "",
                      val is_follow: Boolean? = false,
                      val key: String? = "",
                      val nick_name: String? = "",
                      val sale_car_number: String? = "",
                      val uuid: String? = "",
                      val tel_button: Boolean? = false)
