/*
 * Holds one car listing as a data class with mutable fields; implementing Serializable lets Java
 * serialization write the whole object.
 */
package com.ralrevel.kotlin.data

import java.io.Serializable

/**
 * is_has_video has a default but browse_statistics after it has none, so leaving out is_has_video
 * needs named arguments.
 */
data class MyNewCarInfo(
    var car_id: String,
    var car_name: String,
    var car_pic: String,
    var color_info: String,
    var location_info: String,
    var guidance_price: String?,
    var wholesale_price: String?,
    var retail_price: String?,
    var update_time: String,
    var is_top: Boolean,
    var audit_status: String?,
    var reason: String?,
    var is_has_video: Boolean = false,
    var browse_statistics: String?//浏览统计
) : Serializable
{
}
