// Stand-in for chenenyu Router 1.6.5 (com.chenenyu.router.RouteRequest): what one navigation carries.
package com.chenenyu.router

import android.net.Uri
import android.os.Bundle

class RouteRequest(val uri: Uri) {
    var extras: Bundle? = null
    var flags: Int = 0
    var requestCode: Int = -1
}
