/*
 * Callback that asyncInvoke passes as the first argument, receiving any results.
 */
package com.ralrevel.core.bridge

import androidx.annotation.Keep

@Keep
interface IAsyncResult {
    fun result(vararg result: Any)
}
