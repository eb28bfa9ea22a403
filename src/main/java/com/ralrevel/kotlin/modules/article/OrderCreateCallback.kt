/*
 * Handles the create-order response. On a successful status it reads order_id from the response
 * data and opens OrderSureActivity with the paid-article type name and that id. On failure it
 * shows the server message instead.
 */
package com.ralrevel.kotlin.modules.article

import android.os.Bundle
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.pair
import com.peldevia.retrofit.BaseModel
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1

internal class OrderCreateCallback(
    private val mView: BaseView,
    private val function: () -> Unit
) : Action1<BaseModel> {
    override fun call(baseModel: BaseModel) = baseModel.handleOrderResult()

    private fun BaseModel.handleOrderResult() {
        if (status) {
            val orderId = JsonUtils.getString(data, "order_id")
            // The caller's callback goes to both the result listener and the finish listener, so
            // it runs whichever way the confirmation screen reports back.
            QQResult.startActivityWith(mView.activity(), OrderSureActivity::class.java).fill(
                Bundle().pair(
                    arrayOf(
                        Pair("type", PaidArticleHelper.getTypeName()),
                        Pair("order_id", orderId)
                    )
                )
            ).forResult(OnResultListener {
                function()
            }, FinishListener {
                function()
            })
        } else {
            // The callback is not invoked on this path, so the caller is never told that the order
            // failed.
            mView.showMessage(msg)
        }
    }


}
