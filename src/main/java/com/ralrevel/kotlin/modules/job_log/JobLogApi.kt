/*
 * Wraps the server's business-log record endpoints: category list, paged record list, record
 * detail, submit, delete, the anti-harassment toggle and the origin data used to open the editor.
 * Every request is built with HttpUtil.Builder, put on schedulers and mapped into a BaseModel
 * whose status picks the branch. The fetch methods subscribe themselves and report through a
 * callback, using null to mean failure. Submit, delete and the anti-harassment calls return the
 * Observable so the caller subscribes. fetchOriginInfo ends by starting EditJobLogActivity.
 */
package com.ralrevel.kotlin.modules.job_log

import android.content.Context
import android.widget.Toast
import com.ralrevel.kotlin.data.BusinessTypeItem
import com.ralrevel.kotlin.data.JobLogDetail
import com.ralrevel.kotlin.data.JobLogItem
import com.ralrevel.kotlin.data.OriginInfo
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.startActivity
import rx.Observable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object JobLogApi {

    const val TAG = "JobLogHelp"

    /**
     * 获取业务日志分类
     */
    fun fetchBusinessTypes(
            view: BaseView,
            function: (List<BusinessTypeItem>?, earliestTime: String) -> Unit
    ) {
        // Success passes the parsed categories and the earliest record time. Both a false status
        // and a stream error pass null and an empty string, with no toast, so the caller cannot
        // tell them apart.
        HttpUtil.Builder("/pro/v1/record/business-type-info")
                .Obget<String>()
                .applySchedulersLifeLoading(view)
                .map { BaseModel(it) }
                .subscribe({
                    when (it.status) {
                        true -> {
                            // A missing business_type_info key falls back to "[]", so Gson returns
                            // an empty list instead of failing on null input.
                            val businessTypeInfo = JsonUtils.getString2(it.data, "business_type_info")
                                    ?: "[]"
                            // 通配符类型取原始类型，其余去掉通配符
                            val typeToken = object : TypeToken<List<BusinessTypeItem>>() {}.type
                            // The type handed to Gson is the raw List when the token is
                            // parameterized and TypeUtils.isWildcard accepts it. Otherwise it is
                            // the token with its wildcards removed by
                            // TypeUtils.removeTypeWildcards.
                            val type: Type = if (typeToken is ParameterizedType && TypeUtils.isWildcard(typeToken))
                                typeToken.rawType else TypeUtils.removeTypeWildcards(typeToken)
                            val typeItems = Gson().fromJson<List<BusinessTypeItem>>(businessTypeInfo, type)
                            // The key is read exactly as spelled here, so it must match the
                            // server's field name. If it is absent, the callback gets an empty
                            // string.
                            val earliestTime = JsonUtils.getString2(it.data, "earlist_record_time")
                                    ?: ""
                            function(typeItems, earliestTime)
                        }
                        false -> function(null, "")
                    }
                }, {
                    it.printStackTrace()
                    function(null, "")
                })
    }

    /**
     * 获取业务日志详情
     */
    fun fetchRecordDetail(
            id: String,
            view: BaseView,
            function: (JobLogDetail?) -> Unit
    ) {
        // Loads one record by record_id while the view shows loading. The callback gets the parsed
        // JobLogDetail or null.
        HttpUtil.Builder("/pro/v1/record/detail")
                .Params("record_id", id)
                .Obget<String>()
                .applySchedulersLifeLoading(view)
                .map { BaseModel(it) }
                .subscribe({
                    when (it.status) {
                        true -> {
                            // A missing record_info becomes an empty string. Whatever fromJson4
                            // returns is then checked with isNotNull, so a failed parse reaches
                            // the callback as null rather than as an exception.
                            val recordInfo = JsonUtils.getString2(it.data, "record_info") ?: ""
                            val detail = JsonUtils.fromJson4(recordInfo, JobLogDetail::class.java)
                            if (detail.isNotNull()) {
                                function(detail)
                            } else function(null)
                        }
                        false -> {
                            // On a false status the server's msg is toasted on the view's activity
                            // before the callback gets null.
                            Toast.makeText(view.activity(), it.msg, Toast.LENGTH_SHORT).show()
                            function(null)
                        }
                    }
                }, {
                    it.printStackTrace()
                    // A transport or parsing error shows HttpUtil's generic error instead of a
                    // server message.
                    HttpUtil.showError(view.activity())
                    function(null)
                })
    }

    /**
     * 业务日志
     */
    fun fetchRecordList(
            type: String,
            page: String,
            start: String,
            end: String,
            view: BaseView,
            page_size: String = "20",
            function: (Boolean, jobLogItems: ArrayList<JobLogItem>?) -> Unit
    ) {
        // All query values are strings, and page_size defaults to "20". The callback's Boolean is
        // the server's next_page flag on success.
        HttpUtil.Builder("/pro/v1/record/index")
                .Params("business_type", type)
                .Params("page", page)
                .Params("start_time", start)
                .Params("end_time", end)
                .Params("page_size", page_size)
                .Obget<String>()
                .applySchedulersLifeLoading(view)
                .map { BaseModel(it) }
                .subscribe({
                    // Outcomes by case: data with records gives (next_page, items); empty data
                    // gives (false, empty list); a false status or an error gives (true, null). A
                    // null list is therefore the only sign of failure, and it comes with the flag
                    // set to true.
                    when (it.status) {
                        true ->
                            if (it.data.isNotEmpty()) {
                                // A missing record_list falls back to "[]". Gson resolves the
                                // ArrayList type the same way as in fetchBusinessTypes.
                                val record_list = JsonUtils.getString2(it.data, "record_list") ?: "[]"
                                // 通配符类型取原始类型，其余去掉通配符
                                val typeToken = object : TypeToken<ArrayList<JobLogItem>>() {}.type
                                val listType: Type = if (typeToken is ParameterizedType && TypeUtils.isWildcard(typeToken))
                                    typeToken.rawType else TypeUtils.removeTypeWildcards(typeToken)
                                val jobLogItems = Gson().fromJson<ArrayList<JobLogItem>>(
                                        record_list, listType
                                )
                                // For example, with page "1", the server returning next_page true
                                // and 20 records, the callback receives (true, those 20 items).
                                val next_page = JsonUtils.getBoolean(it.data, "next_page")
                                function(next_page, jobLogItems)
                            } else function(false, ArrayList())
                        false -> {
                            Toast.makeText(view.activity(), it.msg, Toast.LENGTH_SHORT).show()
                            function(true, null)
                        }
                    }
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(view.activity())
                    function(true, null)
                })
    }

    /**
     * 提交业务日志
     *
     * [remarks] 沟通内容
     * [img_info] 上传的图片数组 JSON 字串
     * [record_id] 记录 ID
     * [city_id] 城市 ID
     * [city_name] 城市名称
     * [model_id] 车型 ID
     * [model_name] 车型名称
     * [vin] VIN 码
     */
    fun submitRecord(
            type_id: String,
            customer_name: String,
            tel: String,
            city_id: String,
            city_name: String,
            model_id: String,
            model_name: String,
            vin: String,
            remarks: String,
            img_info: String,
            record_id: String,
            origin_type: String,
            origin_order_no: String,
            registerPic: String?,
            view: BaseView
    ): Observable<BaseModel> =
            HttpUtil.Builder("/pro/v1/record/submit-record")
                    .Params("business_type", type_id)
                    .Params("customer_name", customer_name)
                    .Params("customer_tel", tel)
                    .Params("city_id", city_id)
                    .Params("city_name", city_name)
                    .Params("model_id", model_id)
                    .Params("model_name", model_name)
                    .Params("vin", vin)
                    .Params("remarks", remarks)
                    .Params("img_info", img_info)
                    .Params("record_id", record_id)
                    .Params("origin_type", origin_type)
                    .Params("origin_order_no", origin_order_no)
                    .ParamsNotNull("register_pic", registerPic)
                    .Obpost<String>()
                    .applySchedulersLifeLoading(view)
                    .map { BaseModel(it) }

    /**
     * 删除业务日志
     */
    fun deleteRecord(
            id: String,
            view: BaseView
    ): Observable<BaseModel> =
            HttpUtil.Builder("/pro/v1/record/delete-record")
                    .Params("record_id", id)
                    .Obget<String>()
                    .applySchedulersLifeLoading(view)
                    .map { BaseModel(it) }

    /**
     * 反骚扰小助手——接口
     */
    fun updateAntiHarassment(
            status: String
    ): Observable<BaseModel> =
            HttpUtil.Builder("/pro/v1/home/update-anti-harassment")
                    .Params("status", status)
                    .Obpost<String>()
                    .applySchedulers()
                    .map { BaseModel(it) }

    /**
     * This call and updateAntiHarassment take no view, so they use applySchedulers without the
     * loading indicator and leave subscription and status handling to the caller. The same holds
     * for the returned streams of submitRecord and deleteRecord, except that those two do show
     * loading through their view. In submitRecord, register_pic is the only value passed through
     * ParamsNotNull and the only nullable parameter.
     */
    fun fetchAntiHarassment(): Observable<BaseModel> =
            HttpUtil.Builder("/pro/v1/home/anti-harassment")
                    .Obget<String>()
                    .applySchedulers()
                    .map { BaseModel(it) }

    /**
     * 获取【接待/在线客户日志】基础数据
     */
    fun fetchOriginInfo(context: Context, orderNo: String, originType: String) {
        // Takes only a Context, so no loading indicator is shown. The result is never returned; it
        // only decides whether EditJobLogActivity is opened.
        HttpUtil.Builder("/pro/v1/record/origin-info")
                .Params("order_no", orderNo)
                .Params("origin_type", originType)
                .Obget<String>()
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    when (it.status) {
                        true -> {
                            // If origin_info is absent, info stays null and the activity is still
                            // started, with a null extra.
                            val originInfo = JsonUtils.getString2(it.data, "origin_info")
                            val info = if (originInfo != null)
                                JsonUtils.fromJson4(originInfo, OriginInfo::class.java) else null
                            // Anko's startActivity places info under the extra key "origin_info"
                            // for EditJobLogActivity to read.
                            context.startActivity<EditJobLogActivity>("origin_info" to info)
                        }
                        // A false status only toasts the server's message, and no activity is
                        // started.
                        false -> Toast.makeText(context, it.msg, Toast.LENGTH_SHORT).show()
                    }
                }, {
                    it.printStackTrace()
                    // A request error shows the generic HttpUtil error on the given context.
                    HttpUtil.showError(context)
                })
    }

}
