package com.ralrevel.kotlin.data

/**
 * 举报原因
 */
data class ReportReasonItem (
    var id: String? = "",
    var name: String? = "",
    var type: String = "0",
    var selected: Boolean = false
)
