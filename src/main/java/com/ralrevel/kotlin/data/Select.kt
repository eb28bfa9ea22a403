/*
 * One selectable option with text, highlight and a link; selected starts false.
 */
package com.ralrevel.kotlin.data

data class Select(
    var content: String,
    var highlight: String,
    var url: String,
    var selected: Boolean = false
)
