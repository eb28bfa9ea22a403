/*
 * Gives Router every entry of the shared routeMap when addRoutes hands this table over.
 */
package com.ralrevel.kotlin.modules.application

import com.chenenyu.router.template.RouteTable

/**
 * 路由表
 */
object AppRouteTable : RouteTable {
    override fun handle(routes: MutableMap<String, Class<*>>) {
        routes.putAll(AppRouteConfig.routeMap)
    }
}
