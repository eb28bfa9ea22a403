/*
 * Holds the data for a share action; all six fields default to an empty string.
 */
package com.ralrevel.kotlin.data

data class ShareInfo(val car_pic: String = "", val share_type: String = "", val sub_title: String = "", val text: String = "", val title: String = "", val url: String = "")
