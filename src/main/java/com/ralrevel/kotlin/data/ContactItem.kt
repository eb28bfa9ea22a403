/*
 * Holds one contact entry with follow and invite state; every field is nullable, defaulting to an
 * empty string or false.
 */
package com.ralrevel.kotlin.data

data class ContactItem(val head_portrait : String?="",
                       val is_follow : Boolean?=false,
                       val is_invited : Boolean?=false,
                       val key : String?="",
                       val real_name : String?="",
                       val tel : String?="",
                       val uuid : String?="",
                       val sale_car_number : String?="",
                       val article_number : String?="")
