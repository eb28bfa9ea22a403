/*
 * Callable object that prints the stack trace of any Exception passed to it.
 */
package com.ralrevel.kotlin.modules.pay

object ExceptionLogger : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        logError(p1)
    }

    private fun logError(e: Exception) {
        e.printStackTrace()
    }
}
