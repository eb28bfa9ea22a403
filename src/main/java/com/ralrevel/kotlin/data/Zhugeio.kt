/*
 * Holds three optional strings (key, name, value), each defaulting to empty.
 */
package com.ralrevel.kotlin.data

data class Zhugeio(val key:String? = "",
                   val name:String? = "",
                   val value:String? = ""
)
