/*
 * Holds one brand's epc, group, icon, id and name; every field is nullable and mutable.
 */
package com.ralrevel.commonepc.data

data class OeDetailBrand(
    var epc: String? = "",
    var group_id: String? = "",
    var icon: String? = "",
    var id: Int? = 0,
    var name: String? = ""
)
