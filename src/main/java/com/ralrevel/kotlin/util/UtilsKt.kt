/*
 * Small helpers for delayed execution, default EventBus registration and posting, value selection,
 * null checks, debug logging and short toasts.
 */
package com.ralrevel.kotlin.util

import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import org.greenrobot.eventbus.EventBus

fun Any.runDelayed(timeMillis: Long, action: () -> Unit) {
    // The no-argument Handler binds to the calling thread's Looper, so the caller needs one, and
    // the action runs later on that thread.
    Handler().postDelayed({
        action.invoke()
    }, timeMillis)
}

fun Any.registerEventBus() {
    // The check skips a second registration of the same subscriber.
    if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this)
    }
}


fun Any.unregisterEventBus() {
    if (EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().unregister(this)
    }
}

fun Any.postEvent(any: Any) {
    EventBus.getDefault().post(any)
}

/**
 * desc   : 发送粘性事件
 */
fun Any.postStickyEvent(any: Any) {
    EventBus.getDefault().postSticky(any)
}

/**
 * Only the chosen lambda is evaluated, whereas ifElse evaluates both arguments before choosing.
 */
inline fun <T> Any.ifElseLazy(boolean: Boolean, isTrue: () -> T, isFalse: () -> T): T {
    return if (boolean) isTrue() else isFalse()
}


fun <T> isNotEmpty(list: Collection<T>?): Boolean {
    return !list.isNullOrEmpty()
}

fun <T> Any.ifElse(boolean: Boolean, onTrue: T, onFalse: T): T {
    return if (boolean) onTrue else onFalse
}

fun <T> Any.castTo(): T {
    // This is an unchecked cast, so a wrong T surfaces only where the result is used.
    return this as T
}

fun isNull(value: Any?): Boolean {
    return value == null
}

fun isNotNull(value: Any?): Boolean {
    return value != null
}

fun String.log() {
    Log.d("log", this)
}

fun Any.debugLog(msg: String) {
    Log.d(javaClass.simpleName, msg)
}

fun Context.showToast(msg: String?) {
    // A null message shows an empty toast.
    Toast.makeText(this, msg.orEmpty(), Toast.LENGTH_SHORT).show()
}
