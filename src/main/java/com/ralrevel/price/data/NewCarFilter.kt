package com.ralrevel.price.data

/**
 * One section of the new-car filter: its options, the chosen value (comma-joined when several may
 * be chosen, "low-high" for a custom price) and the custom-input hint.
 */
data class NewCarFilter(
    val name: String,
    val desc: String,
    var isCustom: Boolean,
    val hint: String,
    var value: String?,
    val selectSize: Int,
    val configs: List<NewCarConfig>
)
