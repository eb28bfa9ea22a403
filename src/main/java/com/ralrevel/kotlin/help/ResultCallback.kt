/*
 * Signals whether an operation succeeded or failed, without passing a result or an error.
 */
package com.ralrevel.kotlin.help

interface ResultCallback{
    fun onSuccess()
    fun onError()
}
