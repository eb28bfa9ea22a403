/*
 * Subscribe hook that shows the view's loading indicator as soon as the stream is subscribed.
 */
package com.ralrevel.kotlin.modules.auth

import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action0

/** Shows the loading view. */
class ShowLoadingAction(private val view: BaseView) : Action0 {
    override fun call() = view.showLoading()
}
