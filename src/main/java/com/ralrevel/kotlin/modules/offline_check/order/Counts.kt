/*
 * Holds finished and unfinished order counts read from JSON, and maps a tab position to one count,
 * with unfinished first.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Counts(
    val finish: Int = 0,
    @SerializedName("unfinish")
    val unFinish: Int = 0
) {
    fun get(position: Int): Int {
        return when (position) {
            0 -> unFinish
            1 -> finish
            else -> unFinish
        }
    }
}
