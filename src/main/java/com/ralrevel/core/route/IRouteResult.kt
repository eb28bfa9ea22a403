/*
 * Callback that receives a route's returned Bundle, which may be null.
 */
package com.ralrevel.core.route

import android.os.Bundle

interface IRouteResult {

    fun result(bundle: Bundle?)
}
