/*
 * Mutable brand and series ids and names, defaulting to 0 and empty strings.
 */
package com.ralrevel.kotlin.data

data class CheckVinSupport(
    var brand_id: Int = 0,
    var series_id: Int = 0,
    var brand_name: String = "",
    var series_name: String = ""
)
