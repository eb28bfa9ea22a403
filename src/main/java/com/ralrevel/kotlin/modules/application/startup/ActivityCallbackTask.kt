/*
 * Registers two activity lifecycle callbacks on the application instance. The tracker is
 * registered first, so the platform notifies it before the listener for each lifecycle event.
 */
package com.ralrevel.kotlin.modules.application.startup

import com.ralrevel.commonboot.help.ActivityLifecycleListener
import com.ralrevel.kotlin.modules.application.ActivityLifecycleTracker
import com.ralrevel.kotlin.modules.application.DingjiaApplication

class ActivityCallbackTask : InitTask {
    override fun execute() {
        val app = DingjiaApplication.getInstance()
        app.registerActivityLifecycleCallbacks(ActivityLifecycleTracker.instance)
        app.registerActivityLifecycleCallbacks(ActivityLifecycleListener.getInstance())
    }
}
