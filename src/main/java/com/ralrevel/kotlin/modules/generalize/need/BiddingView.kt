/*
 * Callback that lets BiddingPresenter tell its screen a bid succeeded.
 */
package com.ralrevel.kotlin.modules.generalize.need

import com.peldevia.viewlibrary.mvp.BaseView

interface BiddingView : BaseView {
    fun onBiddingSuccess()
}
