/*
 * Holds one contact shown in a dialog; every field is nullable, defaulting to empty or false.
 */
package com.ralrevel.kotlin.data

data class ContactDialogItem(val head_portrait : String?="",
                             val nick_name : String?="",
                             val desc : String?="",
                             val uuid : String?="",
                             val is_follow : Boolean?=false)
