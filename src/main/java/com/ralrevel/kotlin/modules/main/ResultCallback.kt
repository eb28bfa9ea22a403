/*
 * Adapts a lambda to the `Success` callback, passing the result string through and ignoring its
 * return.
 */
package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.interfaces.Success

internal class ResultCallback(private val onResult: (String) -> Any) : Success {
    override fun Success(result: String) {
        onResult(result)
    }
}
