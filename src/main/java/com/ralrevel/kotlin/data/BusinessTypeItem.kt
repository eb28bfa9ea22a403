/*
 * One business type entry, where every field is nullable but defaults to a non-null value.
 */
package com.ralrevel.kotlin.data

data class BusinessTypeItem(
    val is_show_model: Boolean? = false,
    val name: String? = "",
    val id: String? = ""
)
