/*
 * Groups icon, subtitle, title and url as non-null mutable strings, each defaulting to empty.
 */
package com.ralrevel.commonepc.data

data class Share(
    var icon: String = "",
    var subtitle: String= "",
    var title: String= "",
    var url: String= ""
)
