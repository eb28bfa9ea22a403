/*
 * Shows an order's appointment address on a Baidu map with a marker, the distance from the user,
 * and a button that opens navigation to that address. The address arrives as an Appointment
 * parcelable in the intent. After location permission is granted, LocationUtil fixes fill
 * userLatLng and city, which updateDistanceText and the click handler read. The map view's
 * lifecycle calls are forwarded from the activity's own callbacks.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.Manifest
import android.os.Bundle

import com.baidu.location.BDLocation
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.CoordinateConverter
import com.baidu.mapapi.utils.DistanceUtil
import com.ralrevel.kotlin.util.show
import com.ralrevel.kotlin.modules.credit.CreditNavigationActivity
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.CreditAddress
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.branerio.permission.Permissions
import com.branerio.permission.GrantedCallback
import com.branerio.permission.DeniedCallback
import kotlinx.android.synthetic.main.activity_offline_order_address.*
import org.jetbrains.anko.startActivity

class OfflineOrderAddressActivity : MVPActivity() {
    companion object {
        const val EXTRA_ADDRESS = "address"
    }

    private var userLatLng: LatLng? = null
    private var city: String? = null
    private var destinationLatLng: LatLng? = null

    /**
     * Read once on first access; null when the intent carries no EXTRA_ADDRESS.
     */
    private val appointment: OfflineOrderDetail.Appointment? by lazy {
        intent.getParcelableExtra<OfflineOrderDetail.Appointment>(
            EXTRA_ADDRESS
        )
    }

    /**
     * initSdk runs before super.onCreate so the map SDK is set up before the base class's creation
     * steps; the map SDK expects initialization before a map view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initSdk()
        super.onCreate(savedInstanceState)
    }

    private fun initSdk() {
        SDKInitializer.initialize(applicationContext)
        //设置SDK使用的坐标类型为国测局坐标GCJ02
        SDKInitializer.setCoordType(CoordType.GCJ02)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("检测地址")
        map_view.showZoomControls(false)
        val baiduMap = map_view.map
        baiduMap.isMyLocationEnabled = true

        // With no appointment, no marker is drawn, the address group stays as the layout leaves
        // it, and fl_nav gets no click listener.
        if (appointment != null) {
            // A missing lat or lng falls back to 0.0, so the marker and distance use that
            // coordinate.
            val latLng = LatLng(
                appointment?.lat ?: 0.0,
                appointment?.lng ?: 0.0
            )
            destinationLatLng = latLng
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16f))

            addMarker(latLng)
            bindAddressViews()
        }
    }

    private fun addMarker(lng: LatLng) {
        val baiduMap = map_view.map
        val descriptor = BitmapDescriptorFactory
            .fromResource(R.drawable.ic_marker)
        val option = MarkerOptions()
            .position(lng)
            .scaleX(0.5f)
            .scaleY(0.5f)
            .icon(descriptor)
        baiduMap.addOverlay(option)
    }

    /**
     * Distance is in meters, for example 1534.0 gives "1.5km" and 850.0 gives "850.0m".
     */
    private fun formatDistance(distance: Double) =
        if (distance >= 1000)
            String.format("%.1fkm", distance / 1000)
        else String.format("%.1fm", distance)


    /**
     * Called after the address is bound and again on every location fix; it shows the placeholder
     * text until both points are known.
     */
    private fun updateDistanceText() {
        if (userLatLng != null && destinationLatLng != null) {
            val distance = DistanceUtil.getDistance(userLatLng, destinationLatLng)
            tv_nav.text = formatDistance(distance)
        } else {
            tv_nav.text = "导航"
        }
    }

    private fun bindAddressViews() {
        val shortLocation = appointment?.shortLocation
        val location = appointment?.location

        group_address.show()

        tv_address_name.text = shortLocation
        tv_address_detail.text = location

        updateDistanceText()

        // The handler reads userLatLng when clicked, so it uses the latest fix rather than the
        // value present at binding time.
        fl_nav.setOnClickListener {
            if (userLatLng == null) {
                showMessage("定位失败")
                return@setOnClickListener
            }
            // One converter is reused for both points; coord() sets the source point before each
            // convert().
            val converter = CoordinateConverter().from(CoordinateConverter.CoordType.COMMON)
            // This local shadows the field, so the converted point is what goes into the
            // "location" extra.
            val userLatLng = converter.coord(userLatLng).convert()
            val targetLatLng = converter.coord(destinationLatLng).convert()
            // CreditAddress has no public constructor or setters; it is filled as from server JSON.
            val target = com.google.gson.Gson().fromJson(com.google.gson.JsonObject().apply {
            addProperty("lat", targetLatLng.latitude)
            addProperty("lng", targetLatLng.longitude)
            addProperty("address", location)
            addProperty("name", shortLocation) }, CreditAddress::class.java)
            startActivity<CreditNavigationActivity>(
                "title" to "检测地址",
                "location" to userLatLng,
                "address" to target,
                "city" to city
            )
        }
    }

    /**
     * Location updates start only after permission is granted; a refusal closes the screen.
     */
    override fun initData() {
        Permissions.with(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ).ask(object : GrantedCallback {
            override fun permit() {
                val locationUtil = LocationUtil(applicationContext)
                locationUtil.setGetLocListener(locationListener)
                locationUtil.start()
            }
        }, object : DeniedCallback {
            override fun refuse(refusePermission: List<String>) {
                finish()
            }
        })
    }

    private val locationListener = object : LocationUtil.GetLocListener {
        // A failed fix changes nothing, so the distance shows the placeholder and a click reports
        // the location failure.
        override fun onLocFail() {
        }

        override fun onLocGet(location: BDLocation, districtInfo: City) {
            userLatLng = LatLng(location.latitude, location.longitude)
            city = location.city
            // Moves the map's own-location indicator to the new fix, while the destination marker
            // stays where it is.
            map_view.map.setMyLocationData(
                MyLocationData.Builder()
                    .latitude(location.latitude)
                    .longitude(location.longitude)
                    .build()
            )
            updateDistanceText()
        }
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    /**
     * The map view is destroyed before super.onDestroy runs.
     */
    override fun onDestroy() {
        map_view.onDestroy()
        super.onDestroy()
    }

    override fun getLayoutId() = R.layout.activity_offline_order_address
}
