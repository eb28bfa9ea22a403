/*
 * Exposes the bidding info request as an Observable of the raw response string; each read of
 * biddingInfo builds a new GET request, bound to the given view through
 * applySchedulersLifeLoadingSuccess.
 */
package com.ralrevel.kotlin.modules.generalize.my

import com.ralrevel.kotlin.modules.generalize.BiddingDateConverter
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable

class BiddingInfoPresenter(val view: BaseView) : BiddingDateConverter() {

    /**
     * 竞价信息
     */
    val biddingInfo: Observable<String>
        get() {
            return HttpUtil.Builder("/demo/bidding/get_bidding_info")
                    .Obget()
                    .applySchedulersLifeLoadingSuccess(view)
        }
}
