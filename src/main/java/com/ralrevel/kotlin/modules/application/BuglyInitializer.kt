/*
 * Starts Bugly crash reporting with one app id for debug builds and another for release builds. It
 * then attaches the device info and the stored common_id to crash reports as user data. It reads
 * DingjiaApplication.application, so it can only be called after that application's onCreate has
 * assigned it.
 */
package com.ralrevel.kotlin.modules.application

import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.price.util.Util
import com.tencent.bugly.Bugly
import com.tencent.bugly.crashreport.CrashReport

object BuglyInitializer {

    fun initBugly(isDebug: Boolean) {
        if (isDebug) {
            Bugly.init(DingjiaApplication.application, "YOUR_BUGLY_DEBUG_APP_ID", false)
        } else {
            Bugly.init(DingjiaApplication.application, AppConfig.BuglyConfig.APP_ID , false)
        }
        CrashReport.putUserData(DingjiaApplication.application, "userDeviceId", Util.collectDeviceInfo(2, DingjiaApplication.application))
        CrashReport.putUserData(DingjiaApplication.application, "userCommonId", DingjiaApplication.application.getSharedString("common_id"))
    }


}
