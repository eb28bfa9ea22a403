/*
 * Holds four nullable text fields, each defaulting to an empty string.
 */
package com.ralrevel.kotlin.data

data class CircleHeaderItem(val button_img:String? = "",val corner_marke:String? = "",val desc:String?="",val jump_url:String? = "")
