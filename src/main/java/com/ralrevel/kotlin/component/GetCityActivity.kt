/*
 * Lets the user pick a region (the whole country, a whole province or one city) and returns it to
 * the calling screen, either as one City or, in multi-select mode, as a list. initViews reads the
 * intent flags, builds a list header holding the located city, recent cities and the selected-city
 * grid, and fills the province list through CityAdapter, whose letter headers also drive the side
 * SlideBar. Tapping a province opens a popup of its cities; in multi-select mode taps there edit
 * selectedCities, and each edit is followed by updateSelectedViews and notifyDataSetChanged so the
 * grid, check marks, per-province counts and side letters stay in step. Location runs through
 * LocationUtil, which posts a LocationEvent on EventBus that locationGetEvent handles on the main
 * thread; the activity registers in initViews and unregisters in onDestroy.
 */
package com.ralrevel.kotlin.component

import android.Manifest
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.location.BDLocation
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.removeBy
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.component.NoScrollGridView
import com.ralrevel.price.data.City
import com.ralrevel.price.data.Province
import com.ralrevel.price.event.LocationEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.LocationUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.branerio.permission.PermissionRequest
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.SlideBar

import java.lang.reflect.ParameterizedType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Both exits shown here, finishWithCity and finishWithSelection, set RESULT_OK before finish(),
 * but under different extra keys, so the caller must read the key that matches the choseMore flag
 * it sent.
 */
class GetCityActivity : MVPActivity() {

    //头部
    lateinit var selectedAdapter: ListViewAdapter<City>
    /**
     * Added to province_list as a non-selectable header, so ListView positions are one higher than
     * CityAdapter positions; click and scroll code subtracts or adds 1 for this.
     */
    lateinit var headerLayout: LinearLayout
    /**
     * View type ids returned by CityAdapter; getViewTypeCount returns 2, so these must stay within
     * 0 and 1.
     */
    private val headerViewType = 0
    private val cityViewType = 1

    /**
     * When true, a province with more than one city gets a province-wide entry (city_id 0) at the
     * top of its popup.
     */
    var hasBaseCity = false       //是否在城市列表顶部添加"全省"选项
    var showRecently = false      //是否显示最近城市
    var choseMore = false         //是否可以选择多个城市
    var showPlate = false         //下级菜单是否展示车牌
    private var locationUtil: LocationUtil? = null  //定位
    /**
     * Compared against the selection after country-wide entries are dropped; falls back to
     * nearCityLimit (6) when the intent has no value.
     */
    private var maxCityNums = 0   //最多只能选择n个
    private var provinceAdapter: CityAdapter? = null

    // 展示城市的popup
    var cityPopup: PopupWindow? = null
    /**
     * Created once on the first showCityPopup call and reused; later calls only swap the adapter's
     * data.
     */
    var popupCityAdapter: ListViewAdapter<City>? = null

    //定位
    private val locateLetter = "定"

    //已经选择
    private val selectedLetter = "已"
    /**
     * Also caps how many recent cities are stored by saveRecentCity.
     */
    private val nearCityLimit = 6//最近选择城市数量

    //显示全国
    var showCountry = true

    //多选
    var selectedCities: LinkedHashSet<City> = linkedSetOf()
    /**
     * Snapshot of selectedCities that feeds the selected grid and decides whether the selected
     * letter appears in the side bar.
     */
    private val nearCities: ArrayList<City> = ArrayList()

    //移除全国后，判断是否已达到可选数量上限
    private fun isSelectionFull(): Boolean {
        // Side effect: every country-wide entry (prov_id 0) is removed before counting. Example:
        // limit 6 and a set of the country plus 5 cities becomes 5 cities, 5 < 6, so not full.
        selectedCities.removeBy { it.prov_id == 0 }
        return selectedCities.size >= maxCityNums
    }

    /**
     * Order matters: headerLayout must be inflated and added before restoreSelectedCities and
     * loadRecentCities, because both write into its views.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        //标题
        titleBar.setTitle("选择地区")
        hasBaseCity = intent.getBooleanExtra("hasBaseCity", false)
        showRecently = intent.getBooleanExtra("showRecently", false)
        choseMore = intent.getBooleanExtra("choseMore", false)

        // Unlike the other flags, plate display defaults to on.
        showPlate = intent.getBooleanExtra("showPlate", true)

        maxCityNums = intent.getIntExtra("maxCityNums", nearCityLimit)
        showCountry = intent.getBooleanExtra("showCountry", false)
        //添加头部
        headerLayout = layoutInflater.inflate(
                R.layout.city_header
                , findViewById<ListView>(R.id.province_list),
                false) as LinearLayout
        findViewById<ListView>(R.id.province_list).addHeaderView(headerLayout, null, false)

        //已选择城市
        headerLayout.findViewById<TextView>(R.id.tv_select_title).goneView()
        headerLayout.findViewById<NoScrollGridView>(R.id.nsg_selected_city).goneView()
        // The selected grid stays hidden until updateSelectedViews finds entries in multi-select
        // mode.
        selectedAdapter = ListViewAdapter<City>(mContext)
                .setLayoutId(R.layout.item_selected_city)
                .setConverter(::bindViewData)

        headerLayout.findViewById<NoScrollGridView>(R.id.nsg_selected_city).adapter = selectedAdapter
        // Only multi-select gets a confirm button and the restored selection; single-select
        // returns on the first tap.
        if (choseMore) {
            titleBar.showRightButton()
            titleBar.rightButton.text = "确定"
            titleBar.setRightClickListener(View.OnClickListener { finishWithSelection() })
            //恢复上一次选择的地区
            restoreSelectedCities()
        }

        //最近城市
        loadRecentCities()

        //定位
        headerLayout.findViewById<TextView>(R.id.tv_gps).text = CityHelp.getSelectedCityName(mContext)
        // With no saved city a tap starts location; otherwise the saved city is returned at once,
        // and in multi-select mode it replaces the whole selection.
        headerLayout.findViewById<LinearLayout>(R.id.ll_gps_city).onClick {
            val city = CityHelp.loadSelectedCity(mContext)
            if (city.isNull()) {
                //未选择，定位
                startLocation()
            } else {
                if (choseMore) {
                    selectedCities.clear()
                    selectedCities.add(city!!)
                    finishWithSelection()
                } else {
                    finishWithCity(city!!)
                }
            }
        }

        //城市列表
        val provinces = ArrayList<Province>()
        // A pseudo-province with prov_id 0 and initial "#" is placed first, so CityAdapter gives
        // it its own "#" header, matching the "#" that getSlideLetters adds when showCountry is
        // set.
        if (showCountry) {
            val country = Province()
            country.initial = "#"
            country.prov_id = 0
            country.prov_name = "全国"
            provinces.add(country)
        }
        provinces.addAll(CityHelp.provinces)
        provinceAdapter = CityAdapter(this, provinces)
        findViewById<ListView>(R.id.province_list).adapter = provinceAdapter

        findViewById<ListView>(R.id.province_list).onItemClickListener = object : AdapterView.OnItemClickListener {

            // Example: the header sits at list position 0, so a tap there asks isEnabled(-1);
            // getItemViewType reports headerViewType for out-of-range positions, and the tap is
            // ignored. A tap at list position 2 reads adapter item 1.
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                //列表有头部，位置需减一
                if (!provinceAdapter!!.isEnabled(position - 1)) {
                    return
                }
                val province = provinceAdapter!!.getItem(position - 1) as Province
                // A copy, so prepending the province-wide entry does not alter the province's own
                // city_list.
                val list = ArrayList<City>()
                if (province.city_list.isNotNull()) {
                    list.addAll(province.city_list)
                }
                // A row with no cities (such as the country pseudo-province) returns a
                // country-wide City with both ids 0; in multi-select it replaces the whole
                // selection.
                if (list.isEmpty()) {
                    //全国
                    val city = City()
                    city.initial = "#"
                    city.prov_id = 0
                    city.prov_name = "全国"
                    city.city_name = "全国"
                    city.city_id = 0
                    if (choseMore) {
                        selectedCities.clear()
                        selectedCities.add(city)
                        finishWithSelection()
                    } else {
                        finishWithCity(city)
                    }
                } else if (list.size > 1) {
                    //全省
                    if (hasBaseCity) {
                        val city = City()
                        city.initial = "#"
                        city.prov_id = province.prov_id
                        city.prov_name = province.prov_name
                        city.city_name = "全省"
                        city.city_id = 0
                        list.add(0, city)
                    }
                    showCityPopup(list)
                } else if (list.size == 1) {
                    if (choseMore) {
                        showCityPopup(list)
                    } else {
                        finishWithCity(list[0])
                    }
                }
            }
        }

        //slide bar
        setupSlideBar()
        // Always starts a fresh location, even when a city is already saved.
        headerLayout.findViewById<TextView>(R.id.tv_reset_city).onClick {
            startLocation()
        }
    }

    //绑定头部数据
    fun bindViewData(holder: ViewHelper, c: City) {
        // Entries with city_id 0 (province-wide or country-wide) are labelled by province name.
        // Tapping a chip removes it; updateSelectedViews then rebuilds the grid and letters, which
        // removeCityAndRefresh does not do.
        if (c.city_id == 0) {
            holder.setText(R.id.tv_name, c.prov_name)
        } else {
            holder.setText(R.id.tv_name, c.city_name)
        }
        holder.itemView.onClick {
            removeCityAndRefresh(c)
            updateSelectedViews()
        }
    }

    //开始定位
    fun startLocation() {
        // LocationUtil is created once; its callbacks only post a LocationEvent, so the result
        // reaches locationGetEvent on the main thread. Failure posts -1 for both ids, which
        // locationGetEvent checks for.
        if (locationUtil == null) {
            locationUtil = LocationUtil(applicationContext)
            locationUtil!!.setGetLocListener(object : LocationUtil.GetLocListener {
                override fun onLocGet(location: BDLocation, city: City) {
                    EventBus.getDefault().post(LocationEvent(city.prov_id, city.city_id))
                }

                override fun onLocFail() {
                    EventBus.getDefault().post(LocationEvent(-1, -1))
                }
            })
        }
        PermissionRequest.with(this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .build()
                .request({
                    // Loading is shown only after permission is granted and is dismissed in
                    // locationGetEvent.
                    showLoading()
                    locationUtil!!.start()
                }) { _ -> showToast("缺少定位权限") }
    }

    /**
     * 恢复上一次选择城市的结果
     */
    private fun restoreSelectedCities() {
        // Reads the same "cityList" extra that finishWithSelection writes, so a caller can pass
        // back the previous result. Only ids are kept; names come again from CityHelp, with both
        // ids 0 meaning the country and city_id 0 alone meaning a whole province.
        val list = intent.getParcelableArrayListExtra<City>("cityList")

        if (list.isNotNull() && list!!.isNotEmpty()) {
            list.forEach {
                val city = City()
                city.city_id = it.city_id
                city.prov_id = it.prov_id

                if (city.city_id == 0 && city.prov_id == 0) {
                    //全国
                    city.prov_name = "全国"
                    city.city_name = "全国"
                    selectedCities.add(city)
                } else if (city.city_id == 0) {
                    //全省
                    city.prov_name = CityHelp.getProvinceNameById(city.prov_id)
                    city.city_name = "全省"
                    selectedCities.add(city)
                } else {
                    city.prov_name = CityHelp.getProvinceNameById(city.prov_id)
                    city.city_name = CityHelp.getCityNameById(city.city_id)
                    selectedCities.add(city)
                }
            }
            updateSelectedViews()
        }
    }

    /**
     * 选择结束 统一处理结果
     */
    private fun finishWithSelection() {
        // Returns a snapshot of the set under "cityList"; the popup is dismissed first because
        // this can run while it is still showing.
        val list = copySelectedCities()
        val intent = Intent()
        intent.putExtra("cityList", list)
        setResult(Activity.RESULT_OK, intent)
        cityPopup?.dismiss()
        finish()
    }

    /**
     * 拷贝一份数据返回
     */
    private fun copySelectedCities(): ArrayList<City> {
        //拷贝一份数据返回
        val list = ArrayList<City>()
        // A new ArrayList in set order, the form putExtra and setData receive; later edits to
        // selectedCities do not change it.
        list.addAll(selectedCities)
        return list
    }

    /**
     * 移除一个城市 然后刷新视图
     */
    private fun removeCityAndRefresh(city: City) {
        // Refreshes only the two adapters; callers must follow with updateSelectedViews for the
        // grid and side letters.
        selectedCities.remove(city)
        popupCityAdapter?.notifyDataSetChanged()
        provinceAdapter!!.notifyDataSetChanged()
    }

    /**
     * 更新已选择地区
     */
    private fun updateSelectedViews() {
        //已选择区域
        nearCities.clear()
        nearCities.addAll(copySelectedCities())
        // The title and grid show only in multi-select with at least one entry.
        if (nearCities.isNotEmpty() && choseMore) {
            headerLayout.findViewById<TextView>(R.id.tv_select_title).showView()
            headerLayout.findViewById<NoScrollGridView>(R.id.nsg_selected_city).showView()
        } else {
            headerLayout.findViewById<TextView>(R.id.tv_select_title).goneView()
            headerLayout.findViewById<NoScrollGridView>(R.id.nsg_selected_city).goneView()
        }
        selectedAdapter.setData(nearCities)
        // The adapter is set again after setData, then the side letters are rebuilt because the
        // selected letter depends on nearCities being non-empty.
        headerLayout.findViewById<NoScrollGridView>(R.id.nsg_selected_city).adapter = selectedAdapter
        //更新lettr
        findViewById<SlideBar>(R.id.slide_bar).setLetters(getSlideLetters())
    }

    /**
     * On success the city is looked up by id (asserted non-null), shown in the header and saved,
     * so a later tap on the header returns it without locating again; it is then returned like a
     * manual choice.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun locationGetEvent(event: LocationEvent) {
        dismissLoading()
        if (event.city != -1) {
            val city = CityHelp.findCityById(event.city)!!
            headerLayout.findViewById<TextView>(R.id.tv_gps).text = city.city_name
            CityHelp.saveSelectedCity(mContext, city)
            ToastUtil2.show(this, "定位到${city.city_name!!}")
            if (choseMore) {
                selectedCities.clear()
                selectedCities.add(city)
                finishWithSelection()
            } else {
                finishWithCity(city)
            }
        } else {
            ToastUtil2.show(this, "定位失败")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun setupSlideBar() {
        findViewById<SlideBar>(R.id.slide_bar)
                .setOnTouchLetterChangeListenner { event, s ->
                    when (event.action) {
                        // The selected letter jumps to the top; the locate letter scrolls so the
                        // location title sits at the top edge; any other letter maps through
                        // getPositionForLetter plus 1 for the header. Example:
                        // letterPositions["A"] = 2 gives list position 3. An unknown letter maps
                        // to 0, which gives list position 1.
                        MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                            if (selectedLetter == s) {
                                //已选择
                                findViewById<ListView>(R.id.province_list).setSelection(0)
                                return@setOnTouchLetterChangeListenner
                            }
                            if (locateLetter == s) {
                                //定位
                                findViewById<ListView>(R.id.province_list).smoothScrollToPositionFromTop(0, -headerLayout.findViewById<TextView>(R.id.tv_location_title).top)
                            } else {
                                findViewById<ListView>(R.id.province_list).setSelection(provinceAdapter!!.getPositionForLetter(s) + 1)
                            }
                        }
                    }
                }
        findViewById<SlideBar>(R.id.slide_bar).setLetters(getSlideLetters())
    }

    //获取侧边栏
    private fun getSlideLetters(): Array<String> {
        // Empty until CityHelp has initials. Letters are inserted at the front, so the final order
        // is the selected letter, the locate letter, "#" and then the province initials. Example:
        // initials [A, B], showCountry on and one selected city give [selected, locate, #, A, B].
        if (CityHelp.initials.isNullOrEmpty()) {
            return emptyArray()
        }
        // Province initials come first; the extra letters are pushed in front of them below.
        val list = CityHelp.initials.toList() as ArrayList<String>
        if (showCountry) {
            list.add(0, "#")
        }
        list.add(0, locateLetter)
        if (choseMore && nearCities.isNotEmpty()) {
            list.add(0, selectedLetter)
        }
        return list.toTypedArray()
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    fun showCityPopup(list: List<City>) {
        // Inflated on every call, but used only when the popup is first created.
        val popView = layoutInflater.inflate(R.layout.pop_cityinfo_layout, null, false)
        if (cityPopup == null) {
            // The popup is two-thirds of the screen width, rounded, and reaches from the title
            // bar's bottom to the screen bottom. Example: at 1080 px, the width is 720 and the x
            // offset used when showing is 360, so the popup's right edge meets the screen edge.
            val width = (resources.displayMetrics.widthPixels * 2f / 3 + 0.5).toInt()
            val height = resources.displayMetrics.heightPixels - titleBar.bottom

            cityPopup = PopupWindow(popView, width, height)
            cityPopup!!.animationStyle = R.style.pop_cityinfo_anim
            // A touch outside the popup closes it.
            cityPopup!!.isOutsideTouchable = true
            cityPopup!!.update()
            popupCityAdapter = ListViewAdapter<City>(this, list, R.layout.item_cityinfo_listview_layout)
                    .setConverter { holder, item ->
                        holder.setText(R.id.text, item.city_name)
                        holder.setText(R.id.plate, item.plate_prefix)
                        if (showPlate) {
                            holder.findView<View>(R.id.plate).visibility = View.VISIBLE
                        }
                        // In multi-select, members of selectedCities are highlighted and checked,
                        // and a tap toggles them.
                        if (choseMore) {
                            //多选
                            if (selectedCities.contains(item)) {
                                (holder.findView<View>(R.id.text) as TextView).setTextColor(resources.getColor(R.color.blue_2a8cff))
                                (holder.findView<View>(R.id.plate) as TextView).setTextColor(resources.getColor(R.color.blue_2a8cff))
                                holder.findView<View>(R.id.check).visibility = View.VISIBLE
                            } else {
                                (holder.findView<View>(R.id.text) as TextView).setTextColor(resources.getColor(R.color.gray_333333))
                                (holder.findView<View>(R.id.plate) as TextView).setTextColor(resources.getColor(R.color.gray999999))
                                holder.findView<View>(R.id.check).visibility = View.GONE
                            }
                            holder.findView<View>(R.id.layout).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // A tap on a selected entry removes it without any limit
                                    // check.
                                    if (selectedCities.contains(item)) {
                                        selectedCities.remove(item)
                                    } else {
                                        // Province-wide pick: if the province already has entries,
                                        // replacing them does not raise the count, so the limit
                                        // (and with it the removal of the country entry) is
                                        // checked only when it has none. Example: {A1, A2} plus
                                        // A-wide becomes {A-wide}.
                                        if (item.city_id == 0) {
                                            //全省
                                            val list = ArrayList<City>()
                                            selectedCities.forEach { if (it.prov_id == item.prov_id) list.add(it) }
                                            if (list.isEmpty() && isSelectionFull()) {
                                                ToastUtil2.show(mContext, "最多选择${maxCityNums}个城市")
                                                return
                                            }
                                            val map = LinkedHashMap<Int, City>()
                                            map[item.city_id] = item
                                            selectedCities.removeBy { it.prov_id == item.prov_id }
                                            selectedCities.add(item)
                                        } else {
                                            //具体城市
                                            if (isSelectionFull()) {
                                                ToastUtil2.show(mContext, "最多选择${maxCityNums}个城市")
                                                return
                                            }
                                            selectedCities.removeBy { it.prov_id == item.prov_id && (it.city_id == 0) }
                                            selectedCities.add(item)
                                        }
                                    }
                                    // The grid, popup check marks and province counts are
                                    // refreshed after every successful edit.
                                    updateSelectedViews()
                                    popupCityAdapter?.notifyDataSetChanged()
                                    provinceAdapter!!.notifyDataSetChanged()
                                }
                            })
                        } else {
                            //单选
                            holder.findView<View>(R.id.layout).setOnClickListener(object : View.OnClickListener {
                                // Single-select returns the tapped city and closes the popup.
                                override fun onClick(v: View?) {
                                    finishWithCity(item)
                                    cityPopup!!.dismiss()
                                }
                            })
                        }
                    }
            val listView =
                    popView.findViewById<View>(R.id.city_list) as ListView
            listView.adapter = popupCityAdapter
            popView.findViewById<View>(R.id.back).setOnClickListener { cityPopup!!.dismiss() }
            cityPopup!!.setOnDismissListener {
            }
        }
        // Both branches load the new list; only a hidden popup is positioned and shown below the
        // title bar.
        if (cityPopup!!.isShowing) {
            popupCityAdapter?.setData(list)
        } else {
            popupCityAdapter?.setData(list)
            val x = resources.displayMetrics.widthPixels
            cityPopup!!.showAsDropDown(titleBar, (x * 1f / 3 + 0.5).toInt(), 0)
        }
    }

    private fun finishWithCity(city: City) {
        // Recent cities are saved only when showRecently is set and the choice is not the country.
        if (showRecently && city.prov_id != 0) {
            //不保存全国
            saveRecentCity(city)
        }
        val intent = Intent()
        // This single-result key differs from the "cityList" key used by multi-select.
        intent.putExtra("get_city_result_key", city)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun loadRecentCities() {
        // A missing preference reads as "[]", giving an empty list and keeping the recent section
        // hidden. The TypeToken type is passed either as its raw type or through
        // removeTypeWildcards, depending on the isWildcard check.
        if (showRecently) {
            val json = SharedUtil.getString(mContext, "get_city_near_city_key") ?: "[]"
            val type = object : TypeToken<ArrayList<City>>() {}.type
            val list: ArrayList<City> = Gson().fromJson(json,
                    if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards())
            if (list.isEmpty()) {
                return
            }
            headerLayout.findViewById<TextView>(R.id.near_lable).showView()
            headerLayout.findViewById<RecyclerView>(R.id.rv_near_city).showView()
            // The list is shown as a 3-column grid.
            headerLayout.findViewById<RecyclerView>(R.id.rv_near_city).layoutManager = GridLayoutManager(mContext, 3)
            headerLayout.findViewById<RecyclerView>(R.id.rv_near_city).adapter = RPAdapter<City>(mContext)
                    .withData(list)
                    .setLayoutId(R.layout.item_near_city)
                    .setConverter { holder, item, _ ->
                        holder.setText(R.id.text, (item.city_id == 0).pick(item.prov_name, item.city_name))
                        holder.itemView.onClick {
                            finishWithCity(item)
                        }
                    }
        }
    }

    private fun saveRecentCity(city: City) {
        // Move-to-front: an equal entry is removed and the city is inserted first, then only the
        // first nearCityLimit (6) entries are stored, so a seventh drops the oldest.
        if (showRecently) {
            val json = SharedUtil.getString(mContext, "get_city_near_city_key") ?: "[]"
            val type = object : TypeToken<ArrayList<City>>() {}.type
            val list: ArrayList<City> = Gson().fromJson(json,
                    if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards())
            if (list.contains(city)) {
                list.remove(city)
            }
            list.add(0, city)
            SharedUtil.putString(mContext, "get_city_near_city_key", JsonUtils.listToJson(
                    list.filterIndexed { index: Int, _: City -> index < nearCityLimit }
            ))
        }
    }

    override fun getLayoutId() = R.layout.activity_get_city

    override fun initData() {
    }

    /**
     * Flattens provinces into letter headers and province rows. A header is added whenever the
     * initial differs from the previous one, so the list must already be grouped by initial.
     * Example: initials #, A, A, B give header # at 0, a province at 1, header A at 2, provinces
     * at 3 and 4, and header B at 5. getPositionForLetter returns 0 for a letter it does not know.
     */
    inner class CityAdapter(private val context: Context, provinces: List<Province>) : BaseAdapter() {
        private val items: ArrayList<AdapterItem> = ArrayList()

        private val letterPositions = HashMap<String, Int>()
        private val letters = ArrayList<String>()
        private val inflater: LayoutInflater = LayoutInflater.from(context)

        val letternames: Array<String>
            get() = letters.toTypedArray()

        init {
            var lastLetter = ""
            // A single province gets no header, and letters stay empty.
            if (provinces.size == 1) {
                items.add(AdapterItem(provinces[0], cityViewType))
            } else {
                for (province in provinces) {
                    val letter = province.initial
                    if (letter != lastLetter) {
                        letters.add(letter)
                        letterPositions[letter] = items.size
                        items.add(AdapterItem(letter, headerViewType))
                        lastLetter = letter
                    }
                    items.add(AdapterItem(province, cityViewType))
                }
            }
        }

        override fun areAllItemsEnabled() = false

        /**
         * Header rows and out-of-range positions cannot be clicked.
         */
        override fun isEnabled(position: Int) = getItemViewType(position) != headerViewType

        override fun getCount() = items.size

        override fun getItem(position: Int): Any? {
            // Out-of-range positions yield null instead of throwing.
            return if (position < 0 || position >= count) null else items[position].value
        }

        override fun getItemId(position: Int) = position.toLong()

        override fun getViewTypeCount() = 2

        override fun getItemViewType(position: Int): Int {
            // Out-of-range positions count as headers; onItemClick relies on this when it asks
            // about position -1.
            return if (position < 0 || position >= count) headerViewType else items[position].type
        }

        /**
         * 根据字母跳转
         */
        fun getPositionForLetter(letter: String) = letterPositions[letter] ?: 0

        /**
         * Recycled views carry their ViewHolder as the tag; ListView reuses a view only for the
         * same view type, so the cast matches.
         */
        override fun getView(position: Int, convertView0: View?, parent: ViewGroup): View? {
            var convertView: View? = convertView0
            val type = getItemViewType(position)
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                when (type) {
                    headerViewType -> {
                        convertView = inflater.inflate(R.layout.listview_item_header, null)
                        holder.titleView = convertView!!.findViewById<View>(R.id.categorytitle) as TextView
                        holder.titleView!!.layoutParams = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                UIUtil.dp2pxInt(context, 30f))
                        convertView.tag = holder
                    }
                    cityViewType -> {
                        convertView = inflater.inflate(R.layout.item_city_prove_layout, null)
                        convertView!!.setBackgroundColor(Color.WHITE)
                        convertView.layoutParams = AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                UIUtil.dp2pxInt(context, 40f))
                        holder.titleView = convertView.findViewById<View>(R.id.text) as TextView
                        holder.countView = convertView.findViewById<View>(R.id.num) as TextView
                        holder.checkView = convertView.findViewById<View>(R.id.num_layout)
                        convertView.tag = holder
                    }
                }
            } else {
                holder = convertView.tag as ViewHolder
            }
            when (type) {
                headerViewType -> {
                    val item = getItem(position) as String?
                    holder.titleView!!.text = item
                }
                cityViewType -> {
                    val item = getItem(position) as Province?
                    holder.titleView!!.text = item!!.prov_name
                    // In multi-select, the badge shows how many selected entries share this
                    // prov_id; a province-wide entry counts as one.
                    if (choseMore) {
                        val list = ArrayList<City>()
                        selectedCities.forEach { if (it.prov_id == item.prov_id) list.add(it) }
                        if (list.isNotEmpty()) {
                            holder.checkView!!.visibility = View.VISIBLE
                            holder.countView!!.text = "" + list.size
                        } else {
                            holder.checkView!!.visibility = View.GONE
                        }
                    }
                }
            }
            return convertView
        }

        /**
         * countView and checkView are set only for province rows; header rows fill just titleView.
         */
        inner class ViewHolder {
            var titleView: TextView? = null
            var countView: TextView? = null
            var checkView: View? = null
        }

        /**
         * value holds a String letter for header rows and a Province for province rows, matching
         * type.
         */
        private inner class AdapterItem(var value: Any, var type: Int)
    }
}
