package com.ralrevel.kotlin.modules.credit

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.model.LatLng
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.CreditAddress
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.branerio.permission.PermissionRequest
import com.branerio.permission.PermitCallback
import com.branerio.qqresult.put
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_credit_address.*

import org.jetbrains.anko.startActivity

import java.lang.reflect.ParameterizedType

class CreditAddressActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.activity_credit_address
    override fun initData() {

    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("征信地图")
        mBaiduMap = map_view.map
        // Denying any of these permissions closes the screen; location starts only once all are
        // granted.
        PermissionRequest.with(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE)
                .request(object : PermitCallback {
                    override fun permit() {
                        locateCurrent()
                    }
                }) { finish() }
        tv_cancel.setSingleClickListener {
            showDetailPanel()
        }
    }

    /**
     * Returns from the detail card to the list: no marker is selected and the map centres on the
     * user again.
     */
    private fun showDetailPanel() {
        cl_detail.goneView()
        ll_address.showView()
        selectMarker()
        location?.let { moveTo(LatLng(it.latitude, it.longitude)) }
    }

    /**
     * The Baidu SDK has to be initialized before a MapView is created, so it runs in this hook
     * rather than in initViews.
     */
    override fun onBeforeInit() {
        super.onBeforeInit()
        initSdk()
    }

    private fun initSdk() {
        SDKInitializer.initialize(applicationContext)
        SDKInitializer.setCoordType(CoordType.BD09LL)
        /**
         * 设置请求协议为https
         */
        SDKInitializer.setHttpsEnable(true)
    }

    /**
     * A MapView has to get the activity's lifecycle calls forwarded to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }


    fun locateCurrent() {
        showError("正在获取当前位置")
        mBaiduMap.isMyLocationEnabled = true
        val mLocationClient = LocationClient(applicationContext)

        val option = LocationClientOption()
        option.setOpenGps(true)
        option.isOpenGps = true // 打开gps
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)// 设置高精度定位模式
        // "bd09ll" matches the SDK coord type set in initSdk, so reported coordinates plot without
        // conversion.
        option.setCoorType("bd09ll")// 设置返回值坐标类型经度
        option.scanSpan = 5000// 设置定位请求间隔时间->毫秒
        option.setIsNeedAddress(true)// 返回位置
        option.setIgnoreKillProcess(false)
        option.setProdName(applicationContext.getString(R.string.app_name))
        mLocationClient.locOption = option
        mLocationClient.registerLocationListener(object : BDLocationListener {
            override fun onReceiveLocation(location: BDLocation) {
                Log.d("location", location.locType.toString() + "")
                var city = location.city
                // Only a fix that has a city stops the client. Until then the client keeps
                // reporting every 5000 ms and the addresses are not loaded.
                if (!Util.checkNULL(city)) {
                    // Must be set before selectMarker runs, because selectMarker dereferences
                    // location with !!.
                    this@CreditAddressActivity.location = location
                    // Stopping on the first usable fix means loadAddresses runs only once per
                    // locateCurrent call.
                    mLocationClient.stop()
                    hideLoading()
                    val longitude = location.longitude.toString()
                    val latitude = location.latitude.toString()
                    // Drops the last character before the city lookup, so "杭州市" becomes "杭州";
                    // "吉林市" is the one name passed through unchanged.
                    city = if ("吉林市" == city) city else city.substring(0, city.length - 1)
                    val cityBean = CityHelp.findCityByName(city)
                    moveTo(LatLng(location.latitude, location.longitude))
                    loadAddresses(cityBean.city_id.toString(), longitude, latitude)
                }

                // The location icon config is applied on every callback, including fixes without a
                // city.
                val mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_baidu_location)
                val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, mCurrentMarker)
                mBaiduMap.setMyLocationConfiguration(config)
            }
        })
        mLocationClient.start()
    }

    fun moveTo(position: LatLng) {
        val ll = LatLng(position.latitude,
                position.longitude)
        val u = MapStatusUpdateFactory.newLatLngZoom(ll, 16f)
        mBaiduMap.setMapStatus(u)
    }

    lateinit var mBaiduMap: BaiduMap
    var location: BDLocation? = null

    var markers: List<MarkerOptions>? = null

    val markerIcon by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)
    }
    val locationIcon by lazy {
        BitmapDescriptorFactory.fromResource(R.drawable.ic_baidu_location)
    }

    var selectedIndex = -1
    var cityName = ""
    /**
     * Expects markers and location to be non-null. On the load path, addMarkers and the first
     * location fix set both before the first call. -1 means no marker is selected.
     */
    fun selectMarker(selectIndex: Int = -1) {
        // Puts the previous selection back to the default scale of 0.4 and enlarges the new one to
        // 0.6. The options only take effect when the overlays are re-added below.
        if (selectedIndex != -1) {
            markers!![selectedIndex].scaleX(0.4f)
            markers!![selectedIndex].scaleY(0.4f)
        }

        if (selectIndex != -1) {
            markers!![selectIndex].scaleX(0.6f)
            markers!![selectIndex].scaleY(0.6f)
        }

        selectedIndex = selectIndex
        // clear() also removes the user's location marker, so it is rebuilt and added again.
        mBaiduMap.clear()

        mBaiduMap.addOverlays(markers)
        val  markerOption = MarkerOptions()
                .icon(locationIcon)
                .perspective(true).scaleX(0.8f).scaleY(0.8f)
                .flat(true)
                .position(LatLng(location!!.latitude, location!!.longitude))
        mBaiduMap.addOverlays(markers)
        mBaiduMap.addOverlay(markerOption)
        mBaiduMap.setOnMarkerClickListener(object : BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                // Only address markers carry extraInfo. A tap on the location marker is consumed
                // and ignored.
                if (marker.extraInfo == null) return true
                val lng = marker.position
                val address = marker.extraInfo.getParcelable<CreditAddress>("address")
                showAddress(lng, address)
                // This index is the position in markers, because addMarkers stores the mapIndexed
                // index.
                selectMarker(marker.extraInfo.getInt("index"))
                return true
            }
        });
    }

    private fun showAddress(lng: LatLng, address: CreditAddress) {
        cl_detail.showView()
        ll_address.goneView()

        moveTo(lng)

        tv_address_name.text = address.name
        tv_address_detail.text = address.address
        tv_tel_label.showOrGone(address.phone.isNotEmptyStr())
        fl_tel.showOrGone(address.phone.isNotEmptyStr())
        tv_time.text = address.hours
        if (address.phone.isNotEmptyStr()) {
            // Phones come as one comma-separated string, so "123,456" gives two tags, and each
            // dials its own number.
            val phones = address.phone.split(",")
            fl_tel.setAdapter(object : TagAdapter<String>(phones) {
                override fun getView(parent: FlowLayout, position: Int, str: String): View {
                    val tv = TextView(parent.context)
                    tv.setTextColor(parent.resources.getColor(R.color.blue_2a8cff))
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                    tv.gravity = Gravity.CENTER
                    tv.setPadding(0, 0, 0, 0)
                    tv.text = str
                    val view:View = tv
                    view.setSingleClickListener {call(this@CreditAddressActivity, str)}
                    return view
                }
            })
        }
        // Without a fix, the distance and the navigation click are left as they were.
        if (location == null) return
        tv_nav.text = address.distance
        fl_nav.setSingleClickListener { startActivity<CreditNavigationActivity>("location" to LatLng(location!!.latitude, location!!.longitude),"city" to cityName,"address" to address) }
    }

    /**
     * Marker order must match the list order. List clicks look markers up by adapter position.
     */
    fun addMarkers(list: List<CreditAddress>) {
        markers = list.mapIndexed { index, address ->
            MarkerOptions()
                    .icon(markerIcon)
                    .perspective(true)
                    .scaleX(0.4f).scaleY(0.4f)
                    .position(LatLng(address.lat, address.lng))
                    .extraInfo(Bundle().put("address", address).put("index", index))
        }
    }

    fun loadAddresses(city_id: String, lon: String, lat: String) {
        HttpUtil.Builder("api/util/credit")
                .Params("city_id", city_id)
                .Params("lng", lon)
                .Params("lat", lat)
                .Open()
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }.filter { it.trueStatus(mContext) }
                .map { it.data }
                .subscribe({
                    ll_address.showView()
                    tv_title.text = JsonUtils.getString2(it, "title")
                    cityName = JsonUtils.getString2(it, "city_name")!!
                    // A missing "credit" field is treated as an empty list.
                    val addressList = JsonUtils.getString2(it, "credit") ?: "[]"
                    // 列表的泛型类型；通配类型时退回原始类型
                    val type = object : TypeToken<ArrayList<CreditAddress>>() {}.type
                    val addresses: ArrayList<CreditAddress> = Gson().fromJson(addressList,
                            if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards())
                    addMarkers(addresses)
                    lv_address.adapter = PositionListViewAdapter(mContext)
                            .withData(addresses)
                            .setLayoutId(R.layout.item_credit_list)
                            .setConverter { holder, any, position ->
                                (any as CreditAddress).let { item ->
                                    holder.setText(R.id.tv_name, item.name)
                                    holder.setText(R.id.tv_distance, item.distance)
                                    holder.setText(R.id.tv_address, item.address)
                                    holder.itemView.setSingleClickListener {
                                        markers!![position].run {
                                            val lng = this.position
                                            showAddress(lng, address = item)
                                            selectMarker(position)
                                            moveTo(lng)
                                        }
                                    }
                                }
                            }
                    // Draws every marker unselected, plus the location marker.
                    selectMarker()
                }, {
                    // A retry first checks connectivity, then removes the bad-network view and
                    // reloads with the same arguments.
                    badNetView.setSingleClickListener {
                        if (!NetworkUtil.isNetworkAvailable(mContext)) {
                            ToastUtil2.show(mContext, "似乎已断开与互联网连接")
                            return@setSingleClickListener
                        }
                        mRootView.removeView(mBadNetView)
                        loadAddresses(city_id, lon, lat)
                    }
                    HttpUtil.showError(mContext)
                    it.printStackTrace()
                })
    }

    /**
     * While the detail card is showing, back returns to the list instead of leaving.
     */
    override fun onBackPressed() {
        if (cl_detail.visibility == View.GONE) {
            super.onBackPressed()
        } else {
            showDetailPanel()
        }
    }

}
