/*
 * Sends coin top-up or withdrawal requests for an ad type and reports the outcome through
 * GeneralizeMyView. addCoin and subtractCoin differ only in the opt value they pass to modifyCoin.
 * modifyCoin posts the request, maps the response into a BaseModel, and on success shows a message
 * and calls onCoinChanged.
 */
package com.ralrevel.kotlin.modules.generalize.my

import com.ralrevel.kotlin.modules.generalize.BiddingDateConverter
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.peldevia.retrofit.HttpUtil

class GeneralizeMyPresenter(private val view: GeneralizeMyView) : BiddingDateConverter() {

    /**
     * 充值币
     */
    fun addCoin(type: String, goldStr: String) {
        modifyCoin(type, "add", goldStr)
    }


    /**
     * 转出币
     */
    fun subtractCoin(type: String, goldStr: String) {
        modifyCoin(type, "sub", goldStr)
    }

    /**
     * The coin string is sent exactly as given; nothing here checks it is numeric or positive.
     */
    private fun modifyCoin(adsType: String, opt: String, coin: String) {
        HttpUtil.Builder("demo/bidding/modify_total_coin")
                .Params("ads_type", adsType)
                .Params("opt", opt)
                .Params("coin", coin)
                .Obpost()
                .applySchedulersLifeLoading(view)
                .map(CoinResultMapper)
                .subscribe({ baseModel ->
                    if (baseModel.status) {
                        // Only "sub" picks the withdrawal message; any other opt reports a top-up.
                        if (opt == "sub") {
                            view.showMessage("转出成功")
                        } else {
                            view.showMessage("充值成功")
                        }
                        view.onCoinChanged()
                    } else {
                        // A failed status shows the server's msg and does not call onCoinChanged,
                        // so the view keeps its old balance.
                        view.showMessage(baseModel.msg)
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    // Errors from the request or from mapping print their trace and show a generic
                    // network message; onCoinChanged is not called.
                    view.showMessage("网络开小差，请检查网络！")
                })
    }
}
