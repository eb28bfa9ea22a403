/*
 * Contract for the component that navigates to a route URL; the three overloads start from an
 * Activity, Context or Fragment, each with optional request data.
 */
package com.ralrevel.core.interfaces

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import com.ralrevel.core.bridge.IComponentBridge
import com.ralrevel.core.route.RouteRequest

@Keep
interface IRouteBridge : IComponentBridge {

    fun jump(activity: Activity, url: String, request: RouteRequest?)

    fun jump(context: Context, url: String, request: RouteRequest?)

    fun jump(fragment: Fragment, url: String, request: RouteRequest?)
}
