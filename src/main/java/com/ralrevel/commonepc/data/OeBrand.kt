/*
 * Mutable brand record holding a group id, an epc string and a name, defaulting to zero or empty.
 */
package com.ralrevel.commonepc.data

data class OeBrand(
    var brand_group_id: Int = 0,
    var brand_epc: String = "",
    var name: String = ""
)
