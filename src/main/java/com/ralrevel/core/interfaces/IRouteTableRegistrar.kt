package com.ralrevel.core.interfaces

import androidx.annotation.Keep
import com.ralrevel.core.RoutePath

/**
 * 路由表注册接口
 */
@Keep
interface IRouteTableRegistrar {

    /**
     * 路由表记录
     */
    fun getRouterTable(): Map<String, RoutePath>?
}
