/*
 * Describes one coin pricing option, with text, price, total and display flags, read from JSON by
 * Gson.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

data class Coins(@SerializedName("cost_detail") var costDetail:String = "",
				 var desc:String = "",
				 var label:String? = "",
				 var price:Double = 0.0,
				 var total:Double = 0.0,
				 var url:String? = "",
				 var type:Int = 0,
                 @SerializedName("show_type") var showType:Int = 0,
				 var selected:Boolean = false,
				 var showPrice:Boolean = false)
