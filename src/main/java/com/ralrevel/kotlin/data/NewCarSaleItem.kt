/*
 * Holds one sale listing as a data class whose prices and trend may be null.
 */
package com.ralrevel.kotlin.data

/**
 * It is not Serializable, and trend has no default, so leaving out is_top needs named arguments.
 */
data class NewCarSaleItem(
    var car_id: String,
    var title: String,
    var car_pic: String,
    var color_info: String,
    var location_info: String,
    var wholesale_price: String?,
    var guiding_price: String?,
    var balance: String,
    var publish_time: String,
    var is_top: Boolean = false,
    var trend: String?,
    var is_has_video: Boolean = false
)
