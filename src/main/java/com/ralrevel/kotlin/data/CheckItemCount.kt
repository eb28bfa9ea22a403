/*
 * Pairs an id and name with its FirstNode and a count.
 */
package com.ralrevel.kotlin.data

import com.ralrevel.kotlin.modules.offline_check.act_car_check_items.bean.FirstNode

/**
 * Only count is var, so it can change without copying.
 */
data class CheckItemCount(
    val id: String,
    val name: String,
    val fNode: FirstNode,
    var count: Int
)
