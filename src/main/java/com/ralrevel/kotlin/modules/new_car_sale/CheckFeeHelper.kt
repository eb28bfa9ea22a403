/*
 * Requests a shipping fee estimate for a sending and a receiving city id, and hands the caller a
 * CheckFee through the callback. checkFee builds a grey placeholder with a no-estimate text, then
 * issues a GET and wraps the string reply in BaseModel. It subscribes with a success action and an
 * error action, and both hold that placeholder. A failed request or a false status delivers the
 * placeholder, while a true status delivers the CheckFee parsed from the data.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import com.ralrevel.kotlin.data.CheckFee
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1
import java.lang.reflect.ParameterizedType

/**
 * 运费估算工具
 */
object CheckFeeHelper {
    fun checkFee(mView: BaseView, send_city_id: String, receive_city_id: String, callback: (CheckFee) -> Unit) {
        // Both actions share this placeholder, so the caller gets it when the request fails or the
        // reply reports a false status.
        val fee = CheckFee()
        fee.appColor = "#666666"
        fee.feeSimplifyText = "暂无运费预估"
        HttpUtil
                .Builder("/pro/v1/consign/checkfee")
                .Params("send_city_id", send_city_id)
                .Params("receive_city_id", receive_city_id)
                .Obget<String>()
                .applySchedulersLifeLoading(mView)
                .map { BaseModel(it) }
                .subscribe(CheckFeeSuccessCallback(callback, fee), CheckFeeErrorCallback(callback, fee))
    }

    private class CheckFeeTypeToken : TypeToken<CheckFee>() {

    }

    private class CheckFeeErrorCallback(private val callback: (CheckFee) -> kotlin.Unit, private val fee: CheckFee) : Action1<Throwable> {
        override fun call(error: Throwable) {
            callback(fee)
            error.printStackTrace()
        }
    }

    private class CheckFeeSuccessCallback(private val callback: (CheckFee) -> kotlin.Unit, private val fee: CheckFee) : Action1<BaseModel> {
        override fun call(model: BaseModel) {
            if (!model.status) {
                callback(fee)
            } else {
                val gson = Gson()
                val type = CheckFeeTypeToken().type
                val data = model.data
                // The token's type is the plain CheckFee class, not a ParameterizedType, so the
                // else branch parses the data with its raw type.
                val fromJson = if (type is ParameterizedType && TypeUtils.isParameterized(type))
                    gson.fromJson<CheckFee>(data, type.rawType)
                else
                    gson.fromJson<CheckFee>(data, TypeUtils.getRawType(type))
                callback(fromJson)
            }
        }

    }
}
