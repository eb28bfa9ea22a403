/*
 * Error handler for loadCertAndRoute that prints the stack trace and asks HttpUtil.showError to
 * report the failure on the view's host activity.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1

/**
 * Shows a generic error toast on exception.
 */
class ErrorToastAction(private val view: BaseView) : Action1<Throwable> {
    override fun call(throwable: Throwable) = showError(throwable)
    fun showError(throwable: Throwable) {
        throwable.printStackTrace()
        HttpUtil.showError(view.getHostActivity() as Context)
    }
}
