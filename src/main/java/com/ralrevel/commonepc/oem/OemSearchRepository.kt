/*
 * Sends signed POST requests that look up OE part numbers and their model groups, and keeps a
 * local OE search history. fetchOemList only builds the request and returns the raw response
 * Observable for the caller to subscribe to. loadModelGroups subscribes itself and wraps the
 * response string in BaseModel. ModelGroupCallback then parses the "list" field into ModelGroup
 * entries and acts on how many there are. saveSearchHistory reads the JSON array stored under
 * OemSearchActivity.historyKey, puts the new item first and writes the whole array back.
 */
package com.ralrevel.commonepc.oem

import android.content.Context
import com.privetor.retrofit.HttpUtil
import com.ralrevel.commonboot.base.IBaseView
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulers
import com.ralrevel.commonboot.extend.applySchedulersLifeLoading
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.putString
import com.ralrevel.commonboot.extend.toJson
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.ModelGroup
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.epc.OeModelGroupActivity
import com.ralrevel.commonepc.image.routeFromActivity
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.c.ParamSignUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import org.json.JSONArray
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import com.peldevia.utillibrary.json.getString2 as getString

object OemSearchRepository {

    fun fetchOemList(
        mView: IBaseView,
        oem_num: String,
        modelId: String? = "",
        type: String? = ""
    ): Observable<String> {
        // Only "oe" is always sent; model_id and type are added when they are non-null and
        // non-empty, so the default arguments send a request with "oe" alone.
        val params = hashMapOf<String, String>().apply {
            this["oe"] = oem_num
            if (!modelId.isNullOrEmpty()) this["model_id"] = modelId
            if (!type.isNullOrEmpty()) this["type"] = type
        }
        // The request runs on the io scheduler and results are delivered on the Android main
        // thread.
        return HttpUtil.Builder(EpcConfig.apiPaths.oemSearchUrl())
            .params(ParamSignUtil.signParams(params))
            .obPost()
            .applySchedulers()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Error path for loadModelGroups: it shows a generic error toast and prints the stack trace.
     */
    private object ErrorToastHandler {
        fun handleError(e: Throwable) {
            ToastUtil.toastError()
            e.printStackTrace()
        }
    }

    private object BaseModelMapper {
        fun toBaseModel(value: String): BaseModel = BaseModel(value)
    }

    private class ModelGroupCallback(
        private val view: IBaseView,
        private val zhugeValue: String,
    ) : Consumer<BaseModel> {
        override fun accept(model: BaseModel) {
            handleModelGroups(model)
        }

        private fun handleModelGroups(model: BaseModel) {
            // A false status shows the server message and returns before any parsing.
            if (!model.status) {
                view.toast(model.msg)
                return
            }
            // A missing "list" field becomes an empty JSON array, which ends in the isEmpty branch
            // below.
            val list = model.data.getString("list") ?: "[]"
            val type = ModelGroupListType().type
            // Gson gets the raw type when the token type is parameterized and isWildcard holds,
            // otherwise the result of removeTypeWildcards.
            val rawType: Type =
                if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            val data: List<ModelGroup> = Gson().fromJson(list, rawType)
            // Zero groups only shows a toast. Exactly one group routes straight to its
            // oe_list_url, or to an empty string when that is null. Two or more open
            // OeModelGroupActivity with the whole list.
            when {
                data.isEmpty() -> view.toast(model.msg)
                data.size == 1 -> {
                    // The tracking event is sent only when the caller passed a non-blank
                    // zhugeValue.
                    if (zhugeValue.isNotBlank()) {
                        HostPlugin.zhuge("来源", zhugeValue, "进入配件列表页")
                    }
                    routeFromActivity(view.activity(), data[0].oe_list_url ?: "")
                }
                else -> {
                    if (zhugeValue.isNotBlank()) {
                        HostPlugin.zhuge("来源", zhugeValue, "进入OEM适用车型选择组别页")
                    }
                    (view.activity())?.startActivity<OeModelGroupActivity>("list" to data)
                }
            }
        }
    }

    private class ModelGroupListType : TypeToken<List<ModelGroup>>()

    fun loadModelGroups(
        view: IBaseView,
        oe: String,
        model_id: String,
        brand_id: String = "",
        zhugeValue: String = "",
    ) {
        /**
         * Unlike fetchOemList, brand_id is always sent, even when it is the empty default.
         */
        val hashMap = hashMapOf(
            "oe" to oe,
            "brand_id" to brand_id,
            "model_id" to model_id,
        )
        /**
         * The returned Disposable is not kept, so the caller cannot cancel this request through
         * it.
         */
        HttpUtil.Builder(EpcConfig.apiPaths.oeModelGroupUrl())
            .params(ParamSignUtil.signParams(hashMap))
            .obPost()
            .applySchedulersLifeLoading(view)
            .map(BaseModelMapper::toBaseModel)
            .subscribe(ModelGroupCallback(view, zhugeValue), ErrorToastHandler::handleError)
    }

    fun saveSearchHistory(context: Context, oem: OemSearchItem) {
        val list = mutableListOf<OemSearchItem>()
        // History is stored as a JSON array of item JSON strings. When nothing is stored yet, it
        // starts from "[]".
        val string = context.getString(OemSearchActivity.historyKey, "[]") ?: "[]"
        JSONArray(string).apply {
            repeat(length()) {
                (getString(it) ?: "{}").takeIf { it.isNotEmpty() && it != "{}" }?.let {
                    val type = OemSearchItemType().type
                    val rawType: Type =
                        if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    list.add(Gson().fromJson<OemSearchItem?>(it, rawType) ?: OemSearchItem())
                }
            }
        }
        // Move the item to the front, dropping earlier copies, and keep at most 20 entries
        list.run {
            // A match needs both oe and name to be equal. The i-- after removeAt offsets the
            // following i++, so the element shifted into slot i is still checked. For example,
            // with [X, X, Y] and X matching, both copies are removed.
            var i = 0
            while (i < size) {
                if (oem.oe == get(i).oe && oem.name == get(i).name) {
                    removeAt(i)
                    i--
                }
                i++
            }
            add(0, oem)
            // For example, 20 stored entries with no match plus the new item make 21, and
            // subList(20, 21).clear() drops the oldest one.
            if (size > 20)
                subList(20, size).clear()
        }
        // The whole list is rewritten each time, and a null toJson result is stored as "[]".
        context.putString(OemSearchActivity.historyKey, (list.toJson() ?: "[]"))
    }

    private class OemSearchItemType : TypeToken<OemSearchItem>()
}
