/*
 * Answers build, process and device questions. The answers come from a fixed value, the app's
 * ApplicationInfo flags, the running-process list, and Build.BRAND or Build.MANUFACTURER. Brand
 * checks ignore case and feed the push-channel helpers at the end. The debug and test helpers all
 * return isTestBuild().
 */
package com.ralrevel.kotlin.util2

import android.content.Context
import android.os.Build
import android.os.Process

import com.privetor.core.log.CoreLog
import com.ralrevel.price.util.Util

import android.app.ActivityManager
import android.content.pm.ApplicationInfo

object DebugUtil {

    /**
     * 是否是非官方打包出来的版本
     */
    fun isTestBuild(): Boolean {
        // This returns false, so isDebugMode, isTestMode and isDebug are false, and
        // isInternalChannel depends only on the channel id.
        return false
    }

    fun isInternalChannel(context: Context): Boolean {
        val channelId = Util.getChannelId(context)
        return isTestBuild() || "fortest" == channelId
    }

    fun isXiaomi(): Boolean {
        return "xiaomi".equals(Build.BRAND, true)
                || "xiaomi".equals(Build.MANUFACTURER, true)
    }

    fun isHuawei(): Boolean {
        return "huawei".equals(Build.BRAND, true)
                || "huawei".equals(Build.MANUFACTURER, true)
    }

    fun isMeizu(): Boolean {
        // This is also true when BRAND equals one further fixed string.
        return "meizu".equals(Build.BRAND, true)
                || "meizu".equals(Build.MANUFACTURER, true)
                || "22c4185e".equals(Build.BRAND, true)
    }

    fun isOppo(): Boolean {
        return "oppo".equals(Build.BRAND, true)
                || "oppo".equals(Build.MANUFACTURER, true)
    }

    fun isVivo(): Boolean {
        return "vivo".equals(Build.BRAND, true)
                || "vivo".equals(Build.MANUFACTURER, true)
    }

    /**
     * Finds this pid in runningAppProcesses and compares its process name with the package name.
     * If that list is null, it checks running services with the same pid whose component belongs
     * to the package instead. A null list or no match returns false.
     */
    fun isMainProcess(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val mainProcessName = context.packageName
        val myPid = Process.myPid()
        val infos = am.runningAppProcesses
        if (infos == null) {
            CoreLog.log("isMainProcess get getRunningAppProcesses null")
            val serviceInfos = am.getRunningServices(Int.MAX_VALUE) ?: run {
                CoreLog.log("isMainProcess get getRunningServices null")
                return false
            }
            for (info in serviceInfos) {
                if (info.pid == myPid && mainProcessName == info.service.packageName) {
                    return true
                }
            }
            return false
        }

        for (info in infos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }

        return false
    }

    fun isDebugMode(): Boolean = isTestBuild()

    fun isTestMode(): Boolean = isTestBuild()

    fun isDebug(): Boolean = isTestBuild()

    /**
     * Reads the FLAG_DEBUGGABLE bit of the installed app, independent of isTestBuild.
     */
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    // How a vendor push hands its extras to the click activity, by phone brand.
    fun isIntentExtChannel(): Boolean = isHuawei()

    fun isXiaomiChannel(): Boolean = isXiaomi()

    fun isBundleExtChannel(): Boolean = isMeizu()

    /**
     * Oppo and Vivo share one channel type, while Xiaomi and Meizu each map to their own.
     */
    fun isBundleKeysChannel(): Boolean = isOppo() || isVivo()
}
