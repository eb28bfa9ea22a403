/*
 * Shows a Baidu map with routes between a start point and a credit address, both passed in the
 * intent, and offers to hand navigation off to an installed external map app. initViews centres
 * the map on both points and asks for location permission, which starts locating the user. It then
 * fires driving, transit and walking searches at once. A single result listener fills each tab's
 * duration label, but draws a route only when its type matches the shared `mode` field. Tab clicks
 * change `mode` and search again, while the info-window button lists the installed map apps and
 * builds a deep-link URI for each.
 */
package com.ralrevel.kotlin.modules.credit

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.InfoWindow
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRoutePlanOption
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.baidu.mapapi.utils.CoordinateConverter
import com.baidu.mapapi.utils.DistanceUtil
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.overlay.DrivingRouteOverlay
import com.ralrevel.price.overlay.TransitRouteOverlay
import com.ralrevel.price.overlay.WalkingRouteOverlay
import com.ralrevel.price.data.CreditAddress
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.permission.RefuseCallback
import com.peldevia.utillibrary.NetworkUtil
import kotlinx.android.synthetic.main.activity_credit_navigation.*

class CreditNavigationActivity : MVPActivity() {
    // Intent keys: EXTRA_LOCATION holds the start LatLng, EXTRA_ADDRESS the destination
    // CreditAddress, EXTRA_CITY the city used for transit searches, and EXTRA_TITLE an optional
    // screen title.
    companion object {
        const val EXTRA_LOCATION = "location"
        const val EXTRA_CITY = "city"
        const val EXTRA_ADDRESS = "address"
        const val EXTRA_TITLE = "title"
    }

    // Assigned from map_view in initViews; the lazy overlays read it when first accessed, so they
    // must not be touched before that assignment.
    lateinit var map: BaiduMap
    lateinit var search: RoutePlanSearch
    // Selected travel mode: 0 driving, 1 transit, 2 walking. It decides which search result is
    // drawn, which tab is checked and which mode is put in the external navigation links.
    var mode = 0
    // Set by the location listener only for a fix whose city passes the Util.checkNULL test.
    var currentLocation: BDLocation? = null
    // Kept so onDestroy can stop it; it stays null if the permission callback never started
    // locating.
    private var locationClient: LocationClient? = null

    // Each route overlay is created on first use and replaces the default start and end icons with
    // the same two drawables, so all three modes look alike on the map.
    val drivingOverlay: DrivingRouteOverlay by lazy {
        object : DrivingRouteOverlay(map) {
            override fun getStartMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_baidu_location)
            }

            override fun getTerminalMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)
            }
        }
    }

    val transitOverlay: TransitRouteOverlay by lazy {
        object : TransitRouteOverlay(map) {
            override fun getStartMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_baidu_location)
            }

            override fun getTerminalMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)
            }
        }
    }

    val walkingOverlay: WalkingRouteOverlay by lazy {
        object : WalkingRouteOverlay(map) {
            override fun getStartMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_baidu_location)
            }

            override fun getTerminalMarker(): BitmapDescriptor {
                return BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)
            }
        }
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra(EXTRA_TITLE)
        // Falls back to a built-in default title when the extra is missing.
        setTitleText(title ?: "征信地图")
        map = map_view.map
        // The permission result arrives through callbacks: granting starts locating and refusing
        // closes the screen. The route setup below runs immediately and does not wait for either.
        PermissionRequest.with(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).request(PermitCallback {
            startLocating()
        }, RefuseCallback {
            finish()
        })
        // The start point is required: the `!!` uses below throw if this extra is absent.
        val station: LatLng? = intent.getParcelableExtra(EXTRA_LOCATION)
        val address: CreditAddress = intent.getParcelableExtra(EXTRA_ADDRESS)
        val startNode = PlanNode.withLocation(station)
        val endNode = PlanNode.withLocation(LatLng(address.lat, address.lng))
        val builder = LatLngBounds.Builder()
        builder.include(station)
        builder.include(LatLng(address.lat, address.lng))
        // Fits both points into view first; the centre-and-zoom update that follows replaces this
        // status.
        map.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()))
        // The straight-line distance in metres picks the zoom, e.g. 750 m falls in the 500–1000
        // band, giving 14 + 2 = 16.
        val zoom = zoomForDistance(DistanceUtil.getDistance(station!!, LatLng(address.lat, address.lng)).toInt())
        // The view centre is the simple average of both coordinates, e.g. latitudes 30.0 and 30.2
        // give 30.1.
        val lat = station!!.latitude + address.lat
        val lng = station!!.longitude + address.lng
        val update = MapStatusUpdateFactory.newLatLngZoom(LatLng(lat / 2, lng / 2), zoom)
        map.setMapStatus(update)
        search = RoutePlanSearch.newInstance()
        // One listener serves every search. A successful result always updates its tab's duration
        // label, but it clears the other overlays and draws its own route only when `mode`
        // matches. The three initial searches therefore label all tabs but draw only the driving
        // route, since `mode` starts at 0.
        search.setOnGetRoutePlanResultListener(object : OnGetRoutePlanResultListener {
            override fun onGetWalkingRouteResult(walkingRouteResult: WalkingRouteResult?) {
                // A failed walking search is silent unless walking is the selected mode; in that
                // case all overlays are cleared and a toast is shown.
                if (walkingRouteResult == null || walkingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    if (mode != 2) return
                    drivingOverlay.removeFromMap()
                    transitOverlay.removeFromMap()
                    walkingOverlay.removeFromMap()
                    showToast("抱歉，未找到步行路线")
                } else {
                    if (walkingRouteResult.error === SearchResult.ERRORNO.NO_ERROR) {
                        // Only the first route line is used for both the label and the drawing.
                        val route = walkingRouteResult.routeLines[0]
                        tv_walk.setText(formatDuration(route.duration))
                        if (mode != 2) return
                        // Marker taps go to whichever overlay is currently displayed.
                        map.setOnMarkerClickListener(walkingOverlay)
                        drivingOverlay.removeFromMap()
                        transitOverlay.removeFromMap()
                        walkingOverlay.setData(route)
                        walkingOverlay.addToMap()
                    }
                }
            }

            // Biking, mass-transit and indoor searches are never issued here, so their callbacks
            // do nothing.
            override fun onGetBikingRouteResult(bikingRouteResult: BikingRouteResult?) {}
            override fun onGetTransitRouteResult(transitRouteResult: TransitRouteResult?) {
                if (transitRouteResult == null || transitRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    if (mode != 1) return
                    drivingOverlay.removeFromMap()
                    walkingOverlay.removeFromMap()
                    transitOverlay.removeFromMap()
                    showToast("抱歉，未找到公交路线")
                } else {
                    if (transitRouteResult.error === SearchResult.ERRORNO.NO_ERROR) {
                        val route = transitRouteResult.routeLines[0]
                        tv_transit.setText(formatDuration(route.duration))
                        if (mode != 1) return
                        map.setOnMarkerClickListener(transitOverlay)
                        drivingOverlay.removeFromMap()
                        walkingOverlay.removeFromMap()
                        transitOverlay.setData(route)
                        transitOverlay.addToMap()
                    }
                }
            }

            override fun onGetMassTransitRouteResult(massTransitRouteResult: MassTransitRouteResult?) {}
            override fun onGetDrivingRouteResult(drivingRouteResult: DrivingRouteResult?) {
                if (drivingRouteResult == null || drivingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    if (mode != 0) return
                    transitOverlay.removeFromMap()
                    walkingOverlay.removeFromMap()
                    drivingOverlay.removeFromMap()
                    showToast("抱歉，未找到驾车路线")
                } else {
                    if (drivingRouteResult.error === SearchResult.ERRORNO.NO_ERROR) {
                        val route = drivingRouteResult.routeLines[0]
                        tv_drive.setText(formatDuration(route.duration))
                        if (mode != 0) return
                        map.setOnMarkerClickListener(drivingOverlay)
                        transitOverlay.removeFromMap()
                        walkingOverlay.removeFromMap()
                        drivingOverlay.setData(route)
                        drivingOverlay.addToMap()
                    }
                }
            }

            override fun onGetIndoorRouteResult(indoorRouteResult: IndoorRouteResult?) {}
        })

        // Setting `mode` before searching makes the matching callback draw this route when its
        // result arrives.
        tv_drive.setSingleClickListener {
            mode = 0
            updateModeTabs()
            search.drivingSearch(DrivingRoutePlanOption().from(startNode).to(endNode))
        }
        tv_transit.setSingleClickListener {
            mode = 1
            updateModeTabs()
            // Transit planning is the only search given a city, taken from EXTRA_CITY.
            search.transitSearch(TransitRoutePlanOption().city(intent.getStringExtra(EXTRA_CITY)).from(startNode).to(endNode))
        }
        tv_walk.setSingleClickListener {
            mode = 2
            updateModeTabs()
            search.walkingSearch(WalkingRoutePlanOption().from(startNode).to(endNode))
        }

        // The info-window view is inflated without a parent and shown above the destination with a
        // -32 vertical offset. Its button opens the app list.
        val popView = LayoutInflater.from(context).inflate(R.layout.layout_credit_nav, null)
        val tvName = popView.findViewById<TextView>(R.id.tv_name)
        tvName.setText(address.name)
        val tvNavigation = popView.findViewById<View>(R.id.tv_navigation)
        tvNavigation.setSingleClickListener {
            showNavigationApps()
        }

        val position = LatLng(address.lat, address.lng)
        val infoWindow = InfoWindow(popView, position, -32)
        map.showInfoWindow(infoWindow)
        // The three searches run asynchronously, and their results may come back in any order.
        search.transitSearch(TransitRoutePlanOption().from(startNode).city(intent.getStringExtra(EXTRA_CITY)).to(endNode))
        search.drivingSearch(DrivingRoutePlanOption().from(startNode).to(endNode))
        search.walkingSearch(WalkingRoutePlanOption().from(startNode).to(endNode))
    }

    // Unchecks every tab and then checks the one for `mode`; a value outside 0–2 leaves all tabs
    // unchecked.
    fun updateModeTabs() {
        tv_drive.setChecked(false)
        tv_transit.setChecked(false)
        tv_walk.setChecked(false)
        when (mode) {
            0 -> tv_drive.setChecked(true)
            1 -> tv_transit.setChecked(true)
            2 -> tv_walk.setChecked(true)
        }
    }

    // Re-reads the destination from the intent. If none of the three map packages is installed, it
    // shows a toast and returns. Otherwise it shows the list with only the installed apps' entries
    // visible. Each call reassigns all click listeners, replacing those from earlier calls.
    fun showNavigationApps() {
        val address: CreditAddress = intent.getParcelableExtra(EXTRA_ADDRESS)
        val dst = LatLng(address.lat, address.lng)
        val haveBaiduMap = NetworkUtil.isAppInstalled(context, "com.baidu.BaiduMap")
        val haveAMap = NetworkUtil.isAppInstalled(context, "com.autonavi.minimap")
        val haveQQMap = NetworkUtil.isAppInstalled(context, "com.tencent.map")
        if (!haveBaiduMap && !haveAMap && !haveQQMap) {
            showToast("您未安装地图软件，无法为您导航")
            return
        }
        showView(ll_list)
        tv_baidu.showOrGone(haveBaiduMap)
        tv_gaode.showOrGone(haveAMap)
        tv_tenxun.showOrGone(haveQQMap)
        // The destination is passed through the SDK converter with BD09LL as the source type. The
        // result feeds the second and third links, while the first link uses `dst` unchanged.
        val converter = CoordinateConverter().from(CoordinateConverter.CoordType.BD09LL)
        val targetGD = converter.coord(dst).convert()
        tv_baidu.setSingleClickListener {
            // Maps mode 0 to "driving" and 1 to "transit"; 2 and any other value become "walking".
            val mode = when (mode) {
                0 -> "driving"
                1 -> "transit"
                else -> "walking"
            }

            val intent = Intent()
            intent.data = Uri.parse("baidumap://map/direction?destination=latlng:${dst.latitude},${dst.longitude}|name:${address.name}&mode=$mode")
            startActivity(intent)
        }
        tv_gaode.setSingleClickListener {
            // This link receives the numeric mode value itself as its `t` parameter.
            val mode = mode
            val intent = Intent()
            intent.setPackage("com.autonavi.minimap")
            intent.setAction("android.intent.action.VIEW")
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse("androidamap://route?sourceApplication=che300&dlat=${targetGD.latitude}&dlon=${targetGD.longitude}&dname=${address.name}&dev=0&t=$mode")
            startActivity(intent)
        }
        tv_tenxun.setSingleClickListener {
            // Maps mode 0 to "drive" and 1 to "bus"; all other values become "walk".
            val mode = when (mode) {
                0 -> "drive"
                1 -> "bus"
                else -> "walk"
            }
            val intent = Intent()
            intent.data = Uri.parse("qqmap://map/routeplan?type=$mode&to=${address.name}&tocoord=${targetGD.latitude},${targetGD.longitude}&policy=1&referer=che300")
            startActivity(intent)
        }

        // Cancel only hides the list; the listeners stay attached.
        tv_cancel.setSingleClickListener {
            goneView(ll_list)
        }
    }

    // Initializes the map SDK after the base class's second setup step, with BD09LL coordinates
    // and HTTPS turned on.
    override fun initViews2() {
        super.initViews2()
        initMapSdk()
    }

    private fun initMapSdk() {
        SDKInitializer.initialize(applicationContext)
        //用此方法设置您使用的坐标类型
        SDKInitializer.setCoordType(CoordType.BD09LL)
        //启用https加密功能
        SDKInitializer.setHttpsEnable(true)
    }

    // Releases the route search, stops any running location client and destroys the map view.
    override fun onDestroy() {
        super.onDestroy()
        search.destroy()
        locationClient?.stop()
        map_view.onDestroy()
    }

    // The MapView is paused and resumed together with the activity.
    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_credit_navigation
    }

    // Shows a loading message and enables the map's my-location layer. It then starts a client
    // that requests GPS, high accuracy, bd09ll coordinates and addresses, with a 5000 ms scan
    // interval. Updates keep arriving until a fix with a usable city arrives.
    fun startLocating() {
        showLoadingWithMessage("正在获取当前位置")
        //开启定位功能，否则无法取得用户位置
        map.isMyLocationEnabled = true
        val locationClient = LocationClient(applicationContext)  //声明LocationClient类
        this.locationClient = locationClient
        val option = LocationClientOption()
        option.isOpenGps = true           //打开gps
        option.locationMode = LocationClientOption.LocationMode.Hight_Accuracy
        option.setCoorType("bd09ll")      //设置坐标类型
        option.scanSpan = 5000              //扫描间隔
        option.setIsNeedAddress(true)
        option.setProdName(applicationContext.getString(R.string.app_name))
        locationClient.setLocOption(option)
        locationClient.registerLocationListener(object : BDLocationListener {
            override fun onReceiveLocation(location: BDLocation) {
                var city = location.city
                // The first fix whose city passes Util.checkNULL stops the client and hides the
                // loading message. Fixes that fail the check are ignored, so loading stays visible
                // until one passes.
                if (!Util.checkNULL(city)) {
                    currentLocation = location
                    locationClient.stop()
                    hideLoading()
                    location.longitude.toString()
                    location.latitude.toString()
                    // Every city name except the one compared here loses its last character before
                    // it is stored, e.g. a four-character name is saved as three.
                    if ("吉林市" != city) {
                        city = city.substring(0, city.length - 1)
                    }
                    CityHelp.CityNameHelper.setLocationCity(city)
                    // Recentres the map on the user, replacing the midpoint view set in initViews.
                    moveMapTo(LatLng(location.latitude, location.longitude))
                }

            }
        })
        locationClient.start()
    }

    // Recentres the map without changing the zoom.
    fun moveMapTo(position: LatLng) {
        val latLng = LatLng(position.latitude, position.longitude)
        //对地图的中心点进行更新
        val update = MapStatusUpdateFactory.newLatLng(latLng)
        map.setMapStatus(update)
    }

    // Turns a duration in seconds into day, hour and minute text. Anything under 60 s becomes one
    // minute. Otherwise whole minutes are split into hours and then days, and any zero part is
    // left out. For example, 3600 gives 1 hour only, and 90000 gives 1500 min, which is 25 h, or 1
    // day 1 hour. Exactly 24 hours stays as 24 hours, because days split off only above 24.
    fun formatDuration(duration: Int): String {
        var d = duration
        var result = "分钟"
        if (d < 60) {
            result = "1" + result
            return result
        }
        // Integer division drops leftover seconds, e.g. 119 s counts as 1 minute.
        d /= 60
        var hour = 0
        if (d >= 60) {
            hour = d / 60
            d %= 60
        }
        if (d > 0) {
            result = "$d$result"
        } else {
            result = ""
        }
        var day = 0
        if (hour > 24) {
            day = hour / 24
            hour %= 24
        }
        if (hour > 0) {
            result = "$hour" + "小时" + result
        }
        if (day > 0) {
            result = "$day" + "天" + result
        }
        return result
    }

    // Maps a distance in metres to a zoom level. Adjacent ranges share their bounds and the first
    // matching branch wins, so 10 gives 20, not 19. Negative distances and anything above
    // 20,000,000 fall to 3. Two is added and the result capped at 20, e.g. 5 m gives 22, capped to
    // 20, and 1500 m gives 13 + 2 = 15.
    fun zoomForDistance(distance: Int): Float {
        var zoom: Float
        if (0 <= distance && distance <= 10) {
            zoom = 20f
        } else if (10 <= distance && distance <= 20) {
            zoom = 19f
        } else if (20 <= distance && distance <= 50) {
            zoom = 18f
        } else if (50 <= distance && distance <= 100) {
            zoom = 17f
        } else if (100 <= distance && distance <= 200) {
            zoom = 16f
        } else if (200 <= distance && distance <= 500) {
            zoom = 15f
        } else if (500 <= distance && distance <= 1000) {
            zoom = 14f
        } else if (1000 <= distance && distance <= 2000) {
            zoom = 13f
        } else if (2000 <= distance && distance <= 5000) {
            zoom = 12f
        } else if (5000 <= distance && distance <= 10000) {
            zoom = 11f
        } else if (10000 <= distance && distance <= 20000) {
            zoom = 10f
        } else if (20000 <= distance && distance <= 25000) {
            zoom = 9f
        } else if (25000 <= distance && distance <= 50000) {
            zoom = 8f
        } else if (50000 <= distance && distance <= 100000) {
            zoom = 7f
        } else if (100000 <= distance && distance <= 200000) {
            zoom = 6f
        } else if (200000 <= distance && distance <= 5000000) {
            zoom = 5f
        } else if (5000000 <= distance && distance <= 10000000) {
            zoom = 4f
        } else if (10000000 <= distance && distance <= 20000000) {
            zoom = 3f
        } else {
            zoom = 3f;
        }
        Log.d("zoom", "$distance:$zoom");
        return (zoom + 2).coerceAtMost(20f);
    }
}
