package com.ralrevel.core.route

import android.os.Bundle

/**
 * 路由请求实体类
 */
class RouteRequest(
        /**
         * 请求标记
         */
        val requestCode: Int,
        /**
         * The arguments supplied to this Bundle.
         */
        val bundle: Bundle,

        /**
         * 请求结果通知接口，
         */
        val result: IRouteResult? = null
)
