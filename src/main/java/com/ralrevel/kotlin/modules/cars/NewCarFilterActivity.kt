/*
 * An Android screen for editing a new-car search query: brand or series, cities, sale area, stock
 * type, price and colour. It hands the edited query back to its caller as a result intent.
 * initData fills the shared query map from the launch intent, and refreshFilterState then writes
 * the menu labels and builds three NewCarFilter rows whose starting values come from that map. Tag
 * taps and price typing change those filter objects in place, while the menu pickers write
 * straight into query. The confirm button merges both sources into the result, so it only works
 * once the price and colour filters exist.
 */
package com.ralrevel.kotlin.modules.cars

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.textwatch.FilteredRangeTextWatcher
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.component.TextWatcherEditText
import com.ralrevel.price.data.City
import com.ralrevel.price.data.NewCarConfig
import com.ralrevel.price.data.NewCarFilter
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.branerio.qqresult.QQResult
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.interfaces.ItemConverter
import com.peldevia.amoycar.activity.CarSelectorActivity
import com.peldevia.utillibrary.KeyboardUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.Activity.SoftInputAdjuster
import com.peldevia.viewlibrary.MenuItemLayout
import java.io.Serializable
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Keeps two kinds of state: the query map for menu-driven choices and the filter objects for
 * list-driven choices, and the confirm handler reads each field from the one that owns it.
 */
class NewCarFilterActivity : MVPActivity() {


    /**
     * Keyed by NewCarConfigHelper keys and holding only strings. The price, colour and stock
     * entries here are starting values only, because the result takes those three from the filter
     * objects.
     */
    private val query: HashMap<String, String> = hashMapOf()
    private lateinit var filterAdapter: RPAdapter<NewCarFilter>
    /**
     * Built before any config load in initFilters, so isReady only needs to check the price and
     * colour filters.
     */
    private lateinit var stockFilter: NewCarFilter
    private lateinit var priceFilter: NewCarFilter
    private lateinit var colorFilter: NewCarFilter

    override fun getLayoutId(): Int = R.layout.activity_new_car_filter

    override fun initViews(savedInstanceState: Bundle?) {
    }

    /**
     * Each filter is given 1, 1 or the colour config count just before its config list;
     * bindPositionData treats a count below 2 as single choice, so only colour allows several
     * picks. The price filter starts in custom mode when query holds "-1" under priceCustomKey. A
     * null or empty config list returns early, leaving that filter unset and the list unbuilt.
     * Both callbacks call setupFilterList, which returns until both filters are set. After a reset
     * both are already set, so each callback rebuilds the list.
     */
    private fun initFilters() {
        stockFilter =
            NewCarFilter(
                "是否现货",
                "",
                false,
                "",
                query[NewCarConfigHelper.stockTypeKey],
                1,
                NewCarConfigHelper.stockTypes
            )
        NewCarConfigHelper.loadConfigs(mContext, NewCarConfigHelper.newCarConfigPriceKey) {
            if (it.isNullOrEmpty()) {
                return@loadConfigs
            }
            priceFilter = NewCarFilter(
                "价格(万)",
                "自定义价格",
                query[NewCarConfigHelper.priceCustomKey] == "-1",
                "请从低到高输入价格",
                query[NewCarConfigHelper.priceKey],
                1,
                it
            )
            setupFilterList()
        }
        NewCarConfigHelper.loadConfigs(mContext, NewCarConfigHelper.newCarConfigColorKey) {
            if (it.isNullOrEmpty()) {
                return@loadConfigs
            }
            colorFilter = NewCarFilter(
                "外观颜色(多选)",
                "",
                false,
                "",
                query[NewCarConfigHelper.colorKey],
                it.size,
                it
            )
            setupFilterList()
        }


        // Registered on each initFilters call; the button restores the default query through
        // initDefaultQuery.
        titleBar.setRightButtonText("重置")
        titleBar.showRightButton()
        titleBar.setRightClickListener {
            initDefaultQuery()
        }
    }


    /**
     * Uses the same defaults loadQueryFromIntent gives to missing extras, then rebuilds labels and
     * filters from them. A "0" value marks the exclusive no-limit tag in the tag click logic, and
     * a blank locations value is shown as the whole country.
     */
    private fun initDefaultQuery() {
        query[NewCarConfigHelper.brandIdKey] = ""
        query[NewCarConfigHelper.brandNameKey] = "不限"
        query[NewCarConfigHelper.seriesIdKey] = ""
        query[NewCarConfigHelper.seriesNameKey] = "不限"
        query[NewCarConfigHelper.locationsKey] = ""
        query[NewCarConfigHelper.saleableAreaKey] = "0"
        query[NewCarConfigHelper.priceKey] = "0"
        query[NewCarConfigHelper.colorKey] = "0"
        query[NewCarConfigHelper.priceCustomKey] = "0"
        query[NewCarConfigHelper.stockTypeKey] = "0"
        refreshFilterState()
    }

    /**
     * True only after both config loads have delivered non-empty lists; setupFilterList and the
     * confirm button wait on it.
     */
    private fun isReady(): Boolean {
        return this::priceFilter.isInitialized && this::colorFilter.isInitialized
    }

    override fun initData() {

        // Falls back to the default title when the extra is missing or blank.
        setTitleText(intent.getStringExtra("title").orEmpty().ifBlank { "高级筛选" })
        loadQueryFromIntent()
    }


    /**
     * Makes a new adapter on every call, always in the order stock, price, colour. It then wires
     * the menu and confirm listeners, so none of them act before the list exists.
     */
    private fun setupFilterList() {
        if (!isReady()) return
        filterAdapter = RPAdapter<NewCarFilter>(mContext).setLayoutId(R.layout.item_amoy_car_filter)
            .withData(arrayListOf(stockFilter, priceFilter, colorFilter))
            .setConverter { holder, item, position ->
                bindPositionData(holder as Holder, item, position)
            }
        findViewById<RecyclerView>(R.id.rv_car_filter).adapter = filterAdapter
        findViewById<RecyclerView>(R.id.rv_car_filter).layoutManager = LinearLayoutManager(this)
        setupClickListeners()
    }


    /**
     * Any extra the caller did not pass gets the same default that the reset button writes.
     */
    private fun loadQueryFromIntent() {
        query[NewCarConfigHelper.brandIdKey] =
            intent.getStringExtra(NewCarConfigHelper.brandIdKey) ?: ""
        query[NewCarConfigHelper.brandNameKey] =
            intent.getStringExtra(NewCarConfigHelper.brandNameKey) ?: "不限"
        query[NewCarConfigHelper.seriesIdKey] =
            intent.getStringExtra(NewCarConfigHelper.seriesIdKey) ?: ""
        query[NewCarConfigHelper.seriesNameKey] =
            intent.getStringExtra(NewCarConfigHelper.seriesNameKey) ?: "不限"
        query[NewCarConfigHelper.locationsKey] =
            intent.getStringExtra(NewCarConfigHelper.locationsKey) ?: ""
        query[NewCarConfigHelper.saleableAreaKey] =
            intent.getStringExtra(NewCarConfigHelper.saleableAreaKey) ?: "0"
        query[NewCarConfigHelper.priceKey] =
            intent.getStringExtra(NewCarConfigHelper.priceKey) ?: "0"
        query[NewCarConfigHelper.colorKey] =
            intent.getStringExtra(NewCarConfigHelper.colorKey) ?: "0"
        query[NewCarConfigHelper.priceCustomKey] =
            intent.getStringExtra(NewCarConfigHelper.priceCustomKey) ?: "0"
        query[NewCarConfigHelper.stockTypeKey] =
            intent.getStringExtra(NewCarConfigHelper.stockTypeKey) ?: "0"

        refreshFilterState()
    }

    /**
     * Labels are set first because they read only query; initFilters then builds the filters from
     * the same map.
     */
    private fun refreshFilterState() {
        updateMenuTexts()
        initFilters()
    }


    /**
     * The brand menu shows the series name when one is set, otherwise the brand name. Locations
     * are stored as a JSON list of City.
     */
    private fun updateMenuTexts() {
        findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(pick(query[NewCarConfigHelper.seriesNameKey].isNullOrBlank(), query[NewCarConfigHelper.brandNameKey], query[NewCarConfigHelper.seriesNameKey]))

        var cityList: ArrayList<City> = arrayListOf()
        if (!query[NewCarConfigHelper.locationsKey].isNullOrBlank()) {
            // Parse the saved city list from its JSON form
            val type = object : TypeToken<ArrayList<City>>() {}.type
            // Picks the Type handed to Gson, either the raw type or the type with wildcards
            // removed, depending on isWildcard.
            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
            cityList = Gson().fromJson<ArrayList<City>>(query[NewCarConfigHelper.locationsKey]!!, rawType)
        }
        // Names are joined with a full-width comma and the leading separator is cut by
        // substring(1). A "全省" entry shows its province name, so a city A plus a whole-province
        // entry for B gives "A，B".
        val cityString = if (cityList.size > 0) {
            var city = ""
            cityList.forEach {
                city += "，" + if ("全省" == it.city_name) it.prov_name else it.city_name
            }
            city.substring(1)
        } else {
            "全国"
        }
        findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityString)
        // saleableAreaKey must hold an integer string; "0" shows the whole country. Any other id
        // is looked up as a city first, then as a province, which matches how the sale picker
        // stores prov_id for province picks.
        val category = query[NewCarConfigHelper.saleableAreaKey]!!.toInt()

        findViewById<MenuItemLayout>(R.id.mill_sale).setTextMenuContent(
            if(category!=0) CityHelp.getCityNameById(
                category
            ) ?: CityHelp.getProvinceNameById(category) else "全国"
        )
        // Hides the bottom bar while the soft keyboard is open, so it does not cover the price
        // inputs.
        setSoftInputListener(object : SoftInputAdjuster.SoftInputListener {
            override fun change(show: Boolean) {
                findViewById<RelativeLayout>(R.id.lin_filter_bottom).showOrGone(!show)
            }
        })

    }

    private fun setupClickListeners() {
        findViewById<MenuItemLayout>(R.id.mill_brand).setSingleClickListener {
            // Opens the two-level car selector with a no-limit option. The branch below sets all
            // four brand and series keys together, and sets the brand label to the series name, or
            // to the brand name when seriesId is 0.
            QQResult.startActivityForResult(this, Intent(this, CarSelectorActivity::class.java)
                .putExtra("enableNoLimit", true)
                .putExtra("carSelectLevel", 2)
                .putExtra("category", "default"))
                .then({
                    // A result without the noLimit extra leaves the query untouched.
                    val noLimit = it.getStringExtra("noLimit")
                    //不限条件
                    if (noLimit == null) {
                        return@then
                    }
                    var brandId = it.getIntExtra("brandId", 0)
                    var brandName = ""
                    var seriesId = 0
                    var seriesName = ""

                    // A brand id of 0 or less clears everything: id "0", name "不限", series id "0",
                    // blank series name. A brand with no valid series keeps the brand and stores
                    // series id "0".
                    if (brandId <= 0) {
                        brandId = 0
                    } else {
                        brandName = it.getStringExtra("brandName").orEmpty()
                        seriesId = it.getIntExtra("seriesId", 0)
                        if (seriesId <= 0) {
                            seriesId = 0
                        } else {
                            seriesName = it.getStringExtra("series_name")!!
                        }
                    }
                    query[NewCarConfigHelper.brandIdKey] = brandId.toString()
                    query[NewCarConfigHelper.brandNameKey] =  brandName.ifBlank {  "不限" }
                    query[NewCarConfigHelper.seriesIdKey] = seriesId.toString()
                    query[NewCarConfigHelper.seriesNameKey] = seriesName
                    findViewById<MenuItemLayout>(R.id.mill_brand).setTextMenuContent(
                        pick(seriesId == 0, query[NewCarConfigHelper.brandNameKey], query[NewCarConfigHelper.seriesNameKey])
                    )
                }, {

                })
        }
        // Opens the multi-city picker preloaded with the current cities and capped at 6 choices.
        findViewById<MenuItemLayout>(R.id.mill_city).setSingleClickListener {
            var cityList: ArrayList<City> = arrayListOf()
            if (!query[NewCarConfigHelper.locationsKey].isNullOrBlank()) {
                // Parse the saved city list from its JSON form
                val type = object : TypeToken<ArrayList<City>>() {}.type
                val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                cityList = Gson().fromJson<ArrayList<City>>(query[NewCarConfigHelper.locationsKey]!!, rawType)
            }
            val intent = Intent(mContext, GetCityActivity::class.java)
                .putExtra("hasBaseCity", true)
                .putExtra("showCountry", true)
                .putExtra("choseMore", true)
                .putExtra("maxCityNums", 6)
                .putExtra("cityList", cityList as Serializable)
                .putExtra("showPlate", true)
            QQResult.startActivityForResult(mContext, intent).then({

                val list = CityHelp.getCityListFromIntent(it)
                // Here names are joined with an ASCII comma. If any picked name contains "全国", or
                // nothing was picked, the list is emptied and the label shows the whole country.
                val cityString = if (list.size > 0) {
                    var city = ""
                    list.forEach {
                        city += "," + if ("全省" == it.city_name) it.prov_name else it.city_name
                    }
                    val cityName = city.substring(1)
                    if (cityName.contains("全国")) {
                        cityList.clear()
                    } else {
                        cityList = list
                    }
                    cityName
                } else {
                    cityList.clear()
                    "全国"
                }
                findViewById<MenuItemLayout>(R.id.mill_city).setTextMenuContent(cityString)

                // An empty list removes the key entirely, so the result carries no locations value
                // and the next label update reads it as the whole country.
                if (cityList.isEmpty()) {
                    query.remove(NewCarConfigHelper.locationsKey)
                    return@then
                }

                if (cityList.isNotEmpty()) {
                    // A null from toJson is stored as an empty string, which later reads as no
                    // cities.
                    val json = JsonUtils.toJson(cityList)
                    query[NewCarConfigHelper.locationsKey] = json ?: ""
                }
            }, {})
        }
        // Single-pick location with a country option, stored as one integer id under
        // saleableAreaKey.
        findViewById<MenuItemLayout>(R.id.mill_sale).setSingleClickListener {
            QQResult.startActivityForResult(mContext, Intent(mContext, GetCityActivity::class.java)
                .putExtra("showCountry", true))
                .then({
                    val city = CityHelp.getCityFromIntent(it)
                    // Stores city_id, or prov_id for a province-level pick (city_id 0), which
                    // updateMenuTexts names as the province when the screen is rebuilt.
                    query[NewCarConfigHelper.saleableAreaKey] = (if (city.city_id == 0) city.prov_id else city.city_id).toString()
                    // prov_id 0 means the country was picked; with city_id also 0 the stored value
                    // is then "0", matching the whole-country default.
                    findViewById<MenuItemLayout>(R.id.mill_sale).setTextMenuContent(
                        if (city.prov_id == 0) {
                            "全国"
                        } else {
                            if (city.city_id == 0) city.prov_name else city.city_name
                        }
                    )
                }, {})
        }
        // Does nothing until both filters exist. A blank price value shows the price filter's hint
        // as a toast and keeps the screen open; this also covers a rejected range, which
        // updateRangeFilter blanks.
        findViewById<TextView>(R.id.tv_filter).setSingleClickListener {
            if (!isReady()) {
                return@setSingleClickListener
            }

            if (priceFilter.value.isNullOrBlank()) {
                showToast(priceFilter.hint)
                return@setSingleClickListener
            }
            val intent = Intent()
            intent.putExtra(NewCarConfigHelper.brandIdKey, query[NewCarConfigHelper.brandIdKey])
            intent.putExtra(NewCarConfigHelper.brandNameKey, query[NewCarConfigHelper.brandNameKey])
            intent.putExtra(NewCarConfigHelper.seriesIdKey, query[NewCarConfigHelper.seriesIdKey])
            intent.putExtra(NewCarConfigHelper.seriesNameKey, query[NewCarConfigHelper.seriesNameKey])
            intent.putExtra(NewCarConfigHelper.locationsKey, query[NewCarConfigHelper.locationsKey])
            intent.putExtra(NewCarConfigHelper.saleableAreaKey, query[NewCarConfigHelper.saleableAreaKey])
            intent.putExtra(NewCarConfigHelper.priceKey, priceFilter.value)
            // Writes "-1" for a custom range, the same flag initFilters reads back into isCustom
            // when the screen is opened again.
            intent.putExtra(NewCarConfigHelper.priceCustomKey, if (priceFilter.isCustom) "-1" else "0")
            intent.putExtra(NewCarConfigHelper.colorKey, colorFilter.value)
            intent.putExtra(NewCarConfigHelper.stockTypeKey, stockFilter.value)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Binds one filter row. The custom input block shows only when the filter has a non-blank
     * description. The error view always holds the hint text, and updateRangeFilter controls
     * whether it is visible.
     */
    private fun bindPositionData(holder: Holder, item: NewCarFilter, position: Int) {
        holder.setText(R.id.tv_car_filter_title, item.name)
        holder.setText(R.id.tv_car_filter_desc, item.desc)
        holder.getView<View>(R.id.ll_car_filter_input).showOrGone(!item.desc.isNullOrBlank())

        val setError = holder.getView<TextView>(R.id.tv_car_filter_error)
        setError.text = item.hint

        val priceLowerEdit = holder.getView<TextWatcherEditText>(R.id.ret_input_lower)
        val priceUpperEdit = holder.getView<TextWatcherEditText>(R.id.ret_input_upper)
        //自定义价格
        if (item.isCustom && !item.value.isNullOrBlank()) {
            // A stored custom value such as "5-20" splits into the two inputs. "10-" gives a blank
            // upper bound, and a value with no dash is ignored. This text is set before the
            // watchers below are added in this call.
            val price = item.value!!.split("-")
            if (price.size > 1) {
                priceLowerEdit.setText(price[0])
                priceUpperEdit.setText(price[1])
            }
        }

        // -1.0 stands for an empty or non-numeric input. Both locals are captured and updated by
        // the watchers, so each watcher sees the latest value of the other bound.
        var priceLower = priceLowerEdit.text.toString().toDoubleOrNull() ?: -1.0
        var priceUpper = priceUpperEdit.text.toString().toDoubleOrNull() ?: -1.0

        val tagAdapter: RBAdapter<NewCarConfig> = RBAdapter<NewCarConfig>(this).setLayoutId(R.layout.item_amoy_car_tag_filter)
            .withData(item.configs)
            .setConverter(object : com.peldevia.adapterlibrary.api.ItemConverter<NewCarConfig> {
                override fun convert(holder: com.peldevia.adapterlibrary.api.ViewHelper, category: NewCarConfig) {
                    // Rebuilt from item.value on every bind, as the comma-separated list of
                    // selected config values that the click handler edits.
                    val result = if (item.value.isNullOrBlank()) arrayListOf() else arrayListOf<String?>().apply { addAll(item.value!!.split(',')) }
                    val showLeft = holder.findView<View>(R.id.left)
                    val showRight = holder.findView<View>(R.id.right)
                    // Column within the 3-wide grid: column 0 shows only the right divider, column
                    // 1 both dividers, column 2 only the left one.
                    val line = holder.position % 3;          //横线判断分割用

                    //虚线分割
                    showLeft.showOrGone(line == 1 || line == 2)
                    showRight.showOrGone(line == 0 || line == 1)

                    //标签
                    val radio = holder.findView<RadioButton>(R.id.filter_tag_radio)
                    if (null != item.value) {
                        // A tag is shown checked only when its value is selected and no custom
                        // range is active. Label and checked state are not touched while
                        // item.value is null.
                        radio?.isChecked = result.contains(category.value) && !item.isCustom
                        radio?.text = category.name
                    }

                    holder.setOnClickListener(R.id.filter_tag_radio, object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // Clearing the inputs fires their watchers, which call
                            // updateRangeFilter and set isCustom to true. That is why isCustom is
                            // reset to false only after these calls.
                            priceLowerEdit.setText("")
                            priceUpperEdit.setText("")
                            priceLowerEdit.clearFocus()
                            priceUpperEdit.clearFocus()
                            KeyboardUtil.hideSoftInput(mContext)
                            item.isCustom = false
                            // The "0" option is exclusive: picking it replaces any selection.
                            if (category.value == "0") {
                                result.clear()
                                result.add(category.value)
                                item.value = category.value
                                return
                            }

                            // Single-choice filters: the tapped value always replaces the old one,
                            // because result was just cleared. Tapping the selected tag again
                            // keeps it selected.
                            if (item.selectSize < 2) {
                                result.clear()
                                item.value = ""
                                if (!result.contains(category.value)) {
                                    result.add(category.value)
                                    item.value = category.value
                                }
                                return
                            }

                            // Multi-choice toggling: a selected value is removed, and a new one is
                            // added unless "0" is selected, in which case it replaces "0". From
                            // "3", tapping 5 gives "3,5", and tapping 3 again then gives "5".
                            if (result.contains(category.value)) {
                                result.remove(category.value)
                            } else if (item.value.orEmpty() != "0" && !result.contains("0")) {
                                result.add(category.value)
                            } else {
                                result.clear()
                                result.add(category.value)
                            }
                            // Values are joined with commas by reduce; removing the last one
                            // leaves an empty string, which the confirm button accepts for colour.
                            item.value = if (result.isNotEmpty()) {
                                result.reduce { acc, s -> acc + "," + s }

                            } else {
                                ""
                            }

                        }

                    })

                }
            })
        holder.getView<RecyclerView>(R.id.rv_filter_tag_list).adapter = tagAdapter
        // Three columns, matching the position % 3 divider logic above.
        holder.getView<RecyclerView>(R.id.rv_filter_tag_list).layoutManager = GridLayoutManager(mContext, 3)

        // Each watcher updates its own bound and rebuilds the range value. It then refreshes the
        // tags so they show unchecked while a custom range is active, and finally runs the base
        // watcher.
        val priceLowerEditChangedLister = object : FilteredRangeTextWatcher(priceLowerEdit, priceLowerEdit, priceUpperEdit, setError, null) {
            override fun afterTextChanged(s: Editable) {
                priceLower = priceLowerEdit.text.toString().toDoubleOrNull()
                        ?: -1.0
                updateRangeFilter(item, priceLower, priceUpper, setError)
                tagAdapter.refresh()
                super.afterTextChanged(s)
            }
        }
        priceLowerEdit.addTextChangedListener(priceLowerEditChangedLister)

        val priceUpperEditChangedLister = object : FilteredRangeTextWatcher(priceUpperEdit, priceLowerEdit, priceUpperEdit, setError, null) {
            override fun afterTextChanged(s: Editable) {
                priceUpper = priceUpperEdit.text.toString().toDoubleOrNull()
                        ?: -1.0
                updateRangeFilter(item, priceLower, priceUpper, setError)
                tagAdapter.refresh()
                super.afterTextChanged(s)
            }
        }
        priceUpperEdit.addTextChangedListener(priceUpperEditChangedLister)

    }


    /**
     * Hides the error and marks the filter custom before choosing a case. Only an upper bound (-1,
     * 20) gives "0-20". Both bounds with lower <= upper (5, 20) give "5-20". Only a lower bound
     * (10, -1) gives "10-". A lower bound above the upper (30, 20) blanks the value and shows the
     * error. Any other mix, such as both empty or an upper of 0, keeps the old value but leaves
     * isCustom true.
     */
    fun updateRangeFilter(item: NewCarFilter, priceLower: Double, priceUpper: Double, hint: View) {

        hint.goneView()
        item.isCustom = true
        when {
            (priceLower < 0 && priceUpper > 0) -> item.value =
                "0-${NewCarConfigHelper.formatNumber(priceUpper)}"

            (priceUpper > 0 && priceLower >= 0 && priceLower <= priceUpper) -> item.value =
                "${NewCarConfigHelper.formatNumber(priceLower)}-${NewCarConfigHelper.formatNumber(priceUpper)}"

            (priceUpper < 0 && priceLower > 0) -> item.value = "${NewCarConfigHelper.formatNumber(priceLower)}-"

            (priceLower > 0 && priceUpper > 0 && priceLower > priceUpper) -> {
                item.value = ""
                hint.showView()
            }

            else -> {

            }
        }
    }

}
