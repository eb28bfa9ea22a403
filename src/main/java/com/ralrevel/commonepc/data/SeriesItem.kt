/*
 * Holds a read-only id, key and name; each may be null and defaults to zero or empty.
 */
package com.ralrevel.commonepc.data

data class SeriesItem(
    val id: Int? = 0,
    val key: String? = "",
    val name: String? = ""
)
