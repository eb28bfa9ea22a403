package com.ralrevel.price.data

/** A VIN-correction report saved for an order: the description and the pictures sent with it. */
class ErrorReport {
    var content: String? = null
    var drive_licence_pic: String = ""
    var vehicle_licence_pic: String = ""
    var console_pic: String? = null
    var front_pic: String? = null
    var pic: List<String> = ArrayList()
}
