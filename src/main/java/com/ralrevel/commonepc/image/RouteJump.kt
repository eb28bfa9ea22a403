package com.ralrevel.commonepc.image

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.core.Che300Component
import com.ralrevel.core.route.RouteRequest

/**
 * 路由跳转（Activity 入参）。
 * Route jump helper for Activity.
 */
fun routeFromActivity(
    activity: Activity?,
    url: String,
    request: RouteRequest? = null
) {
    // Returns early, without jumping, when isNull holds for the activity.
    if (activity.isNull()) return
    // A null routeBridge also skips the jump, without error.
    Che300Component.routeBridge?.jump(activity!!, url, request)
}

/**
 * 路由跳转（Fragment 入参）。
 * Route jump helper for Fragment.
 */
fun routeFromFragment(
    fragment: Fragment?,
    url: String,
    request: RouteRequest? = null
) {
    // The same early return applies to the fragment.
    if (fragment.isNull()) return
    Che300Component.routeBridge?.jump(fragment!!, url, request)
}

/**
 * 路由跳转（Context 入参）。
 * Route jump helper for Context.
 */
fun routeFromContext(
    context: Context?,
    url: String,
    request: RouteRequest? = null
) {
    // The same early return applies to the context.
    if (context.isNull()) return
    Che300Component.routeBridge?.jump(context!!, url, request)
}
