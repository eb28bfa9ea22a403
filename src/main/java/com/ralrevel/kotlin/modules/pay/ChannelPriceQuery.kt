/*
 * Requests the channel prices for an order, turns the response into a ChannelPrice and opens
 * ChannelQueryActivity when that result lists channels. queryChannelPrices builds the request,
 * runs it with the view's loading schedulers and maps each raw string to a BaseModel. It then
 * hands the model to ChannelPriceResultHandler, or any error to ChannelPriceErrorHandler. The
 * result handler starts the activity and forwards its returned Intent to onResult, calls onFinish
 * when there is nothing to show, or shows the server message when status is false.
 */
package com.ralrevel.kotlin.modules.pay

import android.content.Intent
import android.os.Parcelable
import com.ralrevel.kotlin.data.ChannelPrice
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.QQResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object ChannelPriceQuery {

    /**
     * Extra key for the parsed ChannelPrice handed to ChannelQueryActivity; the activity must read
     * it back under this same key.
     */
    val channelPriceKey: String = "channel_price_data"

    fun queryChannelPrices(
        mView: BaseView,
        order_id: String,
        business_type: String,
        business_name: String,
        vin: String,
        onFinish: (() -> Unit)?,
        onResult: ((Intent) -> Unit)?
    ) {
        HttpUtil.Builder("pro/v1/order/channel-price")
            .Params("business_type", business_type)
            .ParamsNotNull("order_id", order_id)
            .Obget()
            .applySchedulersLifeLoading(mView)
            .map(BaseModelMapper)
            .subscribe(
                ChannelPriceResultHandler(
                    mView = mView,
                    onFinish = onFinish,
                    business_name = business_name,
                    order_id = order_id,
                    vin = vin,
                    onResult = onResult
                ),
                ChannelPriceErrorHandler(mView)
            )
    }

    /**
     * Wraps each raw response string in a BaseModel, from which the result handler reads status,
     * data and msg.
     */
    private object BaseModelMapper : Func1<String?, BaseModel> {
        override fun call(s: String?): BaseModel {
            return BaseModel(s)
        }
    }

    private class ChannelPriceResultHandler(
        private val mView: BaseView,
        private val onFinish: (() -> Unit)?,
        private val business_name: String,
        private val order_id: String,
        private val vin: String,
        private val onResult: ((Intent) -> Unit)?
    ) : Action1<BaseModel> {
        override fun call(model: BaseModel) {
            if (model.status) {
                val jsonData: String? = model.data
                if (!jsonData.isNullOrBlank()) {
                    val gson = Gson()
                    // The anonymous TypeToken subclass captures ChannelPrice? as a Type, which the
                    // branch below reduces to a raw class for Gson.
                    val type = ChannelPriceTypeToken().type
                    // Pick the type Gson deserializes the response into
                    val rawType: Type = if (type is ParameterizedType && TypeUtils.isRawTypeResolvable(
                            type
                        )
                    ) {
                        type.rawType
                    } else {
                        TypeUtils.getRawType(type)
                    }
                    val data = gson.fromJson<ChannelPrice?>(jsonData, rawType)
                    // A null parse result or an empty or null channel_list falls through to
                    // onFinish instead of opening the screen.
                    if (data != null && !data.channel_list.isNullOrEmpty()) {
                        val intent = Intent(mView.hostActivity, ChannelQueryActivity::class.java)
                        intent.putExtra("type", business_name)
                        intent.putExtra("order_id", order_id)
                        intent.putExtra("payLabel", vin)
                        // The cast requires ChannelPrice to implement Parcelable, otherwise it
                        // throws ClassCastException at runtime.
                        intent.putExtra(channelPriceKey, data as Parcelable)
                        // The lambda passes the Intent it receives on to onResult; NoOpCallback
                        // fills the FinishListener slot and does nothing.
                        QQResult.start(mView.hostActivity, intent).result({
                            onResult?.invoke(it)
                        },
                            NoOpCallback
                        )
                        // Returning skips onFinish, so once the activity is started only onResult
                        // can follow.
                        return
                    }
                }
                onFinish?.invoke()
            } else {
                // With a false status neither onFinish nor onResult runs; the user sees only the
                // message.
                mView.showMessage(model.msg)
            }
        }
    }

    private class ChannelPriceTypeToken : TypeToken<ChannelPrice?>()

    private object NoOpCallback : FinishListener {
        override fun onFinish() {}
    }

    private class ChannelPriceErrorHandler(
        private val mView: BaseView
    ) : Action1<Throwable> {
        /**
         * Request or mapping failures print the stack trace and show the generic HTTP error, and
         * neither callback is invoked.
         */
        override fun call(e: Throwable) {
            e.printStackTrace()
            HttpUtil.showError(mView.hostActivity)
        }
    }
}
