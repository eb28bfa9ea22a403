/*
 * Gives Router every entry of the shared routeMap when registerRoutes hands this table over.
 */
package com.ralrevel.kotlin.modules.application

import com.chenenyu.router.template.RouteTable

/**
 * 路由表
 */
object AppRouteTableFallback : RouteTable {
    override fun handle(routes: MutableMap<String, Class<*>>) {
        routes.putAll(AppRouteConfig.routeMap)
    }
}
