/*
 * Turns deep-link URIs into Router matches and Intents. match parses the link, copies its query
 * pairs into the request's string extras and reports whether the link's name equals the candidate
 * route. Web links and local HTML pages all go to the SimpleWebView route, with the page address
 * in the url extra. generate then builds the Intent for the matched class, except when login is
 * needed or for the bare shopAuth link.
 */
package com.ralrevel.kotlin.modules.application

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.ralrevel.kotlin.modules.auth.AuthRepository
import com.ralrevel.price.util.Util
import com.chenenyu.router.RouteRequest
import com.chenenyu.router.Router
import com.chenenyu.router.matcher.AbsExplicitMatcher
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.DeepLinkParser
import com.peldevia.utillibrary.LoginUtils
import rx.functions.Action1

class CustomUriMatcher(matchType: Int) : AbsExplicitMatcher(matchType) {

    override fun match(context: Context, uri: Uri?, route: String?, routeRequest: RouteRequest?): Boolean {
        // A null uri becomes the text null here and is rejected like any link without the prefix.
        if (!uri.toString().startsWith("che300")) {
            return false
        }
        val link = DeepLinkParser.parse(uri.toString())
        if (link.type != DeepLinkParser.LinkType.NET_WEB) {
            val urlPath = link.path
            if (urlPath.contains("?")) {
                // For a native link with a query, the part before '?' is the route name; for
                // example, coupon?a=1&b=2 gives the name coupon and the extras a=1 and b=2.
                val array = link.path.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                // Reuses extras already on the request so values the caller set survive; link
                // pairs overwrite equal keys.
                val bundle = routeRequest?.extras ?: Bundle()
                // local pages are opened in the web view with the path as its url
                if (link.type == DeepLinkParser.LinkType.LOCAL_HTML) {
                    bundle.putString("url", array[0])
                    array[0] = "SimpleWebView"
                }
                if (array.size >= 2) {
                    val params = array[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in params.indices) {
                        // Only pairs that split into exactly two parts are kept: a=1 is stored,
                        // while a=, a=1=2 and the empty piece from && are dropped.
                        val param = params[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (param.size == 2) {
                            bundle.putString(param[0], param[1])
                        }
                    }
                    if (routeRequest != null) {
                        routeRequest.extras = bundle
                    }
                }
                // Matches only when the name equals the route exactly; for a local page that name
                // is the SimpleWebView set above.
                return !isEmpty(route) && array[0] == route
            } else {
                return !isEmpty(route) && urlPath == route
            }
        } else {
            val bundle = routeRequest?.extras ?: Bundle()
            var urlPath = link.path
            // Placeholders are filled only in the url extra. The stored username replaces
            // need_user_phone, and if HttpUtil.checkNULL rejects it the placeholder text stays.
            if (urlPath.contains("\${need_user_phone}")) {
                val sp = context.getSharedPreferences("share", Context.MODE_PRIVATE)
                val phone = sp.getString("username", "")
                if (!HttpUtil.checkNULL(phone)) {
                    urlPath = urlPath.replace("\${need_user_phone}", phone!!)
                }
            }
            if (urlPath.contains("\${need_user_device_id}")) {
                val deviceId = Util.collectDeviceInfo(2, context)
                if (!HttpUtil.checkNULL(deviceId)) {
                    urlPath = urlPath.replace("\${need_user_device_id}", deviceId)
                }
            }
            bundle.putString("url", urlPath)
            // Query pairs are read from the unchanged link.path, so an extra whose value was a
            // placeholder keeps the raw placeholder text, while url holds the filled value.
            if (link.path.contains("?")) {
                val array = link.path.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (array.size >= 2) {
                    val params = array[1].split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (i in params.indices) {
                        val param = params[i].split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (param.size == 2) {
                            bundle.putString(param[0], param[1])
                        }
                    }
                }
            }
            if (routeRequest != null) {
                routeRequest.extras = bundle
            }
            // Every web link resolves to the web view route, whatever its path.
            return !isEmpty(route) && "SimpleWebView" == route
        }
    }

    override fun generate(context: Context, uri: Uri?, target: Class<*>?): Any? {
        if (target != null) {
            // This is a plain substring test, so need_login=true anywhere in the URI counts. When
            // the user is logged out, no Intent is returned, and the callback replays the link.
            if (uri.toString().contains("need_login=true")) {
                if (!LoginUtils.isLoggedIn(context)) {
                    LoginUtils.requireLogin(context, LoginRedirectCallback(uri, context))
                    return null
                }
            }
            // The comparison is exact, so only the shopAuth URI with nothing appended is caught.
            // Its Intent comes later from the cert-info request, so this returns null.
            if ("che300://open/native/shopAuth" == uri.toString()) {
                AuthRepository.fetchCertInfo(context.applicationContext)
                        .subscribe(StartActivityAction(context), ShowErrorAction(context))
                return null
            }
            return Intent(context, target)
        }
        return null
    }

    class LoginRedirectCallback(private val uri: Uri?, private val context: Context) : LoginUtils.Callback {
        override fun callBack() {
            if ("che300://open/native/shopAuth" == uri.toString()) {
                AuthRepository.fetchCertInfo(context.applicationContext)
                        .subscribe({ ob -> context.startActivity(ob as Intent) },
                                { e ->
                                    e.printStackTrace()
                                    HttpUtil.showError(context.applicationContext)
                                })
            } else {
                // Removing need_login=true keeps generate from asking for login again; for
                // example, a?need_login=true&x=1 becomes a?&x=1, and match drops the empty piece
                // before &.
                Router.build(uri.toString().replace("need_login=true", "")).go(context)
            }
        }
    }

    /**
     * Casts each emitted item to Intent, so the fetchCertInfo stream must emit Intents for this
     * action to work.
     */
    internal class StartActivityAction<T>(private val mContext: Context) : Action1<T> {
        override fun call(ob: T) {
            mContext.startActivity(ob as Intent)
        }
    }

    /**
     * Receives the subscription's error, prints it and shows the error through HttpUtil using the
     * application context.
     */
    internal class ShowErrorAction<T>(private val mContext: Context) : Action1<T> {
        override fun call(throwable: T) {
            (throwable as Throwable).printStackTrace()
            HttpUtil.showError(mContext.applicationContext)
        }
    }

}
