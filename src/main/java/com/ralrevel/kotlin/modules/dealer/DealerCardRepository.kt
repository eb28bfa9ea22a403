/*
 * Builds signed or paged HTTP requests for dealer data and turns their JSON responses into models
 * or callback values. fetchDealerCard returns a lazy Observable: it wraps each body in a
 * BaseModel, drops responses that fail the status check, and parses the data with Gson.
 * fetchUserCarList subscribes right away and reports through a callback.
 */
package com.ralrevel.kotlin.modules.dealer

import android.content.Context
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.CarDealerCard
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.viewlibrary.mvp.BaseView
import rx.Observable
import java.lang.reflect.ParameterizedType

object DealerCardRepository {

    fun fetchDealerCard(uuid: String, mView: BaseView): Observable<CarDealerCard> {
        // Signs the text "uuid" followed by the uuid value. The view's activity must be a Context,
        // or the cast throws.
        val sign = Crypt.b(mView.getActivity2() as Context, "uuid$uuid")
        val h = HttpUtil.Builder("/pro/v2/home/card")
                .Params("uuid", uuid)
                .Params("sign", sign)
                .Obget()
        // Nothing runs until a caller subscribes. A response that fails trueStatus is filtered out
        // without an error, so the Observable can complete without emitting anything.
        val h1 = h.applySchedulersLifeLoading(mView).map {
            BaseModel(it)
        }.filter {
            it.trueStatus(mView.getActivity2() as Context)
        }.map {
            parseDealerCard<CarDealerCard>(it)
        }
        return h1
    }

    fun fetchUserCarList(mView: BaseView, page: Int, uuid: String, from: String, pageSize: String = "20", function: (String?) -> Unit = {}) {
        val obget = HttpUtil.Builder("/pro/v1/car/user-car-list")
                .Params("from", from)
                .Params("uuid", uuid)
                .Params("page", page.toString())
                .Params("page_size", pageSize)
                .Obget()
        // The callback receives the data when status is true. It receives null both for a false
        // status and for any error, so callers cannot tell those cases apart.
        obget.applySchedulersWithLife(mView)
                .map(BaseModelMapper).subscribe({
                    if (!it.status) {
                        function(null)
                    } else {
                        function(it.data)
                    }
                }, {
                    function(null)
                    it.printStackTrace()
                })
    }

    // Parses the model's JSON data, using the raw type for wildcard-only parameterized types
    private inline fun <reified T : Any> parseDealerCard(baseModel: BaseModel): T {
        // The anonymous subclass keeps the full generic type of T at runtime, which works only
        // because the inline function reifies T.
        val type = object : TypeToken<T>() {}.type
        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
            type.rawType
        } else {
            TypeUtils.removeTypeWildcards(type)
        }
        return Gson().fromJson<T>(baseModel.data, rawType)
    }
}
