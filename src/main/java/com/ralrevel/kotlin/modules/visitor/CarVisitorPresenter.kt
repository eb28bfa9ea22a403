/*
 * Loads a paged list of car visitors and changes a visitor's status through HTTP POST calls,
 * pushing every result into the VisitorView. In loadList the response text passes through a chain:
 * it is wrapped in a BaseModel, dropped with the server message when its status is false, reduced
 * to its "record" value, dropped when empty, and parsed by Gson into VisitorInfo items. A
 * successful updateStatus reloads page 1 through loadList, using the type stored by the last
 * loadList call. loadList must therefore run first, or reading the lateinit type throws.
 */
package com.ralrevel.kotlin.modules.visitor

import com.ralrevel.kotlin.data.VisitorInfo
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

class CarVisitorPresenter(private val mView: VisitorView, private val syncTel: String, private val opt: String) {
    /**
     * Set on every loadList call and read back by updateStatus; reading it before any loadList
     * throws UninitializedPropertyAccessException.
     */
    lateinit var type: String
    var page = 1

    /**
     * A refresh resets page to 1. Otherwise the current value of page, which is public, is sent;
     * it advances once a page is shown. type is kept so updateStatus can reload with it.
     */
    fun loadList(isRefresh: Boolean, type: String) {
        this.type = type
        if (isRefresh) {
            page = 1
        }

        val builder = HttpUtil.Builder("/demo/customer/get_car_visitor_list")
        // The type argument is stored for every opt, but it is only sent to the server when opt is
        // "contact".
        if (opt == "contact") {
            builder.Params("type", type)
        }
        val http = builder.Params("page", "$page")
                .Params("sync_tel", syncTel).Params("opt", opt)
                .Obpost()

        http.applySchedulersLifeLoading(mView)
                .map(ToBaseModelMapper) //String 转换为 BaseModel
                .filter {
                    if (!it.status) {
                        mView.showMessage(it.msg)
                    }
                    it.status
                }
                .map(ExtractDataMapper) //BaseModel 转化为record串
                .filter(NonEmptyFilter)  //非空判断
                .map(VisitorListParser) //原始的json串，转换为list
                .subscribe({
                    // The view receives the number of the page just shown, for example 1 right
                    // after a refresh, and page then becomes 2 for the next call.
                    mView.showVisitors(it, page)
                    page++
                }, {
                    // Failures from any step land here, including a null model or a Gson parse
                    // error.
                    it.printStackTrace()
                    mView.showNetworkError()
                })
    }


    /**
     * The checks are nested: reg_date is only shown when mile_age is set, and city_name only when
     * reg_date is also set. For example, mile_age "3" with an empty reg_date gives "3万公里", and an
     * empty mile_age gives "" whatever else is set.
     */
    fun formatVisitorInfo(info: VisitorInfo): String {
        var string = ""
        string = if (info.mile_age.isNullOrEmpty()) ""
        else "${info.mile_age}万公里" + if (info.reg_date.isNullOrEmpty()) ""
        else "|${info.reg_date}上牌" + if (info.city_name.isNullOrEmpty()) "" else "|${info.city_name}"
        return string
    }

    fun updateStatus(status: String, type: String, id: String) {
        val http = HttpUtil.Builder("/demo/customer/update_car_visitor_status").Params("type", type)
                .Params("status", status)
                .Params("id", id)
                .Obpost()
        http.applySchedulers()
                .filter {
                    // Results that arrive after the view is detached are discarded, so no view
                    // method runs on them.
                    !mView.isViewDetached()
                }
                .map(ToUpdateModelMapper) //转化为model
                .subscribe({
                    if (!it.status) {
                        mView.showMessage(it.msg)
                    } else {
                        // Any successful status ends the refresh and reloads from page 1. Only "1"
                        // and "-1" show extra feedback first.
                        if (status == "1") {
                            mView.showContactedDialog()
                        }
                        if (status == "-1") {
                            mView.showMessage("删除成功")
                        }
                        mView.finishRefresh()
                        // This reloads with the type from the last loadList, not with the type
                        // argument sent in this request.
                        loadList(true, this.type)
                    }
                }, {
                    it.printStackTrace()
                    mView.showMessage("网络开小差，请检查网络！")
                })
    }


    /**
     * Wraps the raw response text in a BaseModel whose status, msg and data the later steps read.
     */
    private object ToBaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }
    }

    private object ToUpdateModelMapper : Func1<String, BaseModel> {
        override fun call(t: String?): BaseModel {
            return BaseModel(t)
        }
    }

    private object ExtractDataMapper : Func1<BaseModel, String?> {
        override fun call(baseModel: BaseModel?): String? {
            // A null model throws here, and the error goes to the subscriber's error callback.
            val json = baseModel!!.data
            return JsonUtils.getString2(json, "record")
        }
    }

    private object NonEmptyFilter : Func1<String?, Boolean> {
        override fun call(t: String?): Boolean {
            return isNotEmptyStr(t)
        }
    }


    private object VisitorListParser : Func1<String?, ArrayList<VisitorInfo>> {
        override fun call(json: String?): ArrayList<VisitorInfo> {
            val type = object : TypeToken<ArrayList<VisitorInfo>>() {}.type
            // Resolves the list Type to a raw type through TypeUtils before Gson uses it. json
            // relies on NonEmptyFilter having run first, and !! throws if it is null.
            val rawType = if (type is ParameterizedType && TypeUtils.shouldUseRawType(type)) type.rawType else TypeUtils.getRawType(type)
            return Gson().fromJson<Any>(json!!, rawType) as ArrayList<VisitorInfo>
        }
    }

}
