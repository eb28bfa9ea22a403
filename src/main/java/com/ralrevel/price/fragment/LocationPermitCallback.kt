/*
 * Permission callback that starts the given LocationUtil once permit is called.
 */
package com.ralrevel.price.fragment

import com.ralrevel.price.util.LocationUtil
import com.branerio.permission.PermitCallback

internal class LocationPermitCallback(private val util: LocationUtil) : PermitCallback {
    override fun permit() {
        util.start()
    }
}
