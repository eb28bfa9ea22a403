/*
 * Holds a user type's id, name and pic_type as strings, none of them with a default.
 */
package com.ralrevel.kotlin.data

data class UserTypeItem(var id: String, var name: String, var pic_type: String)
