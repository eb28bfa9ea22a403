/*
 * Maps the running app's package name to one of four variants, with UNKNOWN for any other package.
 * The appType property recomputes this on each read and is exposed to Java as currentAppType().
 */
package com.ralrevel.core.app

import androidx.annotation.Keep
import com.ralrevel.core.ContextGetter

@Keep
enum class AppType(val type: String) {
    C2C("个人版"), PRO("专业版"), YOUR_CAR("友车"), UNKNOWN("未知")
}

fun getAppType(): AppType {
    with(ContextGetter.getContext().packageName) {
        return if (this == "com.privetor.activity") {
            AppType.C2C
        } else if (this == "com.privetor.yourcar") {
            AppType.YOUR_CAR
        } else if (this == "com.ralrevel.price") {
            AppType.PRO
        } else {
            AppType.UNKNOWN
        }
    }
}

@get:JvmName("currentAppType")
val appType: AppType get() = getAppType()
