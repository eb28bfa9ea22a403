package com.ralrevel.kotlin.modules.mortgage

import com.daimajia.swipe.c_2

/**
 * Returns a new instance on every call, so nothing is shared between callers.
 */
private object SwipeHelperFactory : () -> c_2 {
    override fun invoke(): c_2 {
        return createSwipeHelper()
    }

    fun createSwipeHelper(): c_2 {
        return c_2()
    }
}
