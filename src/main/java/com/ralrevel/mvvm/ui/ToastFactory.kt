/*
 * Base for pluggable toast views of type T, created per Activity and shown through showMessage.
 */
package com.ralrevel.mvvm.ui

import android.app.Activity

abstract class ToastFactory<T> {

    abstract fun create(activity: Activity): T?
    abstract fun show(view: T?, msg: CharSequence)

    @Suppress("UNCHECKED_CAST")
    fun showMessage(o: Any?, msg: CharSequence) {
        show(o as? T, msg)
    }

}
