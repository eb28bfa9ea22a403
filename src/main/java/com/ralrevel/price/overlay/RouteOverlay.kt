package com.ralrevel.price.overlay

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.search.core.RouteLine

/** Shows a searched route on the map as its start and end markers; a click on one of them is the overlay's own. */
abstract class RouteOverlay(private val map: BaiduMap) : BaiduMap.OnMarkerClickListener {
    private var route: RouteLine? = null
    private val shown = ArrayList<Overlay>()

    fun setData(route: RouteLine) {
        this.route = route
    }

    open fun getStartMarker(): BitmapDescriptor? = null

    open fun getTerminalMarker(): BitmapDescriptor? = null

    fun addToMap() {
        removeFromMap()
        val line = route ?: return
        shown += map.addOverlay(MarkerOptions().position(line.starting).icon(getStartMarker()))
        shown += map.addOverlay(MarkerOptions().position(line.terminal).icon(getTerminalMarker()))
    }

    fun removeFromMap() {
        map.overlays.removeAll(shown)
        shown.clear()
    }

    override fun onMarkerClick(marker: Marker): Boolean = shown.contains(marker)
}

open class DrivingRouteOverlay(map: BaiduMap) : RouteOverlay(map)

open class TransitRouteOverlay(map: BaiduMap) : RouteOverlay(map)

open class WalkingRouteOverlay(map: BaiduMap) : RouteOverlay(map)
