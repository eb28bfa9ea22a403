/*
 * Keeps one coroutine scope per Activity or Fragment in a process-wide SparseArray, keyed by the
 * owner's hashCode. The baseScope getters create a scope on first access. Each scope runs on the
 * main dispatcher with a SupervisorJob, so one failing child does not cancel its siblings.
 * cancelScope cancels the scope and drops its entry, and the next access builds a fresh scope.
 * Owners with equal hash codes share one scope. An entry stays in the array until cancelScope is
 * called for that owner.
 */
@file:JvmName("CoroutineScopesKt")

package com.ralrevel.kotlin.util

import android.app.Activity
import android.util.SparseArray
import androidx.fragment.app.Fragment
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

private class ExceptionLogger(key: CoroutineContext.Key<*>) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

/**
 * One handler instance is shared by every scope, and it only prints the stack trace.
 */
private val exceptionHandler: CoroutineExceptionHandler = ExceptionLogger(CoroutineExceptionHandler.Key)

// Scopes keyed by the owner's hash code
private val scopes = SparseArray<CoroutineScope>()

val Activity.baseScope: CoroutineScope
    get() {
        var baseScope = scopes.get(hashCode())
        if (baseScope == null) {
            baseScope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)
        }
        // The put runs on every access, rewriting an existing entry with the same scope.
        scopes.put(hashCode(), baseScope)
        return baseScope
    }

@JvmName("cancelActivityScope")
fun Activity.cancelScope() {
    val baseScope = scopes.get(hashCode())
    if (isNull(baseScope)) {
        return
    }
    // The entry is known to be non-null here, so this getter returns that same stored scope rather
    // than creating a new one.
    this.baseScope.coroutineContext.cancel()
    // Removing the entry means a later baseScope access starts a new, uncancelled scope.
    scopes.remove(hashCode())
}

@JvmName("cancelFragmentScope")
fun Fragment.cancelScope() {
    val baseScope = scopes.get(hashCode())
    if (isNull(baseScope)) {
        return
    }
    this.baseScope.coroutineContext.cancel()
    scopes.remove(hashCode())
}

val Fragment.baseScope: CoroutineScope
    get() {
        var baseScope = scopes.get(hashCode())
        if (baseScope == null) {
            baseScope = CoroutineScope(SupervisorJob() + Dispatchers.Main + exceptionHandler)
        }
        scopes.put(hashCode(), baseScope)
        return baseScope
    }

/**
 * Exposes the Activity scope to Java callers as baseScopeOf.
 */
@JvmName("baseScopeOf")
fun Activity.getBaseScope() = baseScope
