/*
 * Maps an elapsed count to what is left: with limit 60, input 5 gives 55.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import rx.functions.Func1

class RemainingTimeMapper(private val limit: Int) : Func1<Long, Long> {
    override fun call(i: Long): Long {
        return limit - i
    }
}
