/*
 * A startup task that registers the app's routes with AppRouteConfig and then sets
 * HomeFlagInitializer's default flags, both against the application instance.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.kotlin.help.HomeFlagInitializer
import com.ralrevel.kotlin.modules.application.AppRouteConfig
import com.ralrevel.kotlin.modules.application.DingjiaApplication

class ServiceStartupTask : InitTask {

    override fun execute() {
        val application = DingjiaApplication.instance
        AppRouteConfig.registerRoutes(application)
        HomeFlagInitializer.initDefaultFlags(application)
    }
}
