package com.ralrevel.price.data

/** One series in the new-car filter result: its guide price range (万) and matching model count. */
data class NewCarPrice(
    val series_id: Int = 0,
    val series_name: String? = null,
    val lowest_price: String? = null,
    val highest_price: String? = null,
    val count: Int = 0
)
