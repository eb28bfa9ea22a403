/*
 * Runs the store search screen's history and dealer search. The history calls wrap
 * StoreSearchHistoryDao in Observables composed with NetSchedulersTransformer and the view.
 * loadDealers posts the search and maps the reply into DealerInfo. It keeps page and keyword on
 * the presenter, and highlightKeyword later reads that keyword. page is reset to 1 on refresh and
 * grows by one after each successful reply, so calls without refresh fetch the following page.
 */
package com.ralrevel.kotlin.modules.store

import android.content.Context
import com.ralrevel.kotlin.data.StoreSearchInfo
import com.ralrevel.kotlin.util.toColorFontByResource
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.store.DealerInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.Observable
import rx.functions.Action1
import rx.functions.Func1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class StoreSearchPresenter(
        private val context: Context,
        private var view: StoreSearchView,
        private var model: StoreSearchHistoryDao = StoreSearchHistoryDao(context)) {
    var page = 0
    var keyword = ""

    /*加载搜索记录*/
    fun loadHistory(): Observable<MutableList<StoreSearchInfo>> = Observable.create(Observable.OnSubscribe<MutableList<StoreSearchInfo>> { n ->
        n.onNext(model.getSearchHistory())
    }).compose(NetSchedulersTransformer.applySchedulersAndLife(view))

    /*在搜索的过程中缓存搜索历史*/
    fun saveHistory(info: StoreSearchInfo): Observable<Boolean> = Observable.create(Observable.OnSubscribe<Boolean> { n ->
        n.onNext(model.saveSearch(info))
    }).compose(NetSchedulersTransformer.applySchedulersAndLife(view))

    /*清空缓存的搜索记录*/
    fun clearHistory(): Observable<Boolean> = Observable.create(Observable.OnSubscribe<Boolean> { n ->
        n.onNext(model.clearHistory())
    }).compose(NetSchedulersTransformer.applySchedulersAndLife(view))

    /*请求店铺列表*/
    fun loadDealers(str: String, refresh: Boolean) {
        // Without refresh, page keeps its value from the last successful reply, starting from 0.
        if (refresh)
            page = 1
        // Requires the view to be a DirectStoreSearchActivity. A cityId of "0" sends null for
        // city_id.
        val cityId = (view as DirectStoreSearchActivity).intent.getStringExtra("cityId")
        HttpUtil.Builder("demo/dealer/index_new")
                .Params("page", "$page")
                .Params("city_id", if ("0" == cityId) null else cityId.toString())
                .Params("dealer_name", str)
                .Params("sign", encryptSign())
                .Obpost().compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(Func1<String, BaseModel> { BaseModel(it) })
                .subscribe(Action1<BaseModel> {
                    // A missing record falls back to "[]", which parses to an empty list.
                    val record = JsonUtils.getString2(it.data, "record") ?: "[]"
                    val gson = Gson()
                    val type = object : TypeToken<List<DealerInfo>>() {}.type
                    // 通配的参数化类型直接使用原始类型，否则去掉类型中的通配符
                    val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.getType(type)
                    val dealers: List<DealerInfo> = gson.fromJson(record, rawType)
                    keyword = JsonUtils.getString2(it.data, "keywords") ?: ""
                    // page only advances on success. Errors are just printed, so a retry asks for
                    // the same page.
                    page++
                    view.showDealers(refresh, dealers)
                }, Action1<Throwable> { it.printStackTrace() })
    }

    private fun encryptSign(): String = Crypt.getEncryptText(context, "page$page")

    /**
     * 如果名字中包含搜索的关键字则使其高亮
     */
    fun highlightKeyword(dealerName: String): String {
        // Case-sensitive first match. With "ABC Motors" and keyword "Motors", startIndex is 4 and
        // endIndex is 10, so "Motors" is colored and the suffix is empty. An empty keyword matches
        // at 0 and adds an empty colored span in front.
        val startIndex = dealerName.indexOf(keyword, 0, false)
        if (startIndex < 0)
            return dealerName
        val endIndex = startIndex + keyword.length
        val preSpan = dealerName.substring(0, startIndex)
        val keywordFormatStr = dealerName.substring(startIndex, endIndex).toColorFontByResource(context, R.color.blue_2a8cff)
        val sufSpan = dealerName.substring(endIndex, dealerName.length)
        return "$preSpan$keywordFormatStr$sufSpan"
    }
}
