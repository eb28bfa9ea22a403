// Stand-in for chenenyu Router 1.6.5 (com.chenenyu.router.matcher.AbsExplicitMatcher): a custom uri-to-route matcher.
package com.chenenyu.router.matcher

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.chenenyu.router.RouteRequest

abstract class AbsExplicitMatcher(val priority: Int) {
    abstract fun match(context: Context, uri: Uri?, route: String?, routeRequest: RouteRequest?): Boolean

    /** Returns the Intent to start, or null when the matcher took care of the request itself. */
    open fun generate(context: Context, uri: Uri?, target: Class<*>?): Any? =
        if (target == null) null else Intent(context, target)

    protected fun isEmpty(str: String?): Boolean = str == null || str.isEmpty()
}
