/*
 * Describes one search result row; every field is read-only except model_id, which can be
 * reassigned later.
 */
package com.ralrevel.commonepc.data

data class OemSearchItem(
    val brand_epc: String="",
    val brand_group_id: String="",
    val brand_name: String? = "",
    val name: String= "",
    val oe: String="",
    var model_id: String="",
)
