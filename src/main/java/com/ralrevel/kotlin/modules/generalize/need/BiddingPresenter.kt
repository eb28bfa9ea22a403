/*
 * Sends a promotion bid to the server and reports the outcome through a BiddingView. submitBidding
 * copies the bid fields from BiddingInfo, together with opt, into POST parameters. It passes the
 * request through applySchedulersLifeLoadingSuccess with the view, then subscribes. On success it
 * shows a message and calls onBiddingSuccess; on error it prints the stack trace and shows a
 * network-error message.
 */
package com.ralrevel.kotlin.modules.generalize.need

import com.ralrevel.kotlin.modules.generalize.BiddingDateConverter
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.price.data.generalize.BiddingInfo
import com.peldevia.retrofit.HttpUtil

class BiddingPresenter(private val view: BiddingView) : BiddingDateConverter() {

    // refundCoins: coins returned to the user's account, reported in the success message when positive
    fun submitBidding(opt: String, info: BiddingInfo, refundCoins: Float = 0f) {
        // Every value except opt is read from info.
        HttpUtil.Builder("demo/bidding/promotion_bidding")
                .Params("bids_coin", info.bids_coin)
                .Params("total_coin", info.total_coin)
                .Params("opt", opt)
                .Params("bids_type", info.getBids_type())
                .Params("bids_dates", info.getBids_dates())
                .Params("ads_id", info.ads_id)
                .Params("bids_id", info.getBids_id())
                .Obpost<String>().applySchedulersLifeLoadingSuccess(view)
                .subscribe({
                    // The refund is truncated by toInt for display, so 12.7 shows as 12; zero or a
                    // negative value gives the plain message.
                    if (refundCoins > 0)
                        view.showMessage("成功参与竞价，" + refundCoins.toInt() + "个金币已退还至您的金币账户")
                    else
                        view.showMessage("成功参与竞价")
                    // The view is notified only after the message, and only in the success branch.
                    view.onBiddingSuccess()
                }, {
                    it.printStackTrace()
                    view.showMessage("网络开小差，请检查网络！")
                })
    }

}
