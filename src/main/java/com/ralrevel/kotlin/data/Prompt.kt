/*
 * Content, title and confirm may be null; channelStatus cannot be.
 */
package com.ralrevel.kotlin.data

data class Prompt(
    var content: String? = "",
    var title: String? = "",
    var confirm: String? = "",
    var channelStatus: String = "")
