/*
 * Accepts a Boolean result and ignores it, since handleResult has an empty body.
 */
package com.ralrevel.kotlin.modules.offline_check

private object BooleanResultHandler : (Boolean)->Unit {
    override fun invoke(result: Boolean) {
        handleResult(result)
    }

    fun handleResult(result: Boolean) {

    }
}
