/*
 * Keeps values no greater than limit: with limit 10, 10 passes and 11 fails.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Func1

class MaxValueFilter(private val limit: Int) : Func1<Long, Boolean> {
    override fun call(i: Long): Boolean {
        return i <= limit
    }
}
