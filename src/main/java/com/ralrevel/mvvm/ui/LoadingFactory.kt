/*
 * Base for pluggable loading dialogs of type T, created per Activity and then shown or dismissed
 * through the untyped entry points.
 */
package com.ralrevel.mvvm.ui

import android.app.Activity

abstract class LoadingFactory<T> {

    abstract fun create(activity: Activity): T?
    abstract fun show(dialog: T?, msg: CharSequence)
    abstract fun dismiss(dialog: T?)

    @Suppress("UNCHECKED_CAST")
    fun dismissWith(o: Any?) {
        dismiss(o as? T)
    }

    @Suppress("UNCHECKED_CAST")
    fun showMessage(o: Any?, msg: CharSequence) {
        show(o as? T, msg)
    }
}
