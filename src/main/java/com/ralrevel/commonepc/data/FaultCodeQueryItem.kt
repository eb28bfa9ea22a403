/*
 * Holds one fault code query record; every field is nullable and defaults to an empty string or
 * zero.
 */
package com.ralrevel.commonepc.data

data class FaultCodeQueryItem(
    val order_id:String? = "",
    val report_url:String? = "",
    val status:Int? = 0,
    val timestamp:String? = "",
    val title:String? = ""
)
