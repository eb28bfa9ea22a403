package com.ralrevel.kotlin.data

import java.io.Serializable

/** The order a work log starts from: its customer, car and origin. */
data class OriginInfo(
    var model_id: String? = null,
    var origin_type: String? = null,
    var order_no: String? = null,
    var customer_name: String? = null,
    var customer_tel: String? = null,
    var model_name: String? = null,
    var vin: String? = null
) : Serializable
