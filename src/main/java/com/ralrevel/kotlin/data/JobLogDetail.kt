/*
 * Holds one job log record's details: customer, city, vehicle model, VIN, business type,
 * originating order, remarks and image strings.
 */
package com.ralrevel.kotlin.data

/**
 * Properties default to empty yet stay nullable, so readers still have to check for null.
 */
data class JobLogDetail(
        val business_type: String? = "",
        val business_type_name: String? = "",
        val city_id: String? = "",
        val city_name: String? = "",
        val customer_name: String? = "",
        val customer_tel: String? = "",
        val record_id: String? = "",
        val img_info: List<String>? = emptyList(),
        val model_id: String? = "",
        val model_name: String? = "",
        val origin_order_no: String? = "",
        val origin_type: String? = "",
        val remarks: String? = "",
        val vin: String? = ""
)
