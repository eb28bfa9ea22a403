/*
 * Completion hook that hides the view's loading indicator, paired with ShowLoadingAction.
 */
package com.ralrevel.kotlin.modules.auth

import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action0

/** Hides the loading view. */
class HideLoadingAction(private val view: BaseView) : Action0 {
    override fun call() = view.hideLoading()
}
