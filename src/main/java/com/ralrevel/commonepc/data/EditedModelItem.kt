/*
 * Holds one model entry with gear type and liter fields, each nullable and defaulting to empty or
 * zero.
 */
package com.ralrevel.commonepc.data

data class EditedModelItem(val gear_type: String? = "", val id: Int? = 0, val key: String? = "", val liter: String? = "", val name: String? = "")
