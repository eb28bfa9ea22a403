/*
 * Forwards to ContextGetter.getAppContext(), which throws if no context is found.
 */
package com.ralrevel.basic_utils

import android.content.Context

object AppContext {
    @JvmStatic
    fun  getAppContext() :Context{
        return ContextGetter.getAppContext()
    }
}
