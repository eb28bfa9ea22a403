/*
 * Creates the registry's dialog once per helper and routes show and dismiss through that factory;
 * calls do nothing while none is registered.
 */
package com.ralrevel.mvvm.ui

import android.app.Activity

class LoadingHelper(private val activity: Activity) {

    private val dialog = LoadingRegistry.loaderFactory?.create(activity)

    fun show(msg: CharSequence = "") {
        LoadingRegistry.loaderFactory?.showMessage(dialog, msg)
    }

    fun dismiss() {
        LoadingRegistry.loaderFactory?.dismissWith(dialog)
    }
}
