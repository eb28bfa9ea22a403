/*
 * Summarises one job log entry: title, update time, customer and model, remarks, sample sign, plus
 * flags for registration and for showing a telephone button.
 */
package com.ralrevel.kotlin.data

data class JobLogItem(
        val customer_name: String? = "",
        val customer_tel: String? = "",
        val is_register: Boolean? = false,
        val model_name: String? = "",
        val record_id: String? = "",
        val remarks: String? = "",
        val title: String? = "",
        val update_time: String? = "",
        val customer_info: Custom? = Custom(),
        val is_show_tel_button: Boolean? = false,
        val sample_sign:String? = ""
)
