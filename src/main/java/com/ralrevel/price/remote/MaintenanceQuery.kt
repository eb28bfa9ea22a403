package com.ralrevel.price.remote

import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ResultCallBack

/** Starts the maintenance-record query of a paid order on the server. */
object MaintenanceQuery {
    fun startQuery(orderId: String?, callBack: ResultCallBack) {
        HttpUtil.post("/api/inception/maintenance_query/maintenance_query_authorized/query",
            mapOf("order_id" to (orderId ?: "")), callBack)
    }
}
