/*
 * Lets the user build a used-car filter from a location, blocked cities, brand/series/model,
 * vehicle level, source platform and a list of tag rows shown in a RecyclerView. The integer extra
 * read into activityType picks the mode: 1 restores the last filter from SharedUtil, asks the
 * presenter for a live count and saves everything on submit, while 2 and 3 start from a
 * PlatformFilter extra and submit a subscription through SubscribeApi. Every picker result, tag
 * click, range edit and reset goes through buildQueryParams, which rebuilds the shared queryParams
 * map from brandInfo, levelInfo, sourceInfo, city, blockCities and the rows of dataList, read by
 * fixed index. submitFilter then copies that map into a result Intent. initData has to fill
 * dataList before it calls buildQueryParams.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.collection.ArrayMap
import androidx.collection.ArraySet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.toCityListObservable
import com.ralrevel.kotlin.help.toCityObservable
import com.ralrevel.kotlin.modules.platformcar.HighlightConfigStore
import com.ralrevel.kotlin.modules.subscribe.SubscribeApi
import com.ralrevel.kotlin.textwatch.FilteredRangeTextWatcher
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import androidx.recyclerview.widget.DividerItemDecoration
import com.ralrevel.price.component.TextWatcherEditText
import com.ralrevel.price.data.CarBookFilterInfo
import com.ralrevel.price.data.City
import com.ralrevel.price.data.FilterTag
import com.ralrevel.price.data.PlatformFilter
import com.ralrevel.price.help.CarBookFilters
import com.ralrevel.price.interfaces.FilterCheckCallback
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.amoycar.activity.CarSourceActivity
import com.peldevia.amoycar.activity.CarTypeActivity
import com.peldevia.amoycar.data.ModelInfo
import com.peldevia.amoycar.data.TwoInfo
import com.peldevia.amoycar.util.CarJsonParser
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.wrap.ViewWrapper
import com.peldevia.viewlibrary.Activity.BaseActivity
import com.peldevia.viewlibrary.MenuItemLayout
import com.trello.rxlifecycle.android.ActivityEvent
import java.lang.reflect.ParameterizedType

/**
 * Acts both as the view for PlatformCarFilterPresenter, which calls showCount and showError3, and
 * as the FilterCheckCallback handed to the range text watchers, whose onCheckSuccess rebuilds the
 * query.
 */
class PlatformCarFilterActivity : MVPActivity(), View.OnClickListener, PlatformCarFilterView, FilterCheckCallback {

    /**
     * Assigned in initData, so nothing may call bindMyFilterData or setData before that.
     */
    private lateinit var filterAdapter: RBAdapter<CarBookFilterInfo>
    /**
     * Inflated in initViews and added as the adapter footer in initData, so initViews must run
     * first or the lateinit read throws.
     */
    private lateinit var footerView: View
    /**
     * 1 is the local filter mode, 2 and 3 are the subscription modes (add and edit titles), and 0
     * only changes the brand picker depth in onClick.
     */
    private var activityType: Int = 0
    /**
     * The content of each of these three holders is the label shown in its menu row. For brandInfo
     * the value is a JSON object with brand, series, model and name keys.
     */
    private var brandInfo: CarBookFilterInfo? = null
    /**
     * value is a serialized TwoInfo whose attach field buildQueryParams sends as level.
     */
    private var levelInfo: CarBookFilterInfo? = null
    /**
     * value is the raw comma-separated source list, which may still contain the che300_prefer
     * marker.
     */
    private var sourceInfo: CarBookFilterInfo? = null
    /**
     * null means no area limit: buildQueryParams then removes the city and prov keys. It is also
     * cleared when the picker returns prov_id 0.
     */
    var city: City? = null
    private val tag = PlatformCarFilterActivity::class.java.simpleName
    /**
     * Lazy, so the presenter is first created by the loadCount call in buildQueryParams, which
     * only happens in mode 1.
     */
    private val presenter by lazy { PlatformCarFilterPresenter(mContext, this) }
    /**
     * Row order is fixed. buildQueryParams reads index 0 as price, 1 as mile, 2 as year, 3 to 8
     * and 10 to 12 as single-select keys, 9 and 11 as multi-select, and the optional 13 as
     * highlight config.
     */
    private val dataList = arrayListOf<CarBookFilterInfo>()
    /**
     * Restored only in mode 1. While it is non-empty, buildQueryParams sends it as model_name
     * instead of all brand/series/model keys. A brand pick carrying an id or name clears it, and
     * so does onReset.
     */
    private var modelName: String = ""
    /**
     * Rebuilt in place on each change rather than recreated, so every key that can become stale is
     * removed explicitly in buildQueryParams or onReset.
     */
    private val queryParams = ArrayMap<String, String>()
    /**
     * Replaced wholesale by the multi-city picker result. It is serialized to JSON for the
     * ignoreCity parameter and for the mode 1 cache.
     */
    var blockCities = arrayListOf<City>()

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("高级筛选")
        titleBar.showRightButton()
        titleBar.setRightButtonText("重置")
        titleBar.setRightClickListener(View.OnClickListener {
            // The reset button only acts in mode 1. Modes 2 and 3 hide it in initData anyway.
            if (activityType !=1) return@OnClickListener
            onReset()
        })
        // No parent is passed, so the footer is inflated without layout params from a container.
        footerView = layoutInflater.inflate(R.layout.activity_amoy_car_filter_footer, null)
        ViewWrapper.wrapContent(this)
    }


    override fun initData() {
        // Missing extra falls back to 0.
        activityType = intent.getIntExtra("bookCarActivityType", 0)
        findViewById<MenuItemLayout>(R.id.mill_city).setOnClickListener(this)
        findViewById<MenuItemLayout>(R.id.mill_black_city).setOnClickListener(this)
        findViewById<MenuItemLayout>(R.id.mill_brand).setOnClickListener(this)
        findViewById<MenuItemLayout>(R.id.mill_type).setOnClickListener(this)
        findViewById<MenuItemLayout>(R.id.mill_source).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_filter_yes).setOnClickListener(this)
        // In mode 1 the confirm button stays grey and unclickable until showCount reports a
        // non-zero count. Modes 2 and 3 enable it immediately with the subscribe label.
        findViewById<TextView>(R.id.tv_filter_yes).isClickable = false
        findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.text4))
        if (activityType == 2 || activityType == 3) {
            findViewById<TextView>(R.id.tv_filter_yes).isClickable = true
            findViewById<TextView>(R.id.tv_filter_yes).text = "立即订阅"
            findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.blue_2a8cff))
            titleBar.hideRightButton()
            when (activityType) {
                2 -> setTitleText("添加订阅条件")
                3 -> setTitleText("修改订阅条件")
            }
        }
        // Hides the bottom confirm bar while the soft keyboard is up (the lambda gets true) and
        // shows it again when it closes.
        setSoftInputListener {
            findViewById<RelativeLayout>(R.id.lin_filter_bottom).visibility = if (it) View.GONE else View.VISIBLE
        }

        // Each row is bound by bindMyFilterData. The footer is attached after the adapter is
        // built.
        filterAdapter = RBAdapter<CarBookFilterInfo>(mContext)                                    // Adapter
                .setLayoutId(R.layout.item_amoy_car_filter)                                                // item布局文件
                .setConverter { h, item -> bindMyFilterData(h as Holder, item) }                                               // 数据绑定
        filterAdapter.addFooterView(footerView)
        // The list never scrolls vertically by itself. The tag grids inside the rows turn
        // scrolling off the same way.
        findViewById<RecyclerView>(R.id.rv_car_filter).layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // 1 is DividerItemDecoration's vertical orientation, with a custom drawable.
        findViewById<RecyclerView>(R.id.rv_car_filter).addItemDecoration(DividerItemDecoration(this, 1).apply { setDrawable(resources.getDrawable(R.drawable.assess_item_divider)) })
        findViewById<RecyclerView>(R.id.rv_car_filter).adapter = filterAdapter
        // Both loaders fill dataList and the brand/level/source holders. buildQueryParams reads
        // both, so it has to come after them.
        if (activityType == 1) {
            loadLocalFilter()
        } else {
            loadSubscribeFilter()
        }
        buildQueryParams()

    }

    /**
     * 订阅模式：根据传入的订阅条件初始化筛选项
     */
    private fun loadSubscribeFilter() {
        // Without an info extra an empty PlatformFilter is used, so every section falls through to
        // its "unlimited" label.
        val info = intent.getParcelableExtra<PlatformFilter>("info") ?: PlatformFilter()
        // Label priority is city name, then province name, then the nationwide label. Only the
        // label is set here.
        var cityName = if (!info.city_name.isNullOrEmpty()) info.city_name else if (!info.prov_name.isNullOrEmpty()) info.prov_name else "全国"
        findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityName)

        val blackCityStr = if (!info.ignore_cities.isNullOrEmpty()) {
            // A first ignored entry with city 0 counts as "no blocked cities", and blockCities
            // stays empty.
            if (info.ignore_cities[0].city == 0) "无"
            else {
                info.ignore_cities.forEach {
                    // City and province names are looked up from their ids through CityHelp.
                    blockCities.add(City(it.city, CityHelp.getCityNameById(it.city),
                            it.prov, CityHelp.getProvinceNameById(it.prov)))
                }
                // Shows at most two names joined with "、" and appends the total when there are
                // more. For example, blocked A, B, C, D, E gives "A、B等5个". The list is non-empty
                // here, so reduce has at least one element.
                val blackCityStr = blockCities.take(2).map { it.city_name }.reduce { acc, it -> "$acc、$it" }
                if (blockCities.size > 2) {
                    "${blackCityStr}等${blockCities.size}个"
                } else {
                    blackCityStr
                }
            }
        } else { "无" }
        findViewById<MenuItemLayout>(R.id.mill_black_city).setTextMenuContent(blackCityStr)

        // A blank brand id or "0" means no brand limit. That holder has no tags and no value, so
        // buildQueryParams sends the "0" defaults.
        brandInfo = if (info.brand_id.isNullOrBlank() || info.brand_id == "0") {
            CarBookFilterInfo("品牌", "选择品牌", null).apply {
                content = "不限品牌"
            }
        } else {
            CarBookFilterInfo("品牌", "选择品牌", arrayListOf(
                    FilterTag("brand", info.brand_id ?: ""),
                    FilterTag("series", info.series_id ?: ""),
                    FilterTag("model", info.model_id ?: ""))).apply {
                // The label uses the most specific level that has an id: model name, then series
                // name, then brand name.
                content = if (!info.model_id.isNullOrBlank()) info.model_name else if (!info.series_id.isNullOrBlank()) info.series_name else if (!info.brand_id.isNullOrBlank()) info.brand_name else "不限品牌"
                // Writes the same keys the brand picker writes in onClick and buildQueryParams
                // reads back. A missing id becomes "0".
                value =  JsonUtil.toJson(JsonObject().apply {
                    addProperty("brand", info.brand_id ?: "0")
                    addProperty("series", info.series_id ?: "0")
                    addProperty("model", info.model_id ?: "0")
                    addProperty("brandName", info.brand_name)
                    addProperty("seriesName", info.series_name)
                    addProperty("modelName", info.model_name)
                })
            }
        }
        findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(brandInfo?.content)

        levelInfo = if (info.level.isNullOrEmpty()) {
            CarBookFilterInfo("车辆级别", "选择级别", null).apply {
                content = "不限级别"
            }
        } else {
            CarBookFilterInfo("车辆级别", "选择级别", arrayListOf(FilterTag("level", info.level!!))).apply {
                // Splits the level codes, drops trailing empty pieces and keeps only codes with a
                // valid main category. For example, "a,b,," becomes [a, b]. If every piece is
                // empty, indexOfLast gives -1 and the sublist is empty.
                val carLevels: Array<String> = info.level!!.split(",").let {
                    it.subList(fromIndex = 0, toIndex = it.indexOfLast { item -> item.isNotEmpty() } + 1) }.filter {
                    CommonUtil.isValidString(CommonUtil.findMainCategory(it))
                }.toTypedArray()
                // The label is the comma-joined main categories, or the unlimited-level label when
                // no code survives the filter.
                val levels = if (carLevels.isNotEmpty()) carLevels.map { CommonUtil.findMainCategory(it) }
                        .reduce { acc, s -> "$acc,$s" } ?: ""
                                else "不限级别"
                content = levels
                // Stored in the TwoInfo shape the level picker returns, so buildQueryParams and
                // the mill_type click can decode it the same way.
                value = JsonUtils.toJson3(TwoInfo(levels, info.level, "no_check"))
            }
        }
        findViewById<MenuItemLayout>(R.id.mill_type).setTextMenuContent(levelInfo?.content)

        // An empty or missing car_source gives an empty value, so buildQueryParams removes both
        // carSource and ownBusiness.
        sourceInfo = if (info.car_source.isNullOrEmpty() || info.car_source?.split(",").isNullOrEmpty()) {
            CarBookFilterInfo("来源平台", "选择来源", null).apply {
                content = "不限平台"
                value = ""
            }
        } else CarBookFilterInfo("来源平台", "选择来源", arrayListOf(FilterTag("carSource", info.car_source!!))).apply {
            // Trailing empty pieces are dropped, and entries without a known main label or equal
            // to che300_prefer are left out of the label only.
            val carSources: Array<String> = info.car_source!!.split(",".toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray().filter { CommonUtil.isValidString(CarJsonParser.findMainByAttach(it)) && it != "che300_prefer" }.toTypedArray()
            content =  if (carSources.isNotEmpty()) carSources.map { CarJsonParser.findMainByAttach(it) }
                    .reduce { acc, s -> "$acc,$s" } ?: "" else "不限平台"
            // Keeps the raw string, che300_prefer included, because buildQueryParams strips that
            // marker and turns it into ownBusiness=1.
            value = info.car_source
        }
        findViewById<MenuItemLayout>(R.id.mill_source).setTextMenuContent(sourceInfo?.content)

        // The tag rows come from the subscription info rather than from the cache.
        dataList.addAll(SubscribeApi.buildFilterInfos(this, info))
        filterAdapter.setData(dataList)
    }

    /**
     * 平台车源筛选：从本地缓存恢复上次的筛选条件
     */
    private fun loadLocalFilter() {
        // Written by submitFilter in mode 1, and set to an empty string when no city was chosen.
        val cityListStr = SharedUtil.getString(mContext, "platform_city_list")
        val cityName = if (cityListStr.isNotEmptyStr()) {
            val cityType = object : TypeToken<City>() {}.type
            city = Gson().fromJson(cityListStr!!, if (cityType is ParameterizedType && TypeUtils.isWildcard(cityType)) cityType.rawType else TypeUtils.removeWildcards(cityType))
            // city_id 0 marks a whole province, so the label becomes the province name. Otherwise
            // it is the city name, the same rule the city picker uses in onClick.
            pick(city!!.city_id == 0,
                    city!!.prov_name,
                    city!!.city_name)
        } else {
            "全国"
        }
        findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityName)
        // Defaults to "[]", so Gson yields an empty list and the row shows "无".
        val cityBlackListStr = SharedUtil.getString(mContext, "platform_city_block_list") ?: "[]"
        val blockCitiesType = object : TypeToken<ArrayList<City>>() {}.type
        // Same Type resolution as for the single City above, here for ArrayList<City>.
        blockCities = Gson().fromJson(cityBlackListStr, if (blockCitiesType is ParameterizedType && TypeUtils.isWildcard(blockCitiesType)) blockCitiesType.rawType else TypeUtils.removeWildcards(blockCitiesType))
        findViewById<MenuItemLayout>(R.id.mill_black_city).setTextMenuContent(if (blockCities.isNotEmpty()) {
            val blackCityStr = blockCities.take(2).map { it.city_name }.reduce { acc, it -> "$acc、$it" }
            if (blockCities.size > 2) {
                "${blackCityStr}等${blockCities.size}个"
            } else {
                blackCityStr
            }
        } else { "无" })

        // The whole CarBookFilterInfo holder is cached as JSON by submitFilter, so content and
        // value come back together.
        val brandStr = SharedUtil.getString(mContext, "param_platform_car_filter_brand")
        brandInfo = if (brandStr.isNullOrEmpty()) {
            CarBookFilterInfo("品牌", "选择品牌", null).apply {
                content = "不限品牌"
            }
        } else {
            JsonUtil.fromJson(brandStr, CarBookFilterInfo::class.java) as CarBookFilterInfo
        }
        findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(brandInfo?.content)

        // An empty cached string leaves modelName as "", so the brand keys are used.
        val modelStr = SharedUtil.getString(mContext, "param_platform_car_filter_model_name")
        if (!modelStr.isNullOrEmpty()) {
            modelName = modelStr
        }

        val levelStr = SharedUtil.getString(mContext, "param_platform_car_filter_level")
        levelInfo = if (levelStr.isNullOrEmpty()) {
            CarBookFilterInfo("车辆级别", "选择级别", null).apply {
                content = "不限级别"
            }
        } else {
            JsonUtil.fromJson(levelStr, CarBookFilterInfo::class.java) as CarBookFilterInfo
        }
        findViewById<MenuItemLayout>(R.id.mill_type).setTextMenuContent(levelInfo?.content)

        val sourceStr = SharedUtil.getString(mContext, "param_platform_car_filter_source")
        // The literal string "null" is treated the same as a missing entry.
        sourceInfo = if (sourceStr.isNullOrEmpty() || "null" == sourceStr) {
            CarBookFilterInfo("来源平台", "选择来源", null).apply { content = "不限平台" }
        } else {
            JsonUtil.fromJson(sourceStr, CarBookFilterInfo::class.java) as CarBookFilterInfo
        }
        findViewById<MenuItemLayout>(R.id.mill_source).setTextMenuContent(sourceInfo?.content)

        val filterListStr = SharedUtil.getString(mContext, "params_platform_car_filter_list_key")
        if (filterListStr.isNullOrEmpty()) {
            // With no cached rows, the default rows from CarBookFilters are used.
            dataList.addAll(CarBookFilters.buildFilters(this))
        } else {
            val localData = JsonUtil.fromJson(filterListStr, object : TypeToken<ArrayList<CarBookFilterInfo>>() {}) as ArrayList<CarBookFilterInfo>
            // The tag lists of rows 1, 2 and 8 are replaced with fresh ones while the saved
            // selections stay. This needs at least nine cached rows.
            localData[1].tags = CarBookFilters.mileageTags() // 里程
            localData[2].tags = CarBookFilters.ageTags() // 车龄
            localData[8].tags = CarBookFilters.emissionTags() // 车辆排放标准

            // 亮点配置同步逻辑，未开启时直接返回
            if (!HighlightConfigStore.isHighlightEnabled(mContext)) {
                dataList.addAll(localData)
                filterAdapter.setData(dataList)
                return
            }
            val configTags = CarBookFilters.platformCarTags(this) as ArrayList<FilterTag>
            // A cached row 13 exists. Its selected indexes are turned into tag keys, and indexes
            // past the old tag list are skipped.
            if (localData.size > 13) {
                val oldTags = localData[13].tags
                val selectedNames = ArrayList<String>()
                for (index in localData[13].selectedIndex) {
                    if (index < oldTags.size) {
                        selectedNames.add(oldTags[index].key)
                    }
                }
                // The keys are mapped onto positions in the current config. For example, old
                // selected keys [x, z] against new tags [any, y, z] give {2}. If no key survives,
                // the set stays empty.
                if (configTags.isNotEmpty()) {
                    // 新旧配置都存在 → 同步更新
                    val validIndexes = ArraySet<Int>()
                    // Nothing was selected before, so index 0, the unlimited entry, is selected.
                    if (selectedNames.isEmpty()) {
                        validIndexes.add(0) // 默认选中不限
                    } else {
                        for (index in 0 until configTags.size) {
                            if (selectedNames.contains(configTags[index].key)) {
                                validIndexes.add(index)
                            }
                        }
                    }
                    // Builds a fresh tag list again rather than reusing configTags.
                    localData[13].tags = CarBookFilters.platformCarTags(this)
                    localData[13].selectedIndex = validIndexes
                } else if (localData.size > 13) {
                    // 新配置关闭 → 删除选项
                    localData.removeAt(13)
                }
            } else if (localData.size <= 13) {
                // No cached highlight row but the config now has tags, so a new row is appended
                // with index 0 preselected.
                if (!configTags.isNullOrEmpty()) {
                    // 新配置开启 + 旧配置缺失 → 补充选项
                    val newFilter = CarBookFilterInfo("亮点配置（多选）", "", configTags, true, false, 2)
                    newFilter.selectedIndex.add(0)
                    localData.add(newFilter)
                }
            }
            dataList.addAll(localData)
        }

        filterAdapter.setData(dataList)
    }

    private fun bindMyFilterData(holder: Holder?, info: CarBookFilterInfo?) {
        // Binds one row: title, description, a grid of tags and, for rows with isShowInput, a
        // lower/upper range pair wired to the same CarBookFilterInfo.
        Log.e(tag, info?.name)
        holder?.setText(R.id.tv_car_filter_title, info?.name)
        holder?.setText(R.id.tv_car_filter_desc, info?.descripe)
        holder?.setChecked(R.id.ll_car_filter_input, info?.isShowInput!!)
        // The error tip is hidden for rows without range inputs, and its text is otherwise left to
        // the range watcher.
        val tips = (holder?.findView(R.id.tv_car_filter_error) as TextView?)!!
        if (!info?.isShowInput!!) {
            tips.visibility = View.GONE
        }
        val leftLimit = (holder?.findView(R.id.ret_input_lower) as TextWatcherEditText?)!!
        val rightLimit = (holder?.findView(R.id.ret_input_upper) as TextWatcherEditText?)!!
        // The inputs carry the row position as their tag.
        leftLimit.tag = holder!!.position
        rightLimit.tag = holder.position
        // Rows are recycled, so the watchers from an earlier binding are removed first. Otherwise
        // typing would also write into another row's info.
        leftLimit.clearWatchers()
        rightLimit.clearWatchers()
        var column = info!!.itemColumn
        // A row without a column count gets a three-column grid.
        if (column < 1) column = 3
        val itemRightDecoration = object : GridLayoutManager(this@PlatformCarFilterActivity, column) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val tagAdapter = RBAdapter<FilterTag>(this)
                .setLayoutId(R.layout.item_amoy_car_tag_filter)
                .withData(info.tags)
                .setConverter(ItemConverter<FilterTag> { tagHolder, tagInfo ->
                    val nameLeft = tagHolder.findView<View>(R.id.left)
                    val nameRight = tagHolder.findView<View>(R.id.right)
                    // Only the right spacer is shown, and only for cells not in the last column.
                    // With 3 columns, positions 0, 1, 3 and 4 show it while 2 and 5 hide it.
                    if (tagHolder.position % column < column - 1) {
                        nameRight.showView()
                        nameLeft.goneView()
                    } else {
                        nameRight.goneView()
                        nameLeft.goneView()
                    }
                    val root = tagHolder.findView(R.id.filter_tag_radio) as RadioButton?
                    if (info.selectedIndex != null) {
                        // The checked state is driven only by selectedIndex, so
                        // notifyDataSetChanged is enough to repaint the selection.
                        root?.isChecked = info.selectedIndex.contains(tagHolder.position)
                        root?.text = tagInfo?.name
                    }
                    tagHolder.setOnClickListener(R.id.filter_tag_radio) {
                        // After a tag is chosen, any manual range is emptied and unfocused so the
                        // tag wins. The query is then rebuilt and the whole list rebound, which
                        // refreshes this row's grid too.
                        info.addOrSetSelectedIndex(tagHolder.position)
                        if (info.isShowInput) {
                            clearInputIfInvalid(leftLimit)
                            clearInputIfInvalid(rightLimit)
                            NetworkUtil.hideKeyboard(mContext)
                        }
                        buildQueryParams()
                        filterAdapter.notifyDataSetChanged()
                    }
                })
        val tagList = holder?.itemView?.findViewById<View>(R.id.rv_filter_tag_list) as RecyclerView
        tagList.layoutManager = itemRightDecoration
        tagList.adapter = tagAdapter
        // With a selection containing index 0 the inputs are cleared. With no selection and a
        // non-zero saved range, the saved text is shown again.
        if (info.isShowInput) {
            if (info.selectedIndex.size > 0) {
                if (info.selectedIndex.contains(0)) {
                    clearInputIfInvalid(leftLimit)
                    clearInputIfInvalid(rightLimit)
                    NetworkUtil.hideKeyboard(mContext)
                }
            } else if (info.limitLower != 0f || info.limitUpper != 0f) {
                leftLimit.setText(info.limitLowerStr)
                rightLimit.setText(info.limitUpperStr)
            }

            // Focusing either input clears the tag selection, so buildQueryParams falls back to
            // limitLowerStr/limitUpperStr for this row.
            leftLimit.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    info.selectedIndex.clear()
                    tagAdapter.notifyDataSetChanged()
                }
            }
            // Consumes every editor action and only hides the keyboard.
            leftLimit.setOnEditorActionListener { v, actionId, event ->
                NetworkUtil.hideKeyboard(mContext)
                true
            }
            // The info fields are updated before super runs. Non-numeric text stores 0f while the
            // raw text is kept, and the raw text is what buildQueryParams turns into the range
            // string.
            leftLimit.addTextChangedListener(object : FilteredRangeTextWatcher(leftLimit, leftLimit, rightLimit, tips, this@PlatformCarFilterActivity) {
                override fun afterTextChanged(s: Editable) {
                    info.limitLower = leftLimit.text.toString().toFloatOrNull() ?: 0f
                    info.limitLowerStr = leftLimit.text.toString()
                    super.afterTextChanged(s)
                }
            })
            rightLimit.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    info.selectedIndex.clear()
                    tagAdapter.notifyDataSetChanged()
                }
            }
            rightLimit.setOnEditorActionListener { v, actionId, event ->
                NetworkUtil.hideKeyboard(mContext)
                true
            }
            // Mirror of the lower watcher for limitUpper and limitUpperStr.
            rightLimit.addTextChangedListener(object : FilteredRangeTextWatcher(rightLimit, leftLimit, rightLimit, tips, this@PlatformCarFilterActivity) {
                override fun afterTextChanged(s: Editable) {
                    info.limitUpper = rightLimit.text.toString().toFloatOrNull() ?: 0f
                    info.limitUpperStr = rightLimit.text.toString()
                    super.afterTextChanged(s)
                }
            })
        }
    }

    private fun clearInputIfInvalid(editText: EditText) {
        // Setting empty text fires the watchers above, which reset the row's limit to 0f and its
        // string to "".
        if (!CommonUtil.isBlank(editText.text.toString())) {
            editText.setText("")
        }
        if (editText.hasFocus()) {
            editText.clearFocus()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_amoy_car_filter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mill_city -> {
                // The picker result sets the label: prov_id 0 means nationwide and clears city,
                // city_id 0 means a whole province, and anything else is a single city.
                ActivityResultStarter.with(this).request(Intent(this, GetCityActivity::class.java),
                        "hasBaseCity" to true,
                        "showCountry" to true,
                        "showRecently" to true)
                        .toCityObservable()
                        .subscribe({
                            city = it
                            val cityName = if (it.prov_id == 0) {
                                city = null
                                "全国"
                            } else if (it.city_id == 0) {
                                it.prov_name
                            } else {
                                it.city_name
                            }
                            findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityName)
                            buildQueryParams()
                        }, { it.printStackTrace() })
            }
            R.id.mill_black_city -> {
                // Multi-select with at most 10 cities. The current list is passed in so it starts
                // preselected.
                ActivityResultStarter.with(this).request(Intent(this, GetCityActivity::class.java),
                        "choseMore" to true,
                        "maxCityNums" to 10,
                        "cityList" to blockCities)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .toCityListObservable()
                        .subscribe({
                            blockCities = it
                            // Same two-name label format as the loaders.
                            findViewById<MenuItemLayout>(R.id.mill_black_city).setTextMenuContent(if (blockCities.isNotEmpty()) {
                                val blackCityStr = blockCities.take(2).map { city -> city.city_name }.reduce { acc, name -> "$acc、$name" }
                                if (blockCities.size > 2) {
                                    "${blackCityStr}等${blockCities.size}个"
                                } else {
                                    blackCityStr
                                }
                            } else { "无" })
                            buildQueryParams()
                        }, { it.printStackTrace() })
            }
            R.id.mill_brand -> {
                // Mode 0 asks the selector for three levels, modes 1 to 3 for two, and any other
                // value for 0.
                val carSelectLevel = when (activityType) {
                    0 -> 3
                    1, 2, 3 -> 2
                    else -> 0
                }
                ActivityResultStarter.with(this).request(Intent(this, CarSelectorActivity::class.java),
                        "enableNoLimit" to true,
                        "category" to "default",
                        "carSelectLevel" to carSelectLevel)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe({ result ->
                            var carModelName: String? = null
                            var carModelId = 0
                            // A non-null noLimit means the user stopped at an "unlimited" choice.
                            // Ids of -1 become 0, and the noLimit text becomes the label.
                            val noLimit = result.getStringExtra("noLimit")
                            val brandName: String?
                            val seriesName: String?
                            val brand: Int
                            val series: Int

                            if (noLimit != null) {
                                brand = result.getIntExtra("brandId", 0).let { if (it == -1) 0 else it }
                                series = result.getIntExtra("seriesId", 0).let { if (it == -1) 0 else it }
                                brandName = result.getStringExtra("brandName")
                                seriesName = result.getStringExtra("series_name")
                                brandInfo?.content = noLimit

                            } else {
                                // Otherwise the result must carry a ModelInfo, or the cast throws.
                                // Its name becomes the label and its id the model id.
                                val modelInfo = result.getSerializableExtra("modelInfo") as ModelInfo
                                brand = result.getIntExtra("brandId", 0)
                                series = result.getIntExtra("seriesId", 0)
                                brandName = result.getStringExtra("brandName")
                                seriesName = result.getStringExtra("series_name")
                                carModelName = modelInfo.name
                                carModelId = modelInfo.id
                                brandInfo?.content = carModelName
                            }
                            // A pick with a brand, a series or a brand name replaces a cached
                            // model_name search. Without one, the cached modelName keeps taking
                            // precedence.
                            if (brand > 0 || series > 0 || brandName != null) {
                                modelName = ""
                            }
                            findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(brandInfo?.content)
                            // Ids are stored as strings under the same keys buildQueryParams
                            // reads. Model is "0" for unlimited picks.
                            val info = JsonObject()
                            info.addProperty("brand", brand.toString())
                            info.addProperty("series", series.toString())
                            info.addProperty("model", carModelId.toString())
                            info.addProperty("brandName", brandName)
                            info.addProperty("seriesName", seriesName)
                            info.addProperty("modelName", carModelName)
                            brandInfo?.value = JsonUtil.toJson(info)
                            buildQueryParams()
                        }, { it.printStackTrace() })
            }
            R.id.mill_type -> {
                val info2: TwoInfo
                // The picker is seeded with the current level, or with an unlimited default when
                // no level has been chosen.
                info2 = if (levelInfo?.value.isNullOrEmpty()) {
                    TwoInfo().apply {
                        main = "不限级别"
                        attach = ""
                        other = "no_check"
                    }
                } else {
                    JsonUtil.fromJson(levelInfo?.value, TwoInfo::class.java) as TwoInfo
                }
                ActivityResultStarter.with(this).request(Intent(this, CarTypeActivity::class.java), "select" to info2)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ result ->
                    val car = result.getSerializableExtra("info") as TwoInfo
                    // main becomes the label and the whole TwoInfo the value, so attach reaches
                    // the query as level.
                    levelInfo?.content = car.main
                    levelInfo?.value = JsonUtil.toJson(car)
                    findViewById<MenuItemLayout>(R.id.mill_type).setTextMenuContent(levelInfo?.content)
                    buildQueryParams()
                })
            }
            R.id.mill_source -> {
                val info: TwoInfo
                // The current label and raw source string go in as main and attach. The returned
                // attach becomes the new value.
                info = if (sourceInfo?.value.isNullOrEmpty()) {
                    TwoInfo().apply {
                        main = "不限平台"
                        attach = ""
                    }
                } else {
                    TwoInfo().apply {
                        main = sourceInfo?.content
                        attach = sourceInfo?.value
                    }
                }
                ActivityResultStarter.with(this).request(Intent(this, CarSourceActivity::class.java), "select" to info)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ result ->
                    val car = result.getSerializableExtra("info") as TwoInfo
                    sourceInfo?.content = car.main
                    sourceInfo?.value = car.attach
                    findViewById<MenuItemLayout>(R.id.mill_source).setTextMenuContent(sourceInfo?.content)
                    buildQueryParams()
                })
            }
            R.id.tv_filter_yes -> {
                submitFilter()
            }
        }
    }

    override fun showError3(error: String) {
        // Logs and toasts the presenter's error message unchanged.
        Log.e(tag, "loadCarsNumberFailure:" + error)
        ToastUtil2.show(mContext, error)
    }

    /**
     * 车源数量查询结果返回
     *
     * 当筛数为0时按钮无法点击
     */
    override fun showCount(count: String, type: String) {
        // A count of "0" greys out and disables the button with a "no matching cars" label. Any
        // other count enables it.
        if (count == "0") {
            findViewById<TextView>(R.id.tv_filter_yes).textSize = 17f
            findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.text4))
            findViewById<TextView>(R.id.tv_filter_yes).text = "无符合车源"
            findViewById<TextView>(R.id.tv_filter_yes).isClickable = false
            return
        }
        findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.blue_2a8cff))
        findViewById<TextView>(R.id.tv_filter_yes).isClickable = true
        // "local" shows the count at 17sp and "near" a nearby count at 15sp. For example, "12"
        // with "local" reads "查看12条车源". Other types keep the previous text.
        when (type) {
            "local" -> {
                findViewById<TextView>(R.id.tv_filter_yes).textSize = 17f
                findViewById<TextView>(R.id.tv_filter_yes).text = "查看${count}条车源"
            }
            "near" -> {
                findViewById<TextView>(R.id.tv_filter_yes).textSize = 15f
                findViewById<TextView>(R.id.tv_filter_yes).text = "查看周边${count}条车源"
                findViewById<TextView>(R.id.tv_filter_yes).isClickable = true
            }
        }
    }

    fun releaseResources() {
    }

    override fun onCheckSuccess() {
        Log.i(tag, "onCheckSuccess called!")
        // Reached through FilterCheckCallback from the range watchers, so a valid manual range
        // refreshes the query.
        buildQueryParams()
    }

    override fun onReset() {
        Log.i(tag, "onReset called!")
        // 数据清空
        NetworkUtil.hideKeyboard(mContext)
        city = null
        modelName = ""
        // buildQueryParams only ever sets model_name and never removes it, so it has to be dropped
        // here.
        queryParams.remove("model_name")
        findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent("全国")
        blockCities.clear()
        findViewById<MenuItemLayout>(R.id.mill_black_city).setTextMenuContent("无")
        brandInfo = CarBookFilterInfo("品牌", "选择品牌", null).apply {
            content = "不限品牌"
        }
        findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(brandInfo!!.content)
        levelInfo = CarBookFilterInfo("车辆级别", "选择级别", null).apply {
            content = "不限级别"
        }
        findViewById<MenuItemLayout>(R.id.mill_type).setTextMenuContent(levelInfo!!.content)

        sourceInfo = CarBookFilterInfo("来源平台", "选择来源", null).apply {
            content = "不限平台"
        }
        findViewById<MenuItemLayout>(R.id.mill_source).setTextMenuContent(sourceInfo!!.content)
        // The rows are rebuilt from defaults, which discards manual ranges and every tag
        // selection.
        dataList.clear()
        dataList.addAll(CarBookFilters.buildFilters(this))
        filterAdapter.setData(dataList)
        buildQueryParams()
    }

    private fun submitFilter() {
        val data = Intent()
        // Refreshes ignoreCity even if buildQueryParams returned early.
        queryParams["ignoreCity"] = JsonUtils.toJson3(blockCities)
        // In mode 1 the block list is always saved, even when it is empty.
        if (activityType == 1) {
            SharedUtil.putString(mContext, "platform_city_block_list", JsonUtils.toJson3(blockCities))
        }

        var selectedBlackCity = false
        // When a city is chosen it goes into the result as JSON and, in mode 1, into the cache. A
        // city_id that matches any blocked city is a conflict.
        city?.let {
            data.putExtra("city", JsonUtils.toJson3(it))
            if (activityType == 1) {
                SharedUtil.putString(mContext, "platform_city_list", JsonUtils.toJson3(city!!))
            }
            selectedBlackCity = blockCities.any { c -> city!!.city_id == c.city_id }
        }
        // An empty string makes loadLocalFilter show the nationwide label next time.
        if (city == null && activityType == 1) {
            SharedUtil.putString(mContext, "platform_city_list", "")
        }
        // On conflict the button is disabled and nothing further is saved or returned. The city
        // and block list were already written above.
        if (selectedBlackCity) {
            findViewById<TextView>(R.id.tv_filter_yes).isClickable = false
            findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.text4))
            Log.e(tag, "area conflict...")
            ToastUtil2.show(mContext, "车辆地区和屏蔽城市矛盾，请重新选择", Gravity.CENTER)
            return
        }
        // These keys are the ones loadLocalFilter reads back.
        if (activityType == 1) {
            SharedUtil.putString(mContext, "param_platform_car_filter_brand", JsonUtil.toJson(brandInfo))
            SharedUtil.putString(mContext, "param_platform_car_filter_level", JsonUtil.toJson(levelInfo))
            SharedUtil.putString(mContext, "param_platform_car_filter_source", JsonUtil.toJson(sourceInfo))
            SharedUtil.putString(mContext, "params_platform_car_filter_list_key", JsonUtil.toJson(dataList))
        }
        (queryParams.filter { it.key != "city" && it.key != "prov" }).forEach { data.putExtra(it.key, it.value) }
        if (activityType == 1) {
            setResult(Activity.RESULT_OK, data)
            finish()
        } else {
            // The subscription id comes from the same info extra, and an empty id is passed when
            // there is none.
            val info = intent.getParcelableExtra<PlatformFilter>("info") ?: PlatformFilter()
            EventTracker(mContext).put("来源", "平台车源订阅编辑页").track("平台车源订阅成功")
            SubscribeApi.addSubscribe(this,
                    info.id ?: "",
                    SubscribeApi.toServerParams(SubscribeApi.parseIntentParams(data.clone() as Intent))) {
                finish()
            }
        }
    }

    /**
     * 根据当前筛选条件组装查询参数，并查询符合条件的车源数量
     */
    private fun buildQueryParams() {
        // A chosen city adds both ids. Otherwise both keys are removed, so a cleared city does not
        // linger.
        city?.let { queryParams["city"] = it.city_id.toString(); queryParams["prov"] = it.prov_id.toString()} ?: run { queryParams.remove("city"); queryParams.remove("prov") }
        queryParams["ignoreCity"] = JsonUtils.toJson3(blockCities)
        // Same conflict rule as submitFilter. Returning early leaves the rest of queryParams as it
        // was and requests no count.
        val selectedBlackCity = city != null && blockCities.isNotEmpty() && blockCities.any { c -> city!!.city_id == c.city_id }
        if (selectedBlackCity) {
            findViewById<TextView>(R.id.tv_filter_yes).isClickable = false
            findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.text4))
            Log.e(tag, "area conflict...")
            ToastUtil2.show(mContext, "车辆地区和屏蔽城市矛盾，请重新选择", Gravity.CENTER)
            return
        }
        // The subscription modes re-enable the button once any conflict is gone. Mode 1 waits for
        // showCount.
        if (activityType != 1) {
            findViewById<TextView>(R.id.tv_filter_yes).isClickable = true
            findViewById<TextView>(R.id.tv_filter_yes).setBackgroundColor(resources.getColor(R.color.blue_2a8cff))
        }
        // Without a brand value, for example after a reset, ids default to "0" and names to "".
        var model = "0"
        var brand = "0"
        var series = "0"
        var brandName = ""
        var seriesName = ""
        var modelName = ""
        if (!brandInfo?.value.isNullOrEmpty()) {
            model = JsonUtil.getString(brandInfo?.value, "model")
            brand = JsonUtil.getString(brandInfo?.value, "brand")
            series = JsonUtil.getString(brandInfo?.value, "series")
            brandName = JsonUtil.getString(brandInfo?.value, "brandName")
            seriesName = JsonUtil.getString(brandInfo?.value, "seriesName")
            modelName = JsonUtil.getString(brandInfo?.value, "modelName")
        }
        queryParams["model"] = model
        queryParams["brand"] = brand
        queryParams["series"] = series
        queryParams["brandName"] = brandName
        queryParams["series_name"] = seriesName
        queryParams["modelName"] = modelName
        queryParams["carName"] = brandInfo?.content
        // A non-empty cached modelName replaces every brand, series, model and name key with a
        // single model_name.
        if (this.modelName.isNotEmpty()) {
            queryParams["model_name"] = this.modelName
            queryParams.remove("model")
            queryParams.remove("brand")
            queryParams.remove("series")
            queryParams.remove("brandName")
            queryParams.remove("series_name")
            queryParams.remove("modelName")
            queryParams.remove("carName")
        }
        val info: TwoInfo
        // With no level chosen, attach is "" and level is sent empty.
        if (!levelInfo?.value.isNullOrEmpty()) {
            info = JsonUtil.fromJson(levelInfo?.value, TwoInfo::class.java) as TwoInfo
        } else {
            info = TwoInfo()
            info.main = "不限级别"
            info.attach = ""
            info.other = "no_check"
        }
        queryParams["level"] = info.attach
        if (!sourceInfo?.value.isNullOrEmpty()) {
            var value = sourceInfo?.value!!
            // The che300_prefer marker is removed from carSource and sent as ownBusiness=1. For
            // example, "a,che300_prefer,b" becomes "a,,b", then "a,b", and "che300_prefer,a"
            // becomes ",a", then "a". On its own the marker leaves carSource "".
            if (value.contains("che300_prefer")) {
                value = value.replace("che300_prefer", "").replace(",,", ",")
                if (value.startsWith(","))  {
                    value = value.substring(1)
                }
                if (value.endsWith(","))  {
                    value = value.substring(0, value.length-1)
                }
                queryParams["ownBusiness"] = "1"
            } else {
                queryParams.remove("ownBusiness")
            }
            queryParams["carSource"] = value
        } else {
            queryParams.remove("ownBusiness")
            queryParams.remove("carSource")
        }
        // With no rows, nothing row-based is set and no count is requested.
        if (dataList.isEmpty()) {
            CarBookFilters.buildFilters(this)
            return
        }
        if (!dataList[0].isSupportMultiSelect) {
            // Price takes the selected tag's key. Without a selection it uses the manual range,
            // and with both ends empty it falls back to the first tag.
            val postion = dataList[0].selectedIndex.firstOrNull()
            var checkValue = ""
            if (postion != null) {
                checkValue = dataList[0].tags[postion].key
            } else {
                // 手动输入区间时使用
                var start = dataList[0].limitLowerStr
                var end = dataList[0].limitUpperStr
                if (start.isNullOrEmpty() && end.isNullOrEmpty()) {
                    checkValue = dataList[0].tags[0].key
                } else {
                    val fliterValue = StringBuilder("")
                    // An empty lower bound becomes "0", and a trailing dot gets a 0 appended.
                    // Lower "" with upper "20" gives "0-20". Lower "5." with empty upper gives
                    // "5.0-", and the dash is then removed to leave "5.0".
                    start = if (start.isNullOrEmpty()) "0" else start
                    fliterValue.append(if (start.isNotEmpty() && start.endsWith(".")) "${start}0" else start)
                    fliterValue.append("-")
                    end = if (end.isNullOrEmpty()) "" else end
                    fliterValue.append(if (end.isNotEmpty() && end.endsWith(".")) "${end}0" else end)
                    checkValue = if (end.isNullOrEmpty()) fliterValue.toString().replace("-", "") else fliterValue.toString()
                }
            }
            queryParams["price"] = checkValue
        }
        if (!dataList[1].isSupportMultiSelect) {
            val postion = dataList[1].selectedIndex.firstOrNull()
            var checkValue = if (postion != null) {
                dataList[1].tags[postion].key
            } else {
                // 手动输入区间时使用
                if (dataList[1].limitLower == 0.toFloat() && dataList[1].limitUpper == 0.toFloat()) {
                    dataList[1].tags[0].key
                } else {
                    var start = dataList[1].limitLowerStr
                    var end = dataList[1].limitUpperStr
                    if (start.isNullOrEmpty() && end.isNullOrEmpty()) {
                        dataList[1].tags[0].key
                    } else {
                        val fliterValue = StringBuilder("")
                        start = if (start.isNullOrEmpty()) "0" else start
                        fliterValue.append(if (start.isNotEmpty() && start.endsWith(".")) "${start}0" else start)
                        fliterValue.append("-")
                        end = if (end.isNullOrEmpty()) "" else end
                        fliterValue.append(if (end.isNotEmpty() && end.endsWith(".")) "${end}0" else end)
                        if (end.isNullOrEmpty()) fliterValue.toString().replace("-", "") else fliterValue.toString()
                    }
                }
            }
            queryParams["mile"] = checkValue
        }

        if (!dataList[2].isSupportMultiSelect) {
            val postion = dataList[2].selectedIndex.firstOrNull()
            var checkValue = if (postion != null) {
                dataList[2].tags[postion].key
            } else {
                // 手动输入区间时使用
                if (dataList[2].limitLower == 0.toFloat() && dataList[2].limitUpper == 0.toFloat()) {
                    dataList[2].tags[0].key
                } else {
                    var start = dataList[2].limitLowerStr
                    var end = dataList[2].limitUpperStr
                    if (start.isNullOrEmpty() && end.isNullOrEmpty()) {
                        dataList[2].tags[0].key
                    } else {
                        val fliterValue = StringBuilder("")
                        start = if (start.isNullOrEmpty()) "0" else start
                        fliterValue.append(if (start.isNotEmpty() && start.endsWith(".")) "${start}0" else start)
                        fliterValue.append("-")
                        end = if (end.isNullOrEmpty()) "" else end
                        fliterValue.append(if (end.isNotEmpty() && end.endsWith(".")) "${end}0" else end)
                        if (end.isNullOrEmpty()) fliterValue.toString().replace("-", "") else fliterValue.toString()
                    }
                }
            }
            queryParams["year"] = checkValue
        }

        if (!dataList[3].isSupportMultiSelect) {
            // These single-select rows rely on a non-empty selection, because first() throws on an
            // empty set.
            val postion = dataList[3].selectedIndex.first()
            var checkValue = dataList[3].tags[postion].key
            queryParams["fuel_type"] = checkValue
        }
        if (!dataList[4].isSupportMultiSelect) {
            val postion = dataList[4].selectedIndex.first()
            var checkValue = dataList[4].tags[postion].key
            queryParams["liter"] = checkValue
        }
        if (!dataList[5].isSupportMultiSelect) {
            val postion = dataList[5].selectedIndex.first()
            var checkValue = dataList[5].tags[postion].key
            queryParams["gear"] = checkValue
        }
        if (!dataList[6].isSupportMultiSelect) {
            val postion = dataList[6].selectedIndex.first()
            var checkValue = dataList[6].tags[postion].key
            queryParams["engine"] = checkValue
        }
        if (!dataList[7].isSupportMultiSelect) {
            val postion = dataList[7].selectedIndex.first()
            var checkValue = dataList[7].tags[postion].key
            queryParams["drive_type"] = checkValue
        }
        if (!dataList[8].isSupportMultiSelect) {
            val postion = dataList[8].selectedIndex.first()
            var checkValue = dataList[8].tags[postion].key
            queryParams["ds"] = checkValue
        }
        if (dataList[9].isSupportMultiSelect) {
            val checkValues = StringBuilder("")
            // Multi-select body types are joined by key with commas, for example {2, 4} gives
            // "k2,k4". Selecting index 0 sends an empty string.
            if (!dataList[9].selectedIndex.contains(0)) {
                dataList[9].selectedIndex.forEach {
                    checkValues.append(dataList[9].tags[it].key)
                    checkValues.append(",")
                }
                if (checkValues.isNotEmpty()) checkValues.deleteCharAt(checkValues.length -1)
            }
            queryParams["body_type"] = checkValues.toString()
        }
        if (!dataList[10].isSupportMultiSelect) {
            val postion = dataList[10].selectedIndex.first()
            var checkValue = dataList[10].tags[postion].key
            queryParams["sellerType"] = checkValue
        }
        if (dataList[11].isSupportMultiSelect) {
            val checkValues = StringBuilder("")
            if (!dataList[11].selectedIndex.contains(0)) {
                dataList[11].selectedIndex.forEach {
                    // Colors are joined by tag name, not key, and index 0 again means empty.
                    checkValues.append(dataList[11].tags[it].name)
                    checkValues.append(",")
                }
                if (checkValues.isNotEmpty()) checkValues.deleteCharAt(checkValues.length -1)
            }
            queryParams["color"] = checkValues.toString()
        }
        if (!dataList[12].isSupportMultiSelect) {
            val postion = dataList[12].selectedIndex.first()
            var checkValue = dataList[12].tags[postion].key
            queryParams["makerType"] = checkValue
        }
        if (dataList.size > 13) {
            // 亮点配置
            if (dataList[13].isSupportMultiSelect) {
                val checkValues = StringBuilder("")
                if (!dataList[13].selectedIndex.contains(0)) {
                    dataList[13].selectedIndex.forEach {
                        val selectedName = dataList[13].tags[it].name
                        // Highlight tag names are mapped to ids through HighlightConfigStore, and
                        // names without an id are skipped.
                        if (!HighlightConfigStore.getIdByName(this, selectedName).isBlank()) {
                            checkValues.append(HighlightConfigStore.getIdByName(this, selectedName))
                            checkValues.append(",")
                        }
                    }
                    if (checkValues.isNotEmpty()) checkValues.deleteCharAt(checkValues.length -1)
                }
                queryParams["highlight_config"] = checkValues.toString()
            }
        }

        // Only mode 1 asks for a live vehicle count. The subscription modes do not query a
        // count.
        if (activityType == 1) {
            // A placeholder label that showCount or showError3 replaces when the presenter
            // answers.
            findViewById<TextView>(R.id.tv_filter_yes).text = "筛选中..."
            presenter.loadCount(queryParams)
        } else {
            Log.e(BaseActivity.TAG, "filter type not correct!")
        }
    }

}
