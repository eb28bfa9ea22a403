package com.ralrevel.kotlin.util

import android.app.Activity
import android.util.SparseArray
import androidx.fragment.app.Fragment
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.aq
import kotlinx.coroutines.ar
import kotlinx.coroutines.bi
import kotlinx.coroutines.cn_2
import kotlinx.coroutines.dp

private class ExceptionLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

/**
 * Every scope shares this handler, which only prints uncaught exceptions.
 */
private val exceptionHandler: CoroutineExceptionHandler = ExceptionLogger(CoroutineExceptionHandler.a)

// Scopes keyed by the owner's hash code
private val scopes = SparseArray<aq>()

val Activity.baseScope: aq
    get() {
        // Created on first access and put back on every read; the entry stays until cancelScope
        // removes it.
        var baseScope = scopes.get(hashCode())
        if (baseScope == null) {
            baseScope = ar.a(dp.a() + bi.d() + exceptionHandler)
        }
        scopes.put(hashCode(), baseScope)
        return baseScope
    }

fun Activity.cancelScope() {
    val baseScope = scopes.get(hashCode())
    // No scope was ever created for this owner, so nothing is cancelled or removed.
    if (isNull(baseScope)) {
        return
    }
    // Reading baseScope here finds the existing entry, so no new scope is made before removal.
    cn_2.a(this.baseScope.coroutineContext)
    scopes.remove(hashCode())
}

fun Fragment.cancelScope() {
    val baseScope = scopes.get(hashCode())
    if (isNull(baseScope)) {
        return
    }
    cn_2.a(this.baseScope.coroutineContext)
    scopes.remove(hashCode())
}

val Fragment.baseScope: aq
    get() {
        var baseScope = scopes.get(hashCode())
        if (baseScope == null) {
            baseScope = ar.a(dp.a() + bi.d() + exceptionHandler)
        }
        scopes.put(hashCode(), baseScope)
        return baseScope
    }
