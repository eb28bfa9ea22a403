/*
 * Holds one visitor record as mutable, non-null strings plus a list of group strings.
 */
package com.ralrevel.kotlin.data

import java.util.ArrayList

data class VisitorInfo(
    var id : String,
    var car_id : String,
    var car_tel : String,
    var visitor_tel : String,
    var series_name : String,
    var reg_date : String,
    var mile_age : String,
    var city_name : String,
    var create_date : String,
    var tip : String,
    var groups : ArrayList<String>
)
