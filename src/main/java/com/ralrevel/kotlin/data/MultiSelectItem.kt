package com.ralrevel.kotlin.data

/**
 *  多选
 */
data class MultiSelectItem(
    val id: String = "",
    val content: String = "",
    var selected: Boolean = false,
    val mutex: Boolean = false
)
