/*
 * Turns a tapped MessageInfo into navigation. handleMessage decides from processType whether a
 * login check must pass first. routeMessage then logs the matching tracking configs and picks a
 * route. OPEN types use a router looked up by processTag, and URL types build a router URL from
 * processUrl, rewriting web links and numeric last segments.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.modules.message.MessageRepository
import com.ralrevel.price.data.MessageInfo
import com.ralrevel.price.remote.AuthNavigator
import com.ralrevel.price.util.PushPageConfig
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2

/**
 * 消息跳转路由。
 */
object MessageRouter {

    /**
     * 点击一条消息后的跳转。processType 含 OPEN_L / URL_L 时先校验登录再跳转。
     */
    fun handleMessage(info: MessageInfo, context: Context) {
        val processType = info.processType
        // This is substring matching, so any type that contains OPEN_L or URL_L needs a login
        // check.
        val needsLogin = processType.contains("OPEN_L") || processType.contains("URL_L")
        if (needsLogin) {
            // Routing happens only inside the callback, so nothing opens unless the login check
            // calls back.
            LoginUtils.checkLoginOnly(context, object : LoginUtils.Callback {
                override fun callBack() {
                    routeMessage(info, context)
                }
            })
        } else {
            routeMessage(info, context)
        }
    }

    /** 登录校验通过或无需登录时的实际路由。 */
    private fun routeMessage(info: MessageInfo, context: Context) {
        // Every stored config whose type equals processKey feeds one EventTracker with its key,
        // value and name before any routing.
        MessageRepository.loadConfigs(context)
            .filter { it.type == info.processKey }
            .forEach { config ->
                EventTracker(context)
                    .setParam(config.key, config.value)
                    .setLabel(config.name)
            }
        val processUrl = info.processUrl
        val processType = info.processType
        // OPEN is checked first, so a type containing both OPEN and URL takes the OPEN branch. A
        // type with neither gets tracking only.
        when {
            processType.contains("OPEN") -> {
                if (PushPageConfig.isRouterContains(info.processTag)) {
                    Router.build(PushPageConfig.getRouter(info.processTag)).go(context)
                } else {
                    // Tags with no registered router fall back to the login navigator.
                    AuthNavigator.navigateAfterLogin(context, false)
                }
            }
            processType.contains("URL") -> {
                if (Util.isEmpty(processUrl)) {
                    ToastUtil2.showToast(context, "您的链接不正确！")
                    return
                }
                var url = processUrl
                if (url.startsWith("http")) {
                    url = "che300://open/webv/${info.processUrl}"
                    info.processUrl = url
                    info.url = url
                }
                // The last non-empty slash segment decides whether the URL carries a car id.
                val parts = url.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val endString = parts[parts.size - 1]
                if (endString.matches("^[0-9]*$".toRegex())) {
                    val length = endString.length
                    val s = url.substring(0, url.length - length - 1)
                    var finalUrl = s + "?carid=" + endString + "&isOwner=" + true
                    if (url.startsWith("che300://open/native/car_detail/")) {
                        finalUrl += "&isCheck=1"
                    }
                    Router.build(finalUrl).go(context)
                } else {
                    Router.build(url).go(context)
                }
            }
        }
    }
}
