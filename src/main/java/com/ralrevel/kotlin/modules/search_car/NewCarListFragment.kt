/*
 * Shows a paged list of new cars for sale, with filter chips and a row of removable filter tags.
 * Every filter lives in the string map query. The brand, price, city and advanced-filter pickers
 * write into it, onParams can replace it from outside or from the fragment arguments, and
 * removeFilterTag deletes keys from it. Each change goes through updateTags, which rebuilds the
 * tag row from query and the loaded price and color configs, then reloads the list. loadData turns
 * query into a signed request, tracks the page counter and the max_page_id cursor, and fills
 * refresh_layout with the results.
 */
package com.ralrevel.kotlin.modules.search_car

import android.content.Intent
import android.util.Log
import android.widget.AbsListView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.cars.NewCarConfigHelper
import com.ralrevel.kotlin.modules.cars.NewCarFilterActivity
import com.ralrevel.kotlin.modules.new_car_sale.NewCarSaleDetailActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.show
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.City
import com.ralrevel.price.data.NewCarConfig
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.modules.MvpFragment
import com.common.crypt.Crypt
import com.branerio.qqresult.ResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_new_car.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.support.v4.startActivity
import java.lang.reflect.ParameterizedType

/**
 * The optional listener gets onFlag(true) after a successful first-page load and onFlag(false)
 * after any failed request. Search parameters can be pushed in through the ParamsCallback method
 * onParams.
 */
class NewCarListFragment(val listener: FlagCallback? = null) : MvpFragment(), ParamsCallback {
    override fun initData() {}

    lateinit var tagAdapter: RBAdapter<TagInfo>
    /**
     * Filled asynchronously by observeConfigs. Until both of these lists are set, isDataReady is
     * false and updateTags(true) does nothing.
     */
    lateinit var priceList: List<NewCarConfig>
    lateinit var colorList: List<NewCarConfig>
    override fun getLayoutId() = R.layout.fragment_new_car

    /**
     * The order matters here. Chip listeners and config loading must be set up, and tagAdapter
     * must exist, before restoreSearchParams can call onParams and updateTags. The list adapter
     * must exist before any refresh is triggered.
     */
    override fun initViews() {
        setupFilterViews()
        observeConfigs()
        setupRecyclerView()
        restoreSearchParams()
    }

    /**
     * The search map is removed from the arguments after use. This means a later call to initViews
     * on the same fragment starts from a plain refresh instead of re-applying the old search.
     */
    private fun restoreSearchParams() {
        if (arguments?.getSerializable("CarSearchMapKey") != null) {
            val param: HashMap<String, String> = arguments!!.getSerializable("CarSearchMapKey") as HashMap<String, String>
            onParams(param)
            arguments!!.remove("CarSearchMapKey")
        } else {
            refresh_layout.refresh()
        }
    }

    /**
     * Pull-to-refresh reloads from page 1 and load-more appends the next page, both through
     * loadData. The scroll listener shows the back-to-top button only when scrolling has stopped
     * away from the top.
     */
    private fun setupRecyclerView() {
        refresh_layout.setAdapter(RBAdapter<NewCarSaleItem>(mContext)
                .setLayoutId(R.layout.item_new_car)
                .setConverter(::bindViewData)
        ).setRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadData(true)
            }
        }).setLoadMoreListener(object : OnLoadMoreListener {
            override fun LoadMore() {
                loadData(false)
            }
        }).setEmptyView(RefreshEmptyView(mContext).setEmptyImage(R.drawable.img_no_car_source).setEmptyText("暂无符合条件的车源"))
                .recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> {
                        //拖动时隐藏置顶按钮
                        v_top.gone()
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_FLING -> {
                        //惯性滑动时隐藏置顶按钮
                        v_top.gone()
                    }
                    AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                        //停止滑动
                        val layoutManager = refresh_layout.recyclerView.layoutManager as LinearLayoutManager
                        val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                        Log.i("firstPosition", "${firstPosition}")
                        // The first completely visible position is above 0 only when the first
                        // item is scrolled at least partly out of view. At position 0 the button
                        // stays hidden.
                        if (firstPosition > 0) {
                            v_top.show()
                        } else {
                            v_top.gone()
                        }
                    }

                }
            }
        })
        v_top.setSingleClickListener {
            refresh_layout.recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Replaces every filter, so any price, color, city and stock filters are dropped. A non-blank
     * model name wins, and brand and series are then left unset. Otherwise brand and series come
     * from the keys brand, brandName, series and series_name, with ids defaulting to "0". Passing
     * false lets updateTags run even before the price and color configs are loaded.
     */
    override fun onParams(searchParam: HashMap<String, String>) {
        query.clear()
        query[NewCarConfigHelper.modelNameKey] = searchParam[NewCarConfigHelper.modelNameKey] ?: ""
        if (query[NewCarConfigHelper.modelNameKey].isNullOrBlank()) {
            query.remove(NewCarConfigHelper.modelNameKey)
            query[NewCarConfigHelper.brandIdKey] = searchParam["brand"] ?: "0"
            query[NewCarConfigHelper.brandNameKey] = searchParam["brandName"] ?: ""
            query[NewCarConfigHelper.seriesIdKey] = searchParam["series"] ?: "0"
            query[NewCarConfigHelper.seriesNameKey] = searchParam["series_name"] ?: ""
        }
        updateTags(false)
    }


    /**
     * Row content is drawn by NewCarConfigHelper.SaleItemAdapter. A tap opens the detail screen
     * with the car id and a fixed source label.
     */
    private fun bindViewData(holder: ViewHelper, item: NewCarSaleItem) {
        NewCarConfigHelper.SaleItemAdapter(mContext).bindItem(holder, item, true)
        holder.itemView.setSingleClickListener {
            startActivity<NewCarSaleDetailActivity>("car_id" to item.car_id, "src" to "首页新车批售列表")
        }
    }


    /**
     * Shows the refresh indicator first, then starts the reload.
     */
    fun refresh() {
        refresh_layout.setRefreshing(true)
        refresh_layout.refresh()
    }

    /**
     * Holds the current filters, keyed by the NewCarConfigHelper key names. For id-like filters, a
     * blank value or "0" means no filter, and updateTags skips it.
     */
    var query = HashMap<String, String>()

    /**
     * Each chip opens a picker. Its result is written into query and then applied through
     * updateTags(true). Both the result callback and the cancel callback uncheck the chip.
     */
    private fun setupFilterViews() {
        cv_brand.setSingleClickListener {
            cv_brand.setChecked(false)
            ResultStarter.startForResult(mContext, Intent(mContext, CarSelectorActivity::class.java)
                    .putExtra("enableNoLimit", true)
                    .putExtra("carSelectLevel", 2)
                    .putExtra("category", "default")).launch({ data: Intent ->
                        cv_brand.setChecked(false)
                        var brandName = ""
                        var seriesName = ""
                        // The selector result is applied only when it carries a noLimit extra. A
                        // brand id of 0 or below clears both brand and series. For example, a
                        // brand of 5 with a series of 0 gives brand "5", its name, series "0" and
                        // an empty series name. Choosing a brand also drops any model-name search.
                        if (data.getStringExtra("noLimit") != null) {
                            var brandId = data.getIntExtra("brandId", 0)
                            var seriesId: Int
                            if (brandId <= 0) {
                                brandId = 0
                                seriesId = 0
                            } else {
                                brandName = data.getStringExtra("brandName") ?: ""
                                seriesId = data.getIntExtra("seriesId", 0)
                                if (seriesId <= 0) {
                                    seriesId = 0
                                } else {
                                    seriesName = data.getStringExtra("series_name")
                                }
                            }
                            query[NewCarConfigHelper.brandIdKey] = brandId.toString()
                            query[NewCarConfigHelper.brandNameKey] = brandName
                            query[NewCarConfigHelper.seriesIdKey] = seriesId.toString()
                            query[NewCarConfigHelper.seriesNameKey] = seriesName
                            query.remove(NewCarConfigHelper.modelNameKey)
                            updateTags(true)
                        }
                    }, {
                        cv_brand.setChecked(false)
                    })
        }
        // The price configs are fetched again on every check change. The failure message can
        // therefore appear even when the chip is being unchecked, and the popup opens only when it
        // is being checked.
        cv_price.setOnCheckChangedListener { isChecked ->
            NewCarConfigHelper.loadConfigs(mContext, NewCarConfigHelper.newCarConfigPriceKey) { priceList ->
                if (priceList.isNullOrEmpty()) {
                    showMessage("获取价格失败")
                    return@loadConfigs
                }
                if (!isChecked) return@loadConfigs
                // The current price value is matched against the config values to preselect an
                // entry. When priceCustomKey is "-1" and a price is set, a custom entry named "-1"
                // with that price replaces the match. With no match, the popup starts on an
                // unrestricted entry with value "0".
                val query1 = arrayListOf(query[NewCarConfigHelper.priceKey] ?: "")
                var selectedPrice = ArrayList(filterConfigsByValue(priceList!!, query1))
                if (!query[NewCarConfigHelper.priceCustomKey].isNullOrBlank()) {
                    if (query[NewCarConfigHelper.priceCustomKey] == "-1" && !query[NewCarConfigHelper.priceKey].isNullOrBlank()) {
                        selectedPrice.clear()
                        selectedPrice.add(NewCarConfig(query[NewCarConfigHelper.priceCustomKey], query[NewCarConfigHelper.priceKey]))
                    }
                }
                val editPopup = NewCarConfigHelper.createPriceEditPopup(this, if (selectedPrice.isNullOrEmpty()) NewCarConfig("不限", "0") else selectedPrice[0], priceList, {
                    cv_price.setChecked(false)
                }, {
                    cv_price.setChecked(false)
                    // The chosen config's value becomes the price filter and its name is kept in
                    // priceCustomKey. The "-1" check above relies on that name when the popup is
                    // reopened.
                    query[NewCarConfigHelper.priceKey] = it.value.orEmpty()
                    query[NewCarConfigHelper.priceCustomKey] = it.name.orEmpty()
                    updateTags(true)
                })
                PopupUtils.showPopupAsDropDown(editPopup, v_line)
            }
        }
        cv_city.setSingleClickListener {
            cv_city.setChecked(false)
            ResultStarter.startForResult(mContext, Intent(mContext, GetCityActivity::class.java)
                    .putExtra("showCountry", true)).launch({ data: Intent ->
                        cv_city.setChecked(false)
                        val data = CityHelp.getCityFromIntent(data)
                        // A whole-province pick has city_id 0, so the province id is stored
                        // instead. The saleable-area tag then resolves the id by trying a city
                        // name first and a province name second.
                        query[NewCarConfigHelper.saleableAreaKey] = (if (data.city_id == 0) data.prov_id else data.city_id).toString()
                        updateTags(true)
                    }, {
                        cv_city.setChecked(false)
                    })
        }
        cv_filter.setSingleClickListener {
            cv_filter.setChecked(false)
            // The advanced filter screen gets every current filter value. The values it returns
            // overwrite those keys, with defaults for any extra that is missing. Model name is not
            // passed, and it is removed only when a real brand id other than "0" comes back.
            ResultStarter.startForResult(mContext, Intent(mContext, NewCarFilterActivity::class.java)
                    .putExtra(NewCarConfigHelper.brandIdKey, query[NewCarConfigHelper.brandIdKey])
                    .putExtra(NewCarConfigHelper.brandNameKey, query[NewCarConfigHelper.brandNameKey])
                    .putExtra(NewCarConfigHelper.seriesIdKey, query[NewCarConfigHelper.seriesIdKey])
                    .putExtra(NewCarConfigHelper.seriesNameKey, query[NewCarConfigHelper.seriesNameKey])
                    .putExtra(NewCarConfigHelper.locationsKey, query[NewCarConfigHelper.locationsKey])
                    .putExtra(NewCarConfigHelper.saleableAreaKey, query[NewCarConfigHelper.saleableAreaKey])
                    .putExtra(NewCarConfigHelper.priceKey, query[NewCarConfigHelper.priceKey])
                    .putExtra(NewCarConfigHelper.priceCustomKey, query[NewCarConfigHelper.priceCustomKey])
                    .putExtra(NewCarConfigHelper.colorKey, query[NewCarConfigHelper.colorKey])
                    .putExtra(NewCarConfigHelper.stockTypeKey, query[NewCarConfigHelper.stockTypeKey])).launch({ data: Intent ->
                        cv_filter.setChecked(false)
                        query[NewCarConfigHelper.brandIdKey] = data.getStringExtra(NewCarConfigHelper.brandIdKey) ?: ""
                        query[NewCarConfigHelper.brandNameKey] = data.getStringExtra(NewCarConfigHelper.brandNameKey) ?: "不限"
                        query[NewCarConfigHelper.seriesIdKey] = data.getStringExtra(NewCarConfigHelper.seriesIdKey) ?: ""
                        query[NewCarConfigHelper.seriesNameKey] = data.getStringExtra(NewCarConfigHelper.seriesNameKey) ?: "不限"
                        query[NewCarConfigHelper.locationsKey] = data.getStringExtra(NewCarConfigHelper.locationsKey) ?: ""
                        query[NewCarConfigHelper.saleableAreaKey] = data.getStringExtra(NewCarConfigHelper.saleableAreaKey) ?: ""
                        query[NewCarConfigHelper.priceKey] = data.getStringExtra(NewCarConfigHelper.priceKey) ?: "0"
                        query[NewCarConfigHelper.colorKey] = data.getStringExtra(NewCarConfigHelper.colorKey) ?: "0"
                        query[NewCarConfigHelper.stockTypeKey] = data.getStringExtra(NewCarConfigHelper.stockTypeKey) ?: "0"
                        query[NewCarConfigHelper.priceCustomKey] = data.getStringExtra(NewCarConfigHelper.priceCustomKey) ?: "0"
                        if (query[NewCarConfigHelper.brandIdKey].isNotEmptyStr() && query[NewCarConfigHelper.brandIdKey] != "0")
                            query.remove(NewCarConfigHelper.modelNameKey)
                        updateTags(true)
                    }, {
                        cv_filter.setChecked(false)
                    })
        }
    }


    /**
     * Both config loads report through callbacks. A null result leaves the matching field
     * uninitialized, so isDataReady stays false. tagAdapter is created right away, without waiting
     * for the loads.
     */
    private fun observeConfigs() {
        NewCarConfigHelper.loadConfigs(mContext, NewCarConfigHelper.newCarConfigPriceKey) { list ->
            if (isNull(list)) return@loadConfigs
            priceList = list!!
        }
        NewCarConfigHelper.loadConfigs(mContext, NewCarConfigHelper.newCarConfigColorKey) { list ->
            if (isNull(list)) return@loadConfigs
            colorList = list!!
        }
        setupTagList()
    }

    private fun setupTagList() {
        tagAdapter = RBAdapter<TagInfo>(mContext).setLayoutId(R.layout.select_item).setConverter { h, c ->
            h.setText(R.id.tv_select, c.value)
            h.itemView.onClick { removeFilterTag(c) }
        }
        lv_tag_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        lv_tag_rv!!.adapter = tagAdapter
    }

    private fun isDataReady() = this::priceList.isInitialized && this::colorList.isInitialized
    /**
     * Indexes the configs by name and returns the ones named in queryList, in queryList order.
     * Unknown names are skipped. When two configs share a name, the later one in list wins.
     */
    private fun filterConfigsByName(list: List<NewCarConfig>, queryList: List<String>): List<NewCarConfig> {
        val map = hashMapOf<String?, NewCarConfig>()
        list.forEach { map[it.name] = it }
        val listPrice = ArrayList<NewCarConfig>()
        queryList.forEach {
            if (isNull(map[it])) return@forEach
            listPrice.add(map[it]!!)
        }
        return listPrice
    }

    /**
     * Same lookup keyed by value. For example, with configs of value "1", "2" and "3" and a
     * queryList of ["3", "1"], it returns the configs for "3" and "1" in that order, and it
     * returns an empty list when nothing matches.
     */
    private fun filterConfigsByValue(list: List<NewCarConfig>, queryList: List<String>): List<NewCarConfig> {
        val map = hashMapOf<String?, NewCarConfig>()
        list.forEach { map[it.value] = it }
        val listPrice = ArrayList<NewCarConfig>()
        queryList.forEach {
            if (isNull(map[it])) return@forEach
            listPrice.add(map[it]!!)
        }
        return listPrice
    }

    /**
     * With isRefresh true, nothing happens until both config lists are loaded. Each tag's type
     * stores the query key it came from, which removeFilterTag reads. The method ends by reloading
     * the list, so every filter change also refetches page 1.
     */
    private fun updateTags(isRefresh: Boolean) {
        if (!isDataReady() && isRefresh) return
        val tagList = ArrayList<TagInfo>()
        if (!query[NewCarConfigHelper.modelNameKey].isNullOrBlank())
            tagList.add(TagInfo(NewCarConfigHelper.modelNameKey, query[NewCarConfigHelper.modelNameKey]!!))
        // A brand or series tag appears only for an id that parses to a number above 0, so "0"
        // means no filter. A non-numeric id would throw in toInt.
        if (!query[NewCarConfigHelper.brandIdKey].isNullOrBlank() && (query[NewCarConfigHelper.brandIdKey] ?: "0").toInt() > 0)
            tagList.add(TagInfo(NewCarConfigHelper.brandNameKey, query[NewCarConfigHelper.brandNameKey]))
        if (!query[NewCarConfigHelper.seriesIdKey].isNullOrBlank() && (query[NewCarConfigHelper.seriesIdKey] ?: "0").toInt() > 0)
            tagList.add(TagInfo(NewCarConfigHelper.seriesNameKey, query[NewCarConfigHelper.seriesNameKey]))
        if (!query[NewCarConfigHelper.priceKey].isNullOrBlank() && query[NewCarConfigHelper.priceKey] != "0" && !priceList.isNullOrEmpty()) {
            // The price filter is "low-high" in units of 10,000. For example, "10-20" gives
            // "10-20万", "0-5" gives "5万以下", and "30-" splits into "30" and "" to give "30万以上".
            val split = query[NewCarConfigHelper.priceKey]!!.split("-")
            if (split.size < 2)
                return
            val priceTag = when {
                split[1].isBlank() -> "${split[0]}万以上"
                split[0] == "0" -> "${split[1]}万以下"
                else -> "${split[0]}-${split[1]}万"
            }
            tagList.add(TagInfo(NewCarConfigHelper.priceKey, priceTag))
        }
        if (!query[NewCarConfigHelper.colorKey].isNullOrBlank() && query[NewCarConfigHelper.colorKey] != "0" && !colorList.isNullOrEmpty()) {
            // The color filter is a comma-separated list of config values, with one tag per known
            // color. The tag type is colorKey#value#name, so removeFilterTag can tell which color
            // was tapped.
            filterConfigsByValue(colorList, query[NewCarConfigHelper.colorKey]!!.split(",")).forEach { config ->
                val colorIDS = "${NewCarConfigHelper.colorKey}#${config.value}#${config.name}"
                tagList.add(TagInfo(colorIDS, "外观${config.name}"))
            }
        }
        if (!query[NewCarConfigHelper.locationsKey].isNullOrBlank()) {
            // 带通配符的参数化类型按原始类型解析
            val cityListType = object : TypeToken<ArrayList<City>>() {}.type
            val cities: ArrayList<City> = Gson().fromJson(query[NewCarConfigHelper.locationsKey]!!,
                    if (cityListType is ParameterizedType && isWildcard(cityListType)) cityListType.rawType else removeTypeWildcards(cityListType))
            // Locations hold a JSON array of cities. Entries with both ids at 0 are skipped. Each
            // tag type is locationsKey#prov_id#city_id, and the label uses the province name when
            // city_id is 0.
            cities.forEach { city ->
                if (city.city_id == 0 && city.prov_id == 0) return@forEach
                val cityName = if (city.city_id == 0) CityHelp.getProvinceNameById(city.prov_id) else CityHelp.getCityNameById(city.city_id)
                val provAndCityID = "${NewCarConfigHelper.locationsKey}#${city.prov_id}#${city.city_id}"
                tagList.add(TagInfo(provAndCityID, "车在${cityName!!}"))
            }
        }
        // The saleable area must be a numeric city id, or a province id for a whole province. For
        // example, "0" means no filter.
        if (!query[NewCarConfigHelper.saleableAreaKey].isNullOrBlank() && query[NewCarConfigHelper.saleableAreaKey] != "0") {
            val areaId = query[NewCarConfigHelper.saleableAreaKey]!!.toInt()
            val cityName = CityHelp.getCityNameById(areaId) ?: CityHelp.getProvinceNameById(areaId)
            if (!cityName.isNullOrBlank())
                tagList.add(TagInfo(NewCarConfigHelper.saleableAreaKey, "可售$cityName"))
        }
        if (!query[NewCarConfigHelper.stockTypeKey].isNullOrBlank() && (query[NewCarConfigHelper.stockTypeKey] ?: "0").toInt() > 0) {
            // Only a stock type above 0 gets a tag, and the tag text is the name of the stock-type
            // config whose value matches.
            val stock = filterConfigsByValue(NewCarConfigHelper.stockTypes, listOf(query[NewCarConfigHelper.stockTypeKey] ?: "0"))
            tagList.add(TagInfo(NewCarConfigHelper.stockTypeKey, stock[0].name))
        }
        lv_tag_rv.showOrGone(tagList.isNotEmpty())
        tagAdapter.setData(tagList)
        refresh_layout.refresh()
    }

    /**
     * Removing the brand tag also clears the series, because a series is only shown under its
     * brand. Color and location tags are matched with contains, since their types carry extra ids
     * after a # separator.
     */
    private fun removeFilterTag(tag: TagInfo) {
        if (tag.type == NewCarConfigHelper.modelNameKey)
            query.remove(NewCarConfigHelper.modelNameKey)
        if (tag.type == NewCarConfigHelper.brandNameKey) {
            query.remove(NewCarConfigHelper.brandIdKey)
            query.remove(NewCarConfigHelper.brandNameKey)
            query.remove(NewCarConfigHelper.seriesIdKey)
            query.remove(NewCarConfigHelper.seriesNameKey)
        }
        if (tag.type == NewCarConfigHelper.seriesNameKey) {
            query.remove(NewCarConfigHelper.seriesIdKey)
            query.remove(NewCarConfigHelper.seriesNameKey)
        }
        if (tag.type == NewCarConfigHelper.priceKey) {
            query.remove(NewCarConfigHelper.priceKey)
            query.remove(NewCarConfigHelper.priceCustomKey)
        }
        if (tag.type.contains(NewCarConfigHelper.colorKey)) {
            // The remaining colors are rebuilt from the current filter. The tapped one is removed
            // by rebuilding a config from the tag's name and value parts. The rest are joined back
            // with commas; for example, with "1", "3" and "4" and the tag for "3" tapped, the
            // result is "1,4". The key is dropped when no color is left.
            val colorIds = query[NewCarConfigHelper.colorKey]!!.split(",")
            val colorList = filterConfigsByValue(colorList, colorIds) as ArrayList<NewCarConfig>
            val values = tag.type.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            colorList.remove(NewCarConfig(values[2], values[1]))
            if (colorList.isEmpty())
                query.remove(NewCarConfigHelper.colorKey)
            else
                query[NewCarConfigHelper.colorKey] = colorList.map { it.value.orEmpty() }.reduce { acc, str -> "$acc,$str" }
        }
        if (tag.type.contains(NewCarConfigHelper.locationsKey)) {
            val cityListType = object : TypeToken<ArrayList<City>>() {}.type
            // The tag's prov_id and city_id are parsed back into a City. The matching entry is
            // removed from the decoded array, the rest is written back as JSON, and the key is
            // dropped when the array is empty.
            val cities: ArrayList<City> = Gson().fromJson(query[NewCarConfigHelper.locationsKey]!!,
                    if (cityListType is ParameterizedType && isWildcard(cityListType)) cityListType.rawType else removeTypeWildcards(cityListType))
            val values = tag.type.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            cities.remove(City(values[2].toInt(), values[1].toInt()))
            if (cities.isEmpty())
                query.remove(NewCarConfigHelper.locationsKey)
            else
                query[NewCarConfigHelper.locationsKey] = JsonUtils.toJson(cities) ?: ""
        }
        if (tag.type == NewCarConfigHelper.saleableAreaKey)
            query.remove(NewCarConfigHelper.saleableAreaKey)
        if (tag.type == NewCarConfigHelper.stockTypeKey)
            query.remove(NewCarConfigHelper.stockTypeKey)
        updateTags(true)
    }

    /**
     * Runs the first visible load through refresh, which also shows the refresh indicator.
     */
    override fun lazyLoad() {
        super.lazyLoad()
        refresh()
    }

    /**
     * page is the next page to request. It starts at 1 and goes up only after a successful
     * response. maxPageId is the cursor returned by the server for later pages.
     */
    var page = 1
    private var maxPageId = ""
    var pageSize = 20
    /**
     * A refresh resets the page and cursor before the request is built. Missing filters are sent
     * as empty strings, so the signed string and the parameter map always carry the same ten
     * fields.
     */
    fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
            maxPageId = ""
        }
        val brandId = query[NewCarConfigHelper.brandIdKey] ?: ""
        val seriesId = query[NewCarConfigHelper.seriesIdKey] ?: ""
        val locations = query[NewCarConfigHelper.locationsKey] ?: ""
        val saleableArea = query[NewCarConfigHelper.saleableAreaKey] ?: ""
        val price = query[NewCarConfigHelper.priceKey] ?: ""
        val color = query[NewCarConfigHelper.colorKey] ?: ""
        val stockType = query[NewCarConfigHelper.stockTypeKey] ?: ""
        val modelName = query[NewCarConfigHelper.modelNameKey] ?: ""
        // The field names and values are concatenated in a fixed order and passed to Crypt.b, and
        // the result is sent as the sign parameter. Any parameter that is added, renamed or
        // reordered must change in both this string and the map below.
        val signBuilder = "page${page}page_size${pageSize}brand_id${brandId}series_id${seriesId}locations${locations}saleable_area${saleableArea}price${price}color${color}stock_type${stockType}model_name${modelName}"
        val key = Crypt.b(mContext, signBuilder)
        val map = hashMapOf(
                "page" to "$page",
                "page_size" to "$pageSize",
                "brand_id" to brandId,
                "series_id" to seriesId,
                "locations" to locations,
                "saleable_area" to saleableArea,
                "price" to price,
                "color" to color,
                "stock_type" to stockType,
                "model_name" to modelName,
                "sign" to key
        )
        // The cursor is sent only for pages after the first, which is why a refresh can clear it
        // without harm.
        if (page != 1)
            map["max_page_id"] = maxPageId
        HttpUtil.Builder("pro/v1/new-car/list").Params(map).Obget().applySchedulersWithLife(this).map { BaseModel(it) }.subscribe(
                {
                    // A response with a false status only shows its message. The page, the cursor
                    // and the list stay unchanged.
                    if (!it.status) showToast(it.msg)
                    else {
                        page++
                        val listType = object : TypeToken<List<NewCarSaleItem>>() {}.type
                        // A missing list field is read as an empty array. next_page turns
                        // load-more on or off, and max_page_id is stored for the next request.
                        val newCarSaleItems: List<NewCarSaleItem> = Gson().fromJson(JsonUtils.getString(it.data, "list")
                                ?: "[]",
                                if (listType is ParameterizedType && isWildcard(listType)) listType.rawType else removeTypeWildcards(listType))
                        val hasNextPage = JsonUtils.getBoolean(it.data, "next_page")
                        maxPageId = JsonUtils.getString(it.data, "max_page_id") ?: ""
                        // A first-page load replaces the rows and notifies the listener. A later
                        // page appends its rows to the end.
                        if (isRefresh) {
                            listener?.onFlag(true)
                            //清空列表重新设置数据
                            refresh_layout.setData(newCarSaleItems)
                        } else {
                            //加载更多，添加数据
                            refresh_layout.addData(newCarSaleItems)
                        }
                        //设置下一页状态
                        refresh_layout.setLoadMoreEnabled(hasNextPage)
                    }
                }, {
            // On a network or parse failure, the error is shown, the refresh layout is told to
            // stop, and the listener gets false. The cursor is cleared, but page is left
            // unchanged.
            HttpUtil.showError(mContext)
            refresh_layout.onRequestError()
            dismissDialog()
            listener?.onFlag(false)
            it.printStackTrace()
            maxPageId = ""
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Built lazily from a 1dp height and the line color, so requireActivity is only called on
     * first access.
     */
    private val itemDecoration by lazy {
        ItemColorDecoration(requireActivity().dip(1), ContextCompat.getColor(mContext, R.color.line))
    }
}
