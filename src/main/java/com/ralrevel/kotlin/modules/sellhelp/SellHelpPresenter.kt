/*
 * Sends the help-sell submit and detail requests through HttpUtil and reports the results to
 * SellHelpView. Each request runs through NetSchedulersTransformer bound to the view and wraps the
 * raw response string in a BaseModel. It then branches on the model's status: success hands over
 * the data, and failure hands over the server message. A thrown error is logged and replaced by a
 * fixed message. Apart from the view, the two methods share no state and may be called in any
 * order.
 */
package com.ralrevel.kotlin.modules.sellhelp

import android.content.Context
import android.util.Log
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class SellHelpPresenter(private val mContext: Context, private val mView: SellHelpView) {

    /**
     * Wraps each raw response string, possibly null, in a BaseModel; Holder supplies one reused
     * instance.
     */
    internal class SubmitResponseMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }

        object Holder {
            val instance = SubmitResponseMapper()
        }

    }

    internal class DetailResponseMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }

        object Holder {
            val instance = DetailResponseMapper()
        }

    }

    /**
     * Posts the contact phone, price and car id, plus the optional sell and task ids, and reports
     * the outcome only through showSubmitResult.
     */
    fun submitSellHelp(sellTel: String, price: String, carId: String, sellId: String?, taskId: String?) {
        HttpUtil.Builder("/pro/v1/help-sell/add").Params("sell_tel", sellTel).Params("price", price).Params("car_id", carId).Params("sell_id", sellId).Params("task_id", taskId).Obpost().compose(NetSchedulersTransformer.applySchedulersAndLife(mView)).map(SubmitResponseMapper.Holder.instance).subscribe(Action1<BaseModel> { model ->
            if (model.status) {
                mView.showSubmitResult(true, model.data)
            } else {
                mView.showSubmitResult(false, model.msg)
            }
        },  Action1<Throwable> { e ->
            Log.e("SellHelpPresenter", e.localizedMessage ?: e.toString())
            mView.showSubmitResult(false, "网络异常")
        })
    }

    fun loadSellHelpDetail(carId: String, sellId: String?) {
        // Fetches the detail for a car and an optional sell id. On success Gson parses the data
        // string into SellHelpDetailInfo, which is null when data is null.
        HttpUtil.Builder("/pro/v1/help-sell/detail").Params("car_id", carId).Params("sell_id", sellId).Obget().compose(NetSchedulersTransformer.applySchedulersAndLife(mView)).map(DetailResponseMapper.Holder.instance).subscribe(Action1<BaseModel> { baseModel ->
            if (baseModel.status) {
                val value = baseModel.data
                // resolve the concrete type before parsing the detail JSON
                val gson = Gson()
                val type = object : TypeToken<SellHelpDetailInfo>() {

                }.type
                var typea: Type?
                if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    typea = (type as ParameterizedType).rawType
                } else {
                    typea = TypeUtils.removeTypeWildcards(type)
                }
                val detailInfo = gson.fromJson<SellHelpDetailInfo>(value, typea)
                mView.showDetail(detailInfo)
            } else {
                mView.showErrorMessage(baseModel.msg)
            }
        }, Action1<Throwable> { e ->
            Log.e("error", e.localizedMessage ?: e.toString())
            mView.showErrorMessage("网络异常")
        })
    }
}
