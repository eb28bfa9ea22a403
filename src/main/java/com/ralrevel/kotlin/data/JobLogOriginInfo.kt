/*
 * Origin number, type, record flag, title and description of a job log, all non-null and
 * reassignable.
 */
package com.ralrevel.kotlin.data

import java.io.Serializable

data class JobLogOriginInfo(
        var origin_no : String,
        var origin_type: String,
        var is_record: Boolean ,
        var title: String,
        var desc: String
):Serializable
