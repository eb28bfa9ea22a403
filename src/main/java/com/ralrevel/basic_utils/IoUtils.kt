/*
 * Closes a possibly null Closeable while swallowing any IOException it throws; close and
 * closeQuietly behave identically.
 */
package com.ralrevel.basic_utils

import java.io.Closeable
import java.io.IOException

object IoUtils {

    fun close(closeable: Closeable?) {
        closeQuietly(closeable)
    }

    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (ioe: IOException) {
            // close failures are ignored
        }

    }
}
