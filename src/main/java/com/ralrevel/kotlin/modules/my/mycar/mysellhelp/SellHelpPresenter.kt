/*
 * Loads the help-sell list page by page, deletes one entry, and loads one entry's detail,
 * reporting each outcome to SellHelpView. Each call builds an HttpUtil request and wraps the
 * response string in a BaseModel through a mapper object. For list and delete, filter steps drop
 * empty or failed responses and report to the view themselves, so the subscriber sees only
 * successful models. The page field records the last requested list page. It is stepped back when
 * a load-more fails, so a retry asks for the same page.
 */
package com.ralrevel.kotlin.modules.my.mycar.mysellhelp

import android.annotation.SuppressLint
import android.util.Log
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.sellhelp.MySellHelpInfo
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.util.NetSchedulersTransformer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

@SuppressLint("SimpleDateFormat")
class SellHelpPresenter(val view: SellHelpView) {
    companion object {
        /**
         * Wraps the list response string in a BaseModel so the status filter can read status and
         * msg.
         */
        object ListResponseMapper : Func1<String, BaseModel> {
            override fun call(tResponse: String): BaseModel {
                return BaseModel(tResponse)
            }
        }

        /**
         * Parses BaseModel.data as a JSON array of MySellHelpInfo; it runs after the status
         * filter, so it only sees successful models.
         */
        object ListParser : Func1<BaseModel, ArrayList<MySellHelpInfo>> {
            override fun call(tResponse: BaseModel): ArrayList<MySellHelpInfo> {
                return parseList(tResponse)
            }

            private fun parseList(model: BaseModel): ArrayList<MySellHelpInfo> {
                val list = model.data
                val type = object : TypeToken<ArrayList<MySellHelpInfo>>() {}.type
                // Parameterized types with wildcard arguments are parsed by their raw type
                val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeTypeWildcards(type)
                }
                // If Gson throws on this data, the exception goes to the subscribe error handler,
                // which steps a load-more page back.
                return Gson().fromJson<ArrayList<MySellHelpInfo>>(list, rawType)
            }
        }
    }

    /**
     * Sent with every list and delete request before the request's own parameters.
     */
    private val params by lazy {
        HashMap<String, String>()
    }

    /**
     * Page of the most recent list request; starts at 1.
     */
    var page = 1

    /**
     * With refresh false, e.g. after pages 1 and 2 have loaded, page goes from 2 to 3 before the
     * request is built.
     */
    fun loadList(refresh: Boolean) {
        // Load-more advances page before the request is sent, and a failed load-more steps it
        // back so the same page is requested again.
        if (refresh)
            page = 1
        else
            page++
        HttpUtil.Builder("/pro/v1/help-sell/index")
                .Params(params)
                .Params("page", page.toString())
                .Params("page_size", "20")
                .Obget()
                .applySchedulersWithLife(view)
                .filter { t ->
                    if (t.isEmptyStr() || t == "[]") {
                        view.showList(refresh, ArrayList())
                        false
                    } else {
                        true
                    }
                }
                .map(ListResponseMapper)
                .filter {
                    if (it.status) {
                        true
                    } else {
                        // Refresh needs no step back because page is already 1.
                        if (!refresh) page--
                        view.showLoadError(it.msg)
                        false
                    }
                }
                .map(ListParser)
                .subscribe({ ts ->
                    view.showList(refresh, ts)
                }) {
                    // Covers request and parsing errors; null is passed because no server message
                    // exists here.
                    if (!refresh) page--
                    view.showLoadError(null)
                    it.printStackTrace()
                }
    }

    object DeleteResponseMapper : Func1<String, BaseModel> {
        override fun call(tResponse: String): BaseModel {
            return BaseModel(tResponse)
        }
    }

    /**
     * Deletes one entry by sellId. An empty body, a failed status and an error each report false;
     * true is reported only for a model whose status passed.
     */
    fun deleteSell(sellId: String) {
        HttpUtil.Builder("/pro/v1/help-sell/delete")
                .Params(params)
                .Params("sell_id", sellId)
                .Obpost()
                .applySchedulersWithLife(view)
                .filter { t ->
                    if (t.isEmptyStr() || t == "[]") {
                        view.showDeleteResult(false, "操作失败")
                        false
                    } else {
                        true
                    }
                }
                .map(DeleteResponseMapper)
                .filter {
                    if (it.status) {
                        true
                    } else {
                        val error = it.msg
                        view.showDeleteResult(false, error)
                        false
                    }
                }
                .subscribe({
                    // Success carries the server's msg text to the view.
                    view.showDeleteResult(true, it.msg)
                }) {
                    view.showDeleteResult(false, "操作失败")
                    it.printStackTrace()
                }
    }


    // ------好卖详情-------

    object DetailResponseMapper : Func1<String, BaseModel> {
        override fun call(tResponse: String): BaseModel {
            return BaseModel(tResponse)
        }
    }

    /**
     * Unlike list and delete, this request has no empty-body filter and omits params; taskId may
     * be null and is passed as is.
     */
    fun loadDetail(carId: String, sellId: String, taskId: String?) {
        HttpUtil.Builder("/pro/v1/help-sell/detail")
                .Params("car_id", carId)
                .Params("sell_id", sellId)
                .Params("task_id", taskId)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife(view))
                .map(DetailResponseMapper)
                .subscribe({
                    // A false status reports the server's msg; otherwise data is parsed into
                    // SellHelpDetailInfo.
                    if (it.status) {
                        val data = it.data
                        val type = object : TypeToken<SellHelpDetailInfo>() {}.type
                        // Parameterized types with wildcard arguments are parsed by their raw type
                        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                            type.rawType
                        } else {
                            TypeUtils.removeTypeWildcards(type)
                        }
                        // A Gson failure here is thrown into the error handler below and shown as
                        // the fixed network message.
                        val sellHelpDetail = Gson().fromJson<SellHelpDetailInfo>(data, rawType) as SellHelpDetailInfo
                        view.showDetail(sellHelpDetail)
                    } else {
                        view.showDetailError(it.msg)
                    }
                }) {
                    // localizedMessage can be null, so the log falls back to the throwable's
                    // toString.
                    Log.e("error", it.localizedMessage ?: it.toString())
                    view.showDetailError("网络异常")
                }
    }
}
