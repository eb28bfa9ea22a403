/*
 * Holds nullable desc, jump_url, key and title strings, each defaulting to empty.
 */
package com.ralrevel.kotlin.data

data class Permission(var desc:String? = "",var jump_url:String? = "",var key:String? = "",var title:String? = "")
