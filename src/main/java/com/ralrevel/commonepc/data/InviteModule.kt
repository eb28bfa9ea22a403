/*
 * Holds a show flag with an icon URL and target URL, all defaulted so a no-argument instance
 * exists.
 */
package com.ralrevel.commonepc.data

data class InviteModule(
    val is_show:Boolean = false,
    val icon_url:String = "",
    val url:String = ""
)
