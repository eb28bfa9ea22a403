/*
 * Builds the fault-code network requests. Each method starts a new HttpUtilBuilder with a URL
 * taken from EpcConfig.apiPaths, adds its parameters, and returns the response as an
 * Observable<String>. Every chain runs the work on the RxJava io scheduler, disposes on io and
 * delivers results on the Android main thread, so subscribers can update views directly. Parsing
 * the returned string is left to the caller, as FaultCodeListActivity does with BaseModel.
 */
package com.ralrevel.commonepc.fault_code

import android.annotation.SuppressLint
import com.privetor.retrofit.HttpUtilBuilder
import com.ralrevel.commonepc.base.EpcConfig
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 故障码相关网络请求统一管理
 */
object FaultCodeApi {

    /**
     * Posts only the fixed business_type value and adds nothing from the caller.
     */
    @SuppressLint("CheckResult")
    fun fetchFaultCodeSummary(): Observable<String> {
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeSummaryUrl())
            .param("business_type", "34")
            .post()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 按OBD码查询故障码
     * @param obdCode 车辆OBD码
     */
    @SuppressLint("CheckResult")
    fun queryByObdCode(obdCode: String): Observable<String> {
        // This is the only request in this object sent with get() rather than post(), carrying
        // business_type plus the given OBD code.
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeQueryUrl())
            .param("business_type", "34")
            .param("obd_code", obdCode)
            .get()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 获取故障码查询列表（分页）
     * @param pageNo 页码
     * @param status 状态
     */
    @SuppressLint("CheckResult")
    fun fetchFaultCodeList(pageNo: String, status: String = "0"): Observable<String> {
        // page_size is fixed at 20, so callers only advance pageNo. status defaults to "0" when
        // omitted, which is how FaultCodeListActivity calls it.
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeListUrl())
            .param("business_type", "34")
            .param("page", pageNo)
            .param("page_size", "20")
            .param("status", status)
            .post()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    @SuppressLint("CheckResult")
    fun fetchFaultCodeConfig(): Observable<String> {
        // This is the one request here with no parameters at all, not even business_type.
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeConfigUrl())
            .post()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 删除单条故障码查询记录
     * @param orderId 订单ID
     */
    @SuppressLint("CheckResult")
    fun deleteFaultCode(orderId: String): Observable<String> {
        // Sends order_id alone, without the business_type that the batch variant below adds.
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeDeleteUrl())
            .param("order_id", orderId)
            .post()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 批量删除故障码查询记录
     * @param orderId 订单ID
     */
    @SuppressLint("CheckResult")
    fun batchDeleteFaultCodes(orderId: String): Observable<String> {
        // The string goes out unchanged as order_ids. FaultCodeListActivity passes a single
        // record's order_id, and an empty id is not checked here.
        return HttpUtilBuilder().url(EpcConfig.apiPaths.faultCodeBatchDeleteUrl())
            .param("business_type", "34")
            .param("order_ids", orderId)
            .post()
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
