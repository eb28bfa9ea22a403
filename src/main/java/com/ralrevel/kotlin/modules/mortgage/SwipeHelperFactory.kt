/*
 * Supplies a new SwipeItemManager on every invocation, so each caller gets its own instance.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.daimajia.swipe.SwipeItemManager

private object SwipeHelperFactory : () -> SwipeItemManager {
    override fun invoke(): SwipeItemManager {
        return createSwipeHelper()
    }

    fun createSwipeHelper(): SwipeItemManager {
        return SwipeItemManager()
    }
}
