/*
 * Holds one brand entry; each field is nullable and defaults to empty or zero.
 */
package com.ralrevel.commonepc.data

data class BrandItem(val icon: String? = "", val id: Int? = 0, val letter: String? = "", val name: String? = "")
