/*
 * Reads facts about the running app from the system: package name, label, version, a distribution
 * channel and the current process name. The package getters each ask PackageManager for the
 * PackageInfo of context.packageName. They print and swallow any exception, returning an empty
 * string or 0. The channel comes from a reader class loaded by name and called through reflection,
 * with "unknown" when that fails, and isForTest compares it with "fortest". getProcessName tries
 * up to three sources in turn, and isMainProcess calls the process main when its name equals the
 * package name.
 */
package com.ralrevel.basic_utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

object AppInfo {

    /**
     * 获取包名
     *
     * @param context 上下文
     * @return 当前应用的包名
     */
    @JvmStatic
    fun getPackageName(context: Context): String {
        try {
            context.packageManager.let { packageManager ->
                packageManager.getPackageInfo(context.packageName, 0).let {
                    // Returns from inside the nested let, so the fallback below is reached only
                    // when getPackageInfo throws.
                    return it.packageName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取应用名称
     *
     * @param context 上下文
     * @return 当前应用的名称
     */
    @JvmStatic
    fun getAppLabel(context: Context): String {
        try {
            context.packageManager.let { packageManager ->
                packageManager.getPackageInfo(context.packageName, 0).let { packageInfo ->
                    packageInfo.applicationInfo.let {
                        // Resolves the label through its string resource id; if that lookup
                        // throws, the catch below yields an empty string.
                        return context.resources.getString(it.labelRes)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取版本名称
     *
     * @param context 上下文
     * @return 当前应用的版本名称
     */
    @JvmStatic
    fun getVersionName(context: Context): String {
        try {
            context.packageManager.let { packageManager ->
                packageManager.getPackageInfo(context.packageName, 0).let {
                    return it.versionName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取版本号
     *
     * @param context 上下文
     * @return 当前应用的版本号
     */
    @JvmStatic
    fun getVersionCode(context: Context): Long {
        try {
            context.packageManager.let { packageManager ->
                packageManager.getPackageInfo(context.packageName, 0).let {
                    // longVersionCode joins versionCode and versionCodeMajor into one 64-bit
                    // value.
                    return it.longVersionCode
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0L
    }

    /**
     * 判断是不是测试环境
     */
    @JvmStatic
    fun isForTest(context: Context): Boolean {
        // Only the exact channel "fortest" counts, so the "unknown" from a failed lookup gives
        // false.
        return getChannel(context) == "fortest"
    }

    /**
     * 获取渠道号
     *
     * @param context 上下文
     * @return 当前应用的渠道号
     */
    @JvmStatic
    fun getChannel(context: Context): String {
        try {
            // The reader class is looked up by name at run time, so this object compiles without
            // it; a missing class throws ClassNotFoundException, which the catch turns into
            // "unknown".
            context.classLoader.loadClass("com.meituan.android.walle.WalleChannelReader")
                ?.getDeclaredMethod("getChannel", Context::class.java)
                ?.let {
                    it.isAccessible = true
                    // The method is static, so null is passed as the receiver; a null result
                    // becomes "unknown".
                    return (it.invoke(null, context) ?: "unknown") as String
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return "unknown"
    }

    /**
     * 判断当前进程是否为主进程
     *
     * @param context 上下文
     * @return 当前进程名与包名相同时为 true
     */
    @JvmStatic
    fun isMainProcess(context: Context): Boolean {
        val packageName = context.packageName
        val processName = getProcessName(context)
        return processName == packageName
    }

    /**
     * 获取当前进程名
     *
     * @param context 上下文
     * @return 当前进程名
     */
    @JvmStatic
    fun getProcessName(context: Context): String? {
        // Starts empty so the checks below fall through when the API 28 call is not available.
        var processName: String? = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName()
        }
        // Each later source is tried only when the earlier ones left the name null or empty; if
        // all three fail the result can still be null.
        if (processName.isNullOrEmpty()) {
            processName = getCurrentProcessName()
        }
        if (processName.isNullOrEmpty()) {
            processName = findProcessNameByPid(context)
        }
        return processName
    }

    private fun getCurrentProcessName(): String? {
        return kotlin.runCatching {
            @SuppressLint("PrivateApi")
            val activityThread = Class.forName("android.app.ActivityThread", false, Application::class.java.classLoader)
            val method = activityThread.getDeclaredMethod("currentProcessName")
            method.isAccessible = true
            val invoke = method.invoke(null)
            // A result that is not a String counts as unknown.
            if (invoke is String) invoke else null
        }.getOrNull()
    }

    private fun findProcessNameByPid(context: Context): String? {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The entry whose pid equals this process's pid gives the name; null when no entry matches
        // or the list is null.
        val pid: Int = Process.myPid()
        if (activityManager != null) {
            val processes = activityManager.runningAppProcesses
            if (processes != null) {
                for (process in processes) {
                    if (process.pid == pid) {
                        return process.processName
                    }
                }
            }
        }
        return null
    }
}
