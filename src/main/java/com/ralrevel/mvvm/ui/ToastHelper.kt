/*
 * Builds the registered factory's view once, at construction, and shows every message through that
 * factory.
 */
package com.ralrevel.mvvm.ui

import android.app.Activity

class ToastHelper(activity: Activity) {

    private val view: Any? = ToastRegistry.toastFactory?.create(activity)

    fun show(msg: CharSequence) {
        ToastRegistry.toastFactory?.showMessage(view, msg)
    }
}
