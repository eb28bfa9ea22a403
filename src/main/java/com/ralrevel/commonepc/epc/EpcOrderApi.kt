/*
 * Builds RxJava requests against the EPC endpoints in EpcConfig.apiPaths and, for order details,
 * turns the response into a screen to open. Most builders add parameters to an ApiClient builder,
 * subscribe on the io scheduler and observe on the Android main thread (imported as b and a).
 * getCatalogItems is the exception: it returns the bare post and leaves scheduling to its caller.
 * loadOrderDetailAndTrack chains getOrderDetail, BaseModel wrapping, Gson parsing, a tracking call
 * and encryption of model ids, then hands off to openOrderDetail, which picks the activity by
 * model count. loadCatalogThen wraps getCatalogItems the same way and runs its callback only for a
 * non-empty list.
 */
package com.ralrevel.commonepc.epc

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.privetor.retrofit.ApiClient
import com.ralrevel.commonboot.base.IBaseView
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulers
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.toast
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.c.CipherUtil
import com.ralrevel.commonepc.c.ParamSignUtil
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.EpcBusItem
import com.ralrevel.commonepc.data.EpcOrderDetailInfo
import com.ralrevel.commonepc.plugin.HostPlugin
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread as a
import io.reactivex.schedulers.Schedulers.io as b
import java.lang.reflect.ParameterizedType
import com.peldevia.utillibrary.json.JsonUtils.getString

object EpcOrderApi {

    /**
     * 通过VIN获得车辆查询历史
     */
    fun getCheckHistoryByVin(mView: IBaseView, vin: String) =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.historyUrl())
                    .addParam("business_type", "33")
                    .addParam("check_history", "1")
                    .addParam("vin", vin)
                    .obPost()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 通过modelid获得车辆查询历史
     */
    fun getModelInfo(mView: IBaseView, brandId: String, seriesId: String, modelId: String) =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.historyUrl())
                    .addParam("business_type", "33")
                    .addParam("check_history", "1")
                    .addParam("model_id", modelId)
                    .addParam("series_id", seriesId)
                    .addParam("brand_id", brandId)
                    .obPost()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 获取开单配置
     */
    fun getEpcConfig() =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.configUrl())
                    .addParam("business_type", "33")
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 获取订单列表
     */
    fun getOrdersByPage(page: Int, status: String = "0") =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.ordersUrl())
                    .addParam("business_type", "33")
                    .addParam("page", page.toString())
                    .addParam("page_size", "20")
                    .addParam("status", status)
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 获取订单详情
     */
    fun getOrderDetail(order_id: String) =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.orderDetailUrl())
                    .addParam("business_type", "33")
                    .addParam("order_id", order_id)
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * The Disposable from subscribe is dropped, which this annotation silences, so the request
     * cannot be cancelled from the view.
     */
    @SuppressLint("CheckResult")
    fun loadOrderDetailAndTrack(mView: IBaseView, order_id: String, zhugeValue: String = "") {
        // getOrderDetail already observes on the main thread, so the handlers below can toast and
        // start activities directly.
        EpcOrderApi.getOrderDetail(order_id)
                .map { BaseModel(it) }
                .subscribe({
                    // A false status shows the server's msg and stops; no parsing, tracking or
                    // navigation happens.
                    if (!it.status) {
                        mView.activity()?.toast(it.msg)
                        return@subscribe
                    }
                    // 泛型通配符类型取原始类型，否则去掉通配符后解析
                    val type = object : TypeToken<EpcOrderDetailInfo>() {}.type
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    val detail_info = Gson().fromJson<EpcOrderDetailInfo>(it.data, rawType)
                    detail_info?.let {
                        // A null or empty models list ends the handler silently, so nothing opens
                        // and nothing is tracked.
                        if (it.models.isNullOrEmpty()) return@subscribe
                        // The lock-VIN event fires only for more than one model with a non-empty
                        // source; every other case, including an empty source, logs the
                        // first-level catalog event.
                        if (it.models!!.size > 1 && zhugeValue.isNotEmpty()) {
                            HostPlugin.zhuge("来源", zhugeValue, "进入EPC锁VIN查询选择车型页")
                        } else {
                            HostPlugin.zhuge("来源", zhugeValue, "进入EPC查询一级目录")
                        }
                        // Collects the encrypted ids as a comma-separated string to append to
                        // params_url.
                        var model_ids = ""
                        it.models!!.forEach {
                            // This returns from the whole subscribe handler, not just this item,
                            // so one missing id stops navigation even though tracking above has
                            // already run.
                            if (it.model_id == null || it.model_id!!.isEmpty()) return@subscribe
                            // The parsed object is changed in place, so the parcel handed to the
                            // next screen carries encrypted ids, not the server's ids.
                            it.model_id = CipherUtil.encryptAes(it.model_id!!, CipherUtil.buildAesKey(CipherUtil.keyText))
                            // For example, ids A and B become eA and eB, a non-blank detail_url
                            // gets eA or eB appended, and model_ids grows to "eA,eB,".
                            if (it.detail_url != null && !it.detail_url!!.isBlank()) {
                                it.detail_url = it.detail_url + it.model_id
                            }
                            model_ids += "${it.model_id},"
                        }
                        // Drops the trailing comma, giving "eA,eB" in the example. The string is
                        // never empty here, because models is non-empty and every model either
                        // appends an id or has already ended the handler.
                        model_ids = model_ids.substring(0, model_ids.length - 1)
                        it.params_url = it.params_url + model_ids
                        EpcOrderApi.openOrderDetail(mView, it)
                    }
                }, {
                    ToastUtil.toastError()
                })
    }

    fun openOrderDetail(mView: IBaseView, detail_info: EpcOrderDetailInfo) {
        val bundle = Bundle()
        bundle.putParcelable("EpcOrderDetail", detail_info)
        var intent = Intent(mView.activity(), EpcBusActivity::class.java)
        // A single model goes straight to EpcBusActivity, while several go to
        // EpcSelectModelActivity so the user can choose one.
        if (detail_info.models!!.size > 1) {
            intent = Intent(mView.activity(), EpcSelectModelActivity::class.java)
        }
        intent.putExtras(bundle)
        // If the view has no activity, nothing is started.
        mView.activity()?.startActivity(intent)
    }

    /**
     * 获得车辆的二级目录, 列表不为空时执行回调
     */
    fun loadCatalogThen(mView: IBaseView, order_id: String, model_id: String, cata_id: String, level: String, f: () -> Unit) {
        // getCatalogItems sets no schedulers, so applySchedulers is needed here before the result
        // is handled.
        EpcOrderApi.getCatalogItems(order_id, model_id, cata_id, level)
                .applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        mView.toast(it.msg)
                        return@subscribe
                    }
                    // A missing "list" field falls back to "[]", which parses to an empty list, so
                    // the callback is skipped.
                    var data = getString(it.data, "list") ?: "[]"
                    val type = object : TypeToken<List<EpcBusItem>>() {}.type
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    // The parsed items are only checked for emptiness and then discarded; the
                    // callback receives nothing.
                    Gson().fromJson<List<EpcBusItem>>(data, rawType)
                            .takeIf { (it.isNullOrEmpty().not()) }?.let {
                                f.invoke()
                            }
                }, {
                    // Errors are logged and shown as a generic error toast; the callback is not
                    // invoked.
                    it.printStackTrace()
                    ToastUtil.toastError()
                })
    }

    /**
     * 获得车辆的目录
     */
    fun getCatalogItems(order_id: String, model_id: String, cata_id: String, level: String) =
            HashMap<String, String>()
                    .apply {
                        put("order_id", order_id)
                        put("model_id", model_id)
                        put("cata_id", cata_id)
                        put("level", level)
                    }.let {
                        // The URL comes from baseUrl through the builder's constructor rather than
                        // setUrl, and all four parameters go through ParamSignUtil.signParams
                        // before being added.
                        ApiClient.HttpUtilBuilder(EpcConfig.apiPaths.baseUrl())
                                .addParams(ParamSignUtil.signParams(it))
                                .obPost()
                    }


    /**
     * 通过OrderIDs获得详情
     */
    fun getOrdersByIds(order_id: String) =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.ordersByIdsUrl())
                    .addParam("business_type", "33")
                    .addParam("order_ids", order_id)
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 查询EpcBase系列
     */
    fun getEpcBaseInfo() =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.baseInfoUrl())
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())

    /**
     * 查询车系
     */
    fun getSeriesByBrand(brandId: String) =
            HashMap<String, String>()
                    .apply {
                        put("brand_id", brandId)
                    }.let {
                        ApiClient.HttpUtilBuilder()
                                .setUrl(EpcConfig.apiPaths.seriesUrl())
                                .addParams(ParamSignUtil.signParams(it))
                                .obGet()
                                .subscribeOn(b())
                                .unsubscribeOn(b())
                                .observeOn(a())
                    }

    /**
     * 查询车型
     */
    fun getModelsBySeries(seriesId: String) =
            HashMap<String, String>()
                    .apply {
                        put("series_id", seriesId)
                    }.let {
                        ApiClient.HttpUtilBuilder()
                                .setUrl(EpcConfig.apiPaths.modelsUrl())
                                .addParams(ParamSignUtil.signParams(it))
                                .obGet()
                                .subscribeOn(b())
                                .unsubscribeOn(b())
                                .observeOn(a())
                    }

    /**
     * 图库
     */
    fun getEpcCategories() =
            ApiClient.HttpUtilBuilder()
                    .setUrl(EpcConfig.apiPaths.categoriesUrl())
                    .obGet()
                    .subscribeOn(b())
                    .unsubscribeOn(b())
                    .observeOn(a())
}
