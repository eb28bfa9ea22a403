/*
 * Recognizes an ID card from a local image in two network steps, uploading the file and then
 * sending its hosted URL to the recognition endpoint. recognize shows a wait message and starts
 * the upload, handing control to IdCardUploadCallback. That callback builds the picture URL from
 * the upload response, posts it with the user id and business type, and wraps the raw reply in
 * BaseModel. It then parses the reply's data into IdCardInfo, stamps it with the local path, and
 * passes it to the success or failure lambda.
 */
package com.ralrevel.kotlin.help

import androidx.annotation.Keep
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.kotlin.modules.vin.VinRecognizer
import com.ralrevel.qiniu_upload.UploadCallback
import com.ralrevel.qiniu_upload.data.UploadFile
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil
import com.peldevia.viewlibrary.mvp.BaseView
import java.io.File
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import rx.functions.Action1
import rx.functions.Func1

object IdCardLicenseHelp {


    /**
     * 身份证识别用户上传的身份证图片
     * f 在识别成功时回调，e 在识别失败时回调
     */
    fun recognize(path: String, mView: BaseView, type: String, f: (IdCardInfo) -> Unit, e: (IdCardInfo) -> Unit) {
        mView.showError("正在识别，请稍候")
        val uploadFile = UploadFile(File(path), 1)
        // The callback constructor takes the failure lambda before the success lambda, so e is
        // passed ahead of f.
        UploadHelper.uploadFile(mView.activity2.application, uploadFile, IdCardUploadCallback(mView, type, path, e, f))
    }

    private class IdCardUploadCallback(private val mView: BaseView, private val type: String, private val path: String, private val failureCallback: (IdCardInfo) -> Unit, private val successCallback: (IdCardInfo) -> Unit) : UploadCallback {

        override fun onProgress(progress: Float) {

        }

        override fun onSuccess(json: String) {
            // On an empty response neither callback fires and the loading state stays as it is.
            if (json.isNotEmpty()) {
                // This local path shadows the constructor's path and is joined with no separator,
                // so domain "d/" and pic "x.jpg" give "d/x.jpg".
                val path = JsonUtil.getString(json, "domain") + JsonUtil.getString(json, "pic")
                val build = HttpUtil.Builder("pro/v1/ai/id")
                        .Params("user_id", SharedUtil.getString(mView.activity2, "userid")) //用户ID
                        .Params("business_type", type) //业务标识
                        .Params("pic_url", path) //图片地址
                        .Obpost()
                        .map(BaseModelMapper)


                build.applySchedulersWithLife(mView)
                        .subscribe({
                            mView.hideLoading()
                            val data = it.data
                            // IdCardInfo has no type parameters, so the token's type is a plain
                            // class and the else branch below is the one taken.
                            val typeToken: Type = object : TypeToken<IdCardInfo>() {
                            }.type
                            // 泛型通配类型取原始类型，其余去掉通配符后再解析
                            val rawType: Type = if (typeToken is ParameterizedType && TypeUtils.isWildcard(typeToken)) {
                                typeToken.rawType
                            } else {
                                TypeUtils.removeTypeWildcards(typeToken)
                            }
                            // If Gson returns null, this fallback has code 0, so a response whose
                            // status is true still ends in the failure branch below.
                            val car: IdCardInfo = Gson().fromJson<IdCardInfo>(data, rawType) ?: IdCardInfo("", "", "", 0, "")
                            // The local file path overwrites any path value parsed from the server
                            // data, so callers can match the result to their image.
                            car.path = this@IdCardUploadCallback.path
                            // A false status is checked before code, and the server's msg is shown
                            // instead of the parsed result.
                            if (!it.status) {
                                EventTracker(mView.activity2)
                                        .addParam("来源", "车架号图片识别-Baidu") // 来源
                                        .track("OCR-车架号识别失败")
                                ToastUtil.show(mView.activity2, it.msg, 17)
                                failureCallback(car)
                                return@subscribe
                            }
                            // Only code 0 counts as a failed recognition, and any other code is
                            // treated as success.
                            if (car.code == 0) {
                                EventTracker(mView.activity2)
                                        .addParam("来源", "车架号图片识别-Baidu") // 来源
                                        .track("OCR-车架号识别失败")
                                ToastUtil.show(mView.activity2, car.result, 17)
                                failureCallback(car)
                                return@subscribe
                            }
                            EventTracker(mView.activity2)
                                    .addParam("来源", "车架号图片识别-Baidu") // 来源
                                    .track("OCR-车架号识别成功")
                            ToastUtil.show(mView.activity2, car.result, 17)
                            successCallback(car)
                        }, Action1 {
                            // For errors from the request chain, the failure lambda gets an empty
                            // info with code 0 that carries only the local path.
                            it.printStackTrace()
                            val model = IdCardInfo("", "", "", 0, this@IdCardUploadCallback.path)
                            failureCallback(model)
                            mView.hideLoading()
                            ToastUtil.show(mView.activity2, VinRecognizer.plateInputHint, 17)
                        })


            }

        }

        /**
         * An upload failure only shows a toast and calls neither lambda.
         */
        override fun onError(e: IOException) {
            ToastUtil.show(mView.activity2, "图片上传失败", 17)
        }

        /**
         * This turns each raw response string into a BaseModel so the subscriber can read status,
         * msg and data.
         */
        private object BaseModelMapper : Func1<String, BaseModel> {
            override fun call(response: String?): BaseModel {
                return BaseModel(response)
            }

        }

    }

    @Keep
    data class IdCardInfo(var result: String, var id_no: String, var name: String, var code: Int, var path: String)
}
