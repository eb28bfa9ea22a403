/*
 * Error hook that hides the view's loading indicator; the throwable itself is not used here.
 */
package com.ralrevel.kotlin.modules.auth

import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1

/** Hides the loading view on error. */
class HideLoadingOnError(private val view: BaseView) : Action1<Throwable> {
    override fun call(p: Throwable) = onError(p)
    fun onError(p: Throwable) = view.hideLoading()
}
