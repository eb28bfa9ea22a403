/*
 * Pairs a gear label with its list of liter strings; both default to empty.
 */
package com.ralrevel.commonepc.data

data class GearLiter(
    val gear: String = "",
    val liters: List<String> = emptyList()
)
