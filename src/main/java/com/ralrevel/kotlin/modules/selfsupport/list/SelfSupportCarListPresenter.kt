/*
 * Keeps the filter state for the self-support car list in one string map, paramsMap, where most
 * values are stored in raw form: ids, comma-separated indexes, letters and a JSON array of cities.
 * The filter-changing methods write to that map and then usually call view.hideLoading4. loadList
 * turns a copy of the map into request parameters, reports the sort and grade labels to the view,
 * posts the request and passes the records or an error back to the view. buildTags and
 * buildBookInfo read the same map to build removable chips and a subscription object, and
 * removeTag deletes what a chip stands for. saveFilters and restoreFilters keep the map in shared
 * preferences, and the city JSON is always stored under its own key.
 */
package com.ralrevel.kotlin.modules.selfsupport.list

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ralrevel.kotlin.modules.selfsupport.SelfSupportFilter
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.data.City
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.data.selfsupport.BookSelfSupportInfo
import com.ralrevel.price.data.selfsupport.SelfSupportCarInfo
import com.ralrevel.price.data.selfsupport.SelfSupportCarListInfo
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.SharedUtil
import com.google.gson.Gson
import com.peldevia.amoycar.cache.SharedCache
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.ProxyInfo
import com.peldevia.retrofit.ResultCallBack
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.NetworkUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Suppresses the lint warning for building SimpleDateFormat without an explicit Locale in
 * dateFormat and format.
 */
@SuppressLint("SimpleDateFormat")
class SelfSupportCarListPresenter(val view: SelfSupportListView) :
    SelfSupportFilter() {

    /**
     * One-based page number of the next request; loadList sets it back to 1 on refresh, moves it
     * forward otherwise, and moves it back when a load-more fails so the retry asks for the same
     * page.
     */
    var page = 1
    /**
     * Sent as the page_size string on every request.
     */
    val pageSize = "20"

    /**
     * 缓存
     */
    private val paramsMap by lazy { hashMapOf<String, String>() }
    /**
     * Price as the user picked it, while paramsMap[PRICE] holds parsePrice of it; removeTag clears
     * it, and restoreFilters sets it to formatPrice of the stored value.
     */
    var price = ""
    /**
     * Grade letter A to D, or empty for no limit; it is kept equal to
     * paramsMap[KEY_VEHICLE_CONDITION_LEVEL] by selectGrade, applyFilters, removeTag and
     * restoreFilters.
     */
    var grade = ""

    /**
     * 加载列表
     */
    fun loadList(refresh: Boolean) {
        // On refresh the list starts again at page 1; otherwise the next page is asked for.
        if (refresh) {
            page = 1
        } else {
            page++
        }
        // Works on a copy, so the removals and rewrites below change only the request and never
        // the stored filter state.
        val param = HashMap<String, String>()
        param.putAll(paramsMap)
        param["page"] = page.toString()
        param["page_size"] = pageSize

        //城市
        param.remove(CITY)
        // The stored value is a JSON array of City objects and is sent as city_id instead; for
        // example, cities with ids 12 and 34 give "12,34". An empty value or "0" means that no
        // city_id is sent.
        val selectedCityList = paramsMap[CITY] ?: ""
        if (selectedCityList.isNotEmptyStr() && selectedCityList != "0") {
            val type = CityListTypeToken().type
            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            val cities: List<City> = Gson().fromJson(selectedCityList, rawType)
            if (cities.isNotEmpty()) {
                // The isNotEmpty check is needed because reduce throws on an empty list.
                param["city_id"] = cities.map { it.city_id.toString() }.reduce { acc, s -> "$acc,$s" }
            }

        }//品牌
        // Brand and series names are only for display, so they are not sent; BRAND_ID and
        // KEY_SERIES_ID stay in the request.
        param.remove(KEY_BRAND_NAME)//品牌
        param.remove(KEY_SERIES_NAME)//车系
        //排序
        val sortBy = paramsMap[KEY_SORT_BY] ?: "updated_at"
        // A missing sort key counts as updated_at, and each sort key maps to the same label that
        // setSortBy accepts, so the label shown matches the sort in effect.
        val sortName = when (sortBy) {
            "mileage" -> "里程最短"
            "reg_date" -> "车龄最短"
            else -> "最新发布"
        }
        //只看自营
        val isNoLimit = (paramsMap[KEY_OWN_BUSINESS] ?: "0") == "1"
        //车况等级
        val grade = paramsMap[KEY_VEHICLE_CONDITION_LEVEL] ?: ""
        // The reverse of selectGrade: "B" gives "B等级", and anything else gives 不限.
        val gradeName = when (grade) {
            "A" -> "A等级"
            "B" -> "B等级"
            "C" -> "C等级"
            "D" -> "D等级"
            else -> "不限"
        }
        // Runs before every request, so the filter bar always shows the state being sent.
        view.showFilterResult(sortName, isNoLimit, gradeName)

        //颜色
        val color = paramsMap[COLOR] ?: ""
        // "0" means no color limit and is sent as an empty value; otherwise each stored index is
        // replaced by its name in old_colorList, so "1,3" becomes the names at indexes 1 and 3
        // joined by a comma. dropLastWhile drops the empty piece left by a trailing comma.
        if ("0" == color) {
            param[COLOR] = ""
        } else if (color.isNotEmptyStr() && color != "0") {
            param[COLOR] = color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().map {
                CarConfigureUtil.old_colorList[it.toInt()]
            }.reduce { acc, s -> "$acc,$s" }
        }

        // The callbacks run once per request, either onSuccess with the raw body or onFailure.
        HttpUtil.post(DataLoader.KDJ_SERVER + "/api/diposal/saleList", param, object : ResultCallBack() {
            override fun onSuccess(url: String?, model: String?) {
                Log.e("", model)
                val baseModel = BaseModel2(model)
                // Only code 1 counts as success; its data is parsed as SelfSupportCarListInfo, and
                // null records leave the view untouched and page as it is.
                if (baseModel.code == 1) {
                    val result = JsonUtils.fromJson5(baseModel.data.toString(), SelfSupportCarListInfo::class.java) as SelfSupportCarListInfo
                    if (result.records != null) {
                        view.showCarList(refresh, result.records as ArrayList<SelfSupportCarInfo>)
                    }
                } else {
                    // When a load-more fails, page goes back by one so the next load-more asks for
                    // the same page; a refresh keeps page at 1.
                    if (!refresh) page--
                    view.showErrorMessage(baseModel.msg)
                }
            }

            // A transport failure rolls back page the same way, and the view gets a null message.
            override fun onFailure(statusCode: Int, errorMsg: String?, t: Throwable?, proxyInfo: ProxyInfo?) {
                if (!refresh) page--
                view.showErrorMessage(null)
            }
        })
    }

    /**
     * 应用筛选结果
     */
    fun applyFilters(data: Intent) {
        // A missing year, an empty one or "0" is stored as empty, which buildTags and
        // buildBookInfo treat as no year filter.
        val year = data.getStringExtra("year")
        if (year.isNullOrEmpty() || year == "0") {
            paramsMap[KEY_YEAR] = ""
        } else {
            paramsMap[KEY_YEAR] = year
        }
        val city = data.getStringExtra("city")
        // A city JSON that contains "prov_id":0 anywhere is not stored, so the previous city
        // selection stays in effect.
        if (!city.contains("prov_id\":0")) {//不能传0的城市
            paramsMap[CITY] = city
        }
        // Color and gear are stored as given: comma-separated indexes into old_colorList and
        // gearList.
        paramsMap[COLOR] = data.getStringExtra("color")
        paramsMap[KEY_GEAR] = data.getStringExtra("gear")
        // The emission standard is handled like year: missing, empty or "0" is stored as empty.
        val ds = data.getStringExtra("ds")
        if (ds.isNullOrEmpty() || ds == "0") {
            paramsMap[KEY_DIS_CHANGE_STANDARD] = ""
        } else {
            paramsMap[KEY_DIS_CHANGE_STANDARD] = ds
        }
        paramsMap[KEY_MILEAGE] = data.getStringExtra("mile_age") ?: ""
        // Missing ids default to 0; buildTags and buildBookInfo treat an id of 0 as no brand or
        // series.
        val brand_id = data.getIntExtra("brand", 0)
        val series_id = data.getIntExtra("series", 0)
        val brand_name = data.getStringExtra("brand_name")
        val series_name = data.getStringExtra("series_name")
        paramsMap[BRAND_ID] = brand_id.toString()
        paramsMap[KEY_SERIES_ID] = series_id.toString()
        paramsMap[KEY_BRAND_NAME] = brand_name
        paramsMap[KEY_SERIES_NAME] = series_name
        // The raw text is kept in price and its parsed form in paramsMap[PRICE].
        price = data.getStringExtra("price")
        paramsMap[PRICE] = parsePrice(price)
        grade = data.getStringExtra("grade")
        paramsMap[KEY_VEHICLE_CONDITION_LEVEL] = grade
        view.hideLoading4()
    }

    /**
     * 刷新排序
     */
    fun setSortBy(sortBy: String) {
        // Maps a sort label to a sort field and direction. Mileage is ascending, so the shortest
        // comes first, and the other two are descending. An unknown label leaves KEY_SORT_BY as it
        // was but still sets the order to desc.
        var order = "desc"
        when (sortBy) {
            "最新发布" -> {
                paramsMap[KEY_SORT_BY] = "updated_at"
                order = "desc"
            }
            "车龄最短" -> {
                paramsMap[KEY_SORT_BY] = "reg_date"
                order = "desc"
            }
            "里程最短" -> {
                paramsMap[KEY_SORT_BY] = "mileage"
                order = "asc"
            }
        }
        paramsMap[KEY_ORDER] = order
        view.hideLoading4()
    }

    /**
     * 选择车况等级
     */
    fun selectGrade(grade: String) {
        // Turns the label back into the letter that loadList and buildTags expect; 不限 and any
        // unknown label clear the grade.
        this.grade = when (grade) {
            "A等级" -> "A"
            "B等级" -> "B"
            "C等级" -> "C"
            "D等级" -> "D"
            "不限" -> ""
            else -> ""
        }
        paramsMap[KEY_VEHICLE_CONDITION_LEVEL] = this.grade
        view.hideLoading4()
    }

    /**
     * 选择价格
     */
    fun selectPrice(p: String) {
        // 不限 clears the price, and parsePrice of the empty string is stored.
        this.price = if (p == "不限") "" else p
        paramsMap[PRICE] = parsePrice(price)
        view.hideLoading4()
    }

    /**
     * 只看自营
     */
    fun setNoLimit(isNoLimit: Boolean) {
        // "1" means only self-operated cars; loadList compares this value with "1" to show the
        // toggle state. This method does not call hideLoading4.
        paramsMap[KEY_OWN_BUSINESS] = ifElse(isNoLimit, "1", "0")
    }

    /**
     * 品牌选择
     */
    fun applyBrandSeries(data: Intent) {
        // When the noLimit extra is present, an id of -1 is changed to 0 so that it counts as no
        // brand or series; otherwise the ids are stored as received.
        val noLimit = data.getStringExtra("noLimit")
        val brandId: Int
        val seriesId: Int
        val brandName: String
        val seriesName: String
        if (noLimit != null) {
            brandId = data.getIntExtra("brandId", 0).let { if (it == -1) 0 else it }
            seriesId = data.getIntExtra("seriesId", 0).let { if (it == -1) 0 else it }
            brandName = data.getStringExtra("brandName") ?: ""
            seriesName = data.getStringExtra("series_name") ?: ""
        } else {
            brandId = data.getIntExtra("brandId", 0)
            seriesId = data.getIntExtra("seriesId", 0)
            brandName = data.getStringExtra("brandName") ?: ""
            seriesName = data.getStringExtra("series_name") ?: ""
        }
        // Ids and names are written together so that the tags built from them stay consistent.
        paramsMap[BRAND_ID] = brandId.toString()
        paramsMap[KEY_SERIES_ID] = seriesId.toString()
        paramsMap[KEY_BRAND_NAME] = brandName
        paramsMap[KEY_SERIES_NAME] = seriesName
        view.hideLoading4()
    }

    /**
     * 生成订阅信息
     */
    fun buildBookInfo(): BookSelfSupportInfo {
        // Copies each filter only when it is set; empty values and "0" are skipped, so those
        // fields keep the defaults of BookSelfSupportInfo.
        val bookInfo = BookSelfSupportInfo()
        val year = paramsMap[KEY_YEAR] ?: ""
        if (year.isNotEmptyStr() && year != "0") {
            bookInfo.year = year
        }
        val color = paramsMap[COLOR] ?: ""
        if (color.isNotEmptyStr() && color != "0") {
            bookInfo.color = color
        }
        val gear = paramsMap["gear"] ?: ""
        if (gear.isNotEmptyStr() && gear != "0") {
            bookInfo.gear = gear
        }
        val discharge = paramsMap[KEY_DIS_CHANGE_STANDARD] ?: ""
        if (discharge.isNotEmptyStr() && discharge != "0") {
            bookInfo.discharge = discharge
        }
        // A brand name is copied only when there is a brand id, and a series name only when there
        // is a series id.
        val search_brand_id_str = paramsMap[BRAND_ID] ?: ""
        if (search_brand_id_str.isNotEmptyStr() && search_brand_id_str != "0") {
            bookInfo.brand_id = search_brand_id_str
            val brandName = paramsMap[KEY_BRAND_NAME] ?: ""
            if (CommonUtil.isValidString(brandName)) {
                bookInfo.brand_name = brandName
            }
        }
        val search_series_id_str = paramsMap[KEY_SERIES_ID] ?: ""
        if (search_series_id_str.isNotEmptyStr() && search_series_id_str != "0") {
            bookInfo.series_id = search_series_id_str
            val seriesName = paramsMap[KEY_SERIES_NAME] ?: ""
            if (CommonUtil.isValidString(seriesName)) {
                bookInfo.series_name = seriesName
            }
        }

        val price = paramsMap[PRICE] ?: ""
        if (price.isNotEmptyStr() && price != "0") {
            // The stored price is the parsed value, so formatPrice turns it back into display
            // text.
            bookInfo.price = formatPrice(price)
        }
        val grade = paramsMap[KEY_VEHICLE_CONDITION_LEVEL] ?: ""
        if (grade.isNotEmptyStr()) {
            bookInfo.grade = grade
        }
        val cityList = paramsMap[CITY] ?: ""
        if (cityList.isNotEmptyStr() && cityList != "0") {
            val type = CityListTypeTokenCopy().type
            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            val cities: List<City> = Gson().fromJson(cityList, rawType)
            // The decoded city list is used as it is, including any nationwide entry.
            bookInfo.area = cities

        }
        val mileage = paramsMap[KEY_MILEAGE] ?: ""
        if (mileage.isNotEmptyStr() && mileage != "0") {
            bookInfo.mile = formatMileage(mileage)
        }
        return bookInfo
    }

    /**
     * 构建已选tags
     */
    fun buildTags(): ArrayList<TagInfo> {
        // Tags are added in this order: brand, series, year, cities, mileage, price, grade,
        // colors, gears and emission standards. Each tag type is the key that removeTag checks.
        val tags = ArrayList<TagInfo>()
        val search_brand_id_str = paramsMap[BRAND_ID] ?: ""
        if (search_brand_id_str.isNotEmptyStr() && search_brand_id_str != "0") {
            tags.add(TagInfo(BRAND_ID, paramsMap[KEY_BRAND_NAME]))
        }
        val search_series_id_str = paramsMap[KEY_SERIES_ID] ?: ""
        if (search_series_id_str.isNotEmptyStr() && search_series_id_str != "0") {
            tags.add(TagInfo(KEY_SERIES_ID, paramsMap[KEY_SERIES_NAME]))
        }

        //年份
        val selectedYear = paramsMap[KEY_YEAR] ?: ""
        if (selectedYear.isNotEmptyStr()) {
            // A range such as "2015,2018" gives "2015-2018年", "2015,0" gives "2015年以上", and a
            // single value other than "0" goes to formatYear.
            if (selectedYear.contains(",")) {
                val years = selectedYear.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (years[1] == "0") {
                    tags.add(TagInfo(KEY_YEAR, "${years[0]}年以上"))
                } else {
                    tags.add(TagInfo(KEY_YEAR, "${years[0]}-${years[1]}年"))
                }
            } else if (selectedYear != "0") {
                tags.add(TagInfo(KEY_YEAR, formatYear(selectedYear)))
            }
        }
        //城市
        val cityList = paramsMap[CITY] ?: ""
        if (cityList.isNotEmptyStr() && cityList != "0") {
            val type = CityArrayListTypeToken().type
            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            val cities: ArrayList<City> = Gson().fromJson(cityList, rawType)
            if (cities != null && cities.size > 0)
                // Both ids 0 shows 全国, a city id of 0 shows the province name, and otherwise the
                // city name is shown. The type takes the form "city-11-110", which removeTag
                // splits to find the matching city.
                cities.forEach { city: City ->
                    val cityName = if (city.city_id == 0 && city.prov_id == 0) {
                        "全国"
                    } else {
                        if (city.city_id == 0) {
                            city.prov_name
                        } else {
                            city.city_name
                        }
                    }

                    tags.add(TagInfo("$CITY-${city.prov_id}-${city.city_id}", cityName))
                }
        }
        //里程
        val mileage = paramsMap[KEY_MILEAGE] ?: ""
        if (mileage.isNotEmptyStr() && mileage != "0") {
            tags.add(TagInfo(KEY_MILEAGE, formatMileage(mileage)))
        }
        //价格
        val price = paramsMap[PRICE] ?: ""
        if (price.isNotEmptyStr() && price != "0") {
            tags.add(TagInfo(PRICE, formatPrice(price)))
        }
        //车况等级
        val grade = paramsMap[KEY_VEHICLE_CONDITION_LEVEL] ?: ""
        if (grade.isNotEmptyStr() && grade != "") {
            // For example, "B" becomes "B等级", the same label that selectGrade maps back.
            tags.add(TagInfo(KEY_VEHICLE_CONDITION_LEVEL, "${grade}等级"))
        }
        //颜色
        val colorList = paramsMap[COLOR] ?: ""
        if (colorList.isNotEmptyStr() && colorList != "0") {
            // One tag is added per color index, and its value is the color name, which removeTag
            // matches back to the index by name.
            colorList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                tags.add(
                    TagInfo(
                        COLOR,
                        CarConfigureUtil.old_colorList[it.toInt()]
                    )
                )
            }
        }
        //变速箱
        val gearList = paramsMap[KEY_GEAR] ?: ""
        if (gearList.isNotEmptyStr() && gearList != "0") {
            // One tag is added per gear index, but removeTag clears all gears at once.
            gearList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                tags.add(
                    TagInfo(
                        KEY_GEAR,
                        CarConfigureUtil.gearList[it.toInt()]
                    )
                )
            }
        }
        //排放标准
        val fuelLevelList = paramsMap[KEY_DIS_CHANGE_STANDARD] ?: ""
        if (fuelLevelList.isNotEmptyStr() && fuelLevelList != "0") {
            // One tag is added per emission standard; removeTag compares getStandardText with the
            // tag value to find the one to drop.
            fuelLevelList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
                tags.add(TagInfo(KEY_DIS_CHANGE_STANDARD, CarConfigureUtil.getStandardText(it)))
            }
        }
        return tags
    }

    /**
     * 删除选中标签
     */
    fun removeTag(item: TagInfo) {
        // Chooses what to clear by the tag type that buildTags set.
        if (item.type == KEY_YEAR) {
            paramsMap.remove(item.type)
        } else if (item.type == COLOR) {
            var colorList = paramsMap[item.type] ?: ""
            if (colorList.isNotEmptyStr()) {
                // Keeps the indexes whose color name differs from the tag value and joins them
                // with a leading comma each, then strips the first comma. For example, with "1,3",
                // removing the name at index 1 leaves ",3", which becomes "3". An empty result
                // removes the key.
                colorList = colorList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().filter { CarConfigureUtil.old_colorList[it.toInt()] != item.value }.let { it ->
                    var colors = ""
                    it.forEach {
                        colors += ",$it"
                    }
                    colors
                }

                if (colorList == "") {
                    paramsMap.remove(item.type)
                } else {
                    colorList = colorList.substring(1)
                    paramsMap[item.type] = colorList
                }
            }
        } else if (item.type == KEY_GEAR) {
            // Gear tags are not removed one at a time; the whole gear filter is cleared.
            paramsMap.remove(item.type)
        } else if (item.type == KEY_DIS_CHANGE_STANDARD) {
            var levelList = paramsMap[item.type] ?: ""
            if (levelList.isNotEmptyStr()) {
                // Works like the color branch, matching on getStandardText instead of a color
                // name.
                levelList = levelList.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().filter { CarConfigureUtil.getStandardText(it) != item.value }.let { it ->
                    var colors = ""
                    it.forEach {
                        colors += ",$it"
                    }
                    colors
                }

                if (levelList == "") {
                    paramsMap.remove(item.type)
                } else {
                    levelList = levelList.substring(1)
                    paramsMap[item.type] = levelList
                }
            }
        } else if (item.type == BRAND_ID) {
            val brand_id_str = paramsMap[item.type] ?: ""
            if (brand_id_str.isNotEmptyStr()) {
                // Removing the brand also removes the series chosen under it.
                paramsMap.remove(BRAND_ID)
                paramsMap.remove(KEY_BRAND_NAME)
                paramsMap.remove(KEY_SERIES_ID)
                paramsMap.remove(KEY_SERIES_NAME)
            }
        } else if (item.type == KEY_SERIES_ID) {
            val series_id_str = paramsMap[item.type] ?: ""
            if (series_id_str.isNotEmptyStr()) {
                paramsMap.remove(KEY_SERIES_ID)
                paramsMap.remove(KEY_SERIES_NAME)
            }
        } else if (item.type.contains(CITY)) {
            // "city-11-110" splits into ["city", "11", "110"], so index 1 is the province and
            // index 2 is the city. The key is removed first and written back only when the decoded
            // list is not empty.
            var selectedCityList = paramsMap[CITY] ?: ""
            if (selectedCityList.isNotEmptyStr()) {
                paramsMap.remove(CITY)
                val type = CityArrayListToken().type
                val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                val cities: ArrayList<City> = Gson().fromJson(selectedCityList, rawType)
                val cityId = item.type.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                if (cities != null && cities.size > 0) {
                    // 只移除第一个省市都匹配的城市
                    for (city in cities) {
                        // The break right after remove is needed, because going on with the for
                        // loop over an ArrayList after removing from it can throw
                        // ConcurrentModificationException.
                        if ("${city.city_id}" == cityId[2] && "${city.prov_id}" == cityId[1]) {
                            cities.remove(city)
                            break
                        }
                    }
                    val newSelectedCityList = JsonUtils.listToJson(cities)
                    paramsMap[CITY] = newSelectedCityList
                }
            }
        } else if (item.type == PRICE) {
            val price_str = paramsMap[item.type] ?: ""
            if (price_str.isNotEmptyStr()) {
                // The price and grade fields are cleared along with their map keys so that they
                // stay in step.
                price = ""
                paramsMap.remove(PRICE)
            }
        } else if (item.type == KEY_VEHICLE_CONDITION_LEVEL) {
            val grade_str = paramsMap[item.type] ?: ""
            if (grade_str.isNotEmptyStr()) {
                grade = ""
                paramsMap.remove(KEY_VEHICLE_CONDITION_LEVEL)
            }
        } else if (item.type == KEY_MILEAGE) {
            val mileage_str = paramsMap[item.type] ?: ""
            if (mileage_str.isNotEmptyStr()) {
                paramsMap.remove(KEY_MILEAGE)
            }
        }
        view.hideLoading4()
    }

    /**
     * 保存过滤参数
     */
    fun saveFilters(context: Context) {
        // Everything except CITY is written as JSON under self_support_filter_map; the city JSON
        // is stored raw under its own key, or as "[]" when it is absent.
        val temp_bean = paramsMap
        val temp_bean2 = LinkedHashMap<String, String>()
        for ((key, value) in temp_bean) {
            if (key != CITY)
                temp_bean2[key] = value
        }
        SharedUtil.putString(context, "self_support_filter_map", com.peldevia.utillibrary.json.JsonUtils.toJson3(temp_bean2))
        val temp_bean3 = paramsMap[CITY] ?: "[]"
        SharedUtil.putString(context, "self_support_filter_city_list", temp_bean3)
    }

    /**
     * 恢复过滤参数
     */
    fun restoreFilters(context: Context) {
        // For version codes 1950 to 1959, the old filter map is cleared once, and the
        // has_clear_self_support_cache flag makes sure it is not cleared again; the city list is
        // not cleared. An unknown version gives -1, which is outside the range.
        val versionCode = NetworkUtil.getAppVersionCode(context, -1)
        // 指定版本区间内只清除一次旧的筛选缓存
        if (versionCode in 1950..1959) {
            if (!SharedUtil.getBoolean(context, "has_clear_self_support_cache", false)) {
                SharedUtil.remove(context, "self_support_filter_map")
                SharedUtil.putBoolean(context, "has_clear_self_support_cache", true)
            }
        }
        val temp_bean = SharedCache.loadStringMap(context, "self_support_filter_map")
        // Clears the map before loading so that no earlier filter survives. CITY is always taken
        // from the city-list key, and an empty value is used when that key is missing.
        paramsMap.clear()
        paramsMap.putAll(temp_bean.toMap().let {
            val temp_bean2 = LinkedHashMap<String, String>()
            for ((key, value) in it) {
                if (key != CITY)
                    temp_bean2[key] = value
            }
            return@let temp_bean2
        })
        val temp_bean3 = SharedUtil.getString(context, "self_support_filter_city_list") ?: ""
        paramsMap[CITY] = temp_bean3
        val price = paramsMap[PRICE] ?: ""
        if (price.isNotEmptyStr() && price != "0") {
            // The price field gets formatPrice of the stored parsed value, not the raw text that
            // selectPrice keeps.
            this.price = formatPrice(price)
        }
        val grade = paramsMap[KEY_VEHICLE_CONDITION_LEVEL] ?: ""
        if (grade.isNotEmptyStr() && grade != "") {
            this.grade = grade
        }
        view.hideLoading4()
    }

    /**
     * yyyy-MM-dd for parsing and yyyy-MM for output, created on first use.
     */
    private val dateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }
    private val format by lazy { SimpleDateFormat("yyyy-MM") }

    /**
     * 格式化时间 转为一个月
     */
    @Throws(ParseException::class)
    fun formatMonth(s: String?): String {
        // For example, "2020-05-17" gives "2020-05"; text that does not match yyyy-MM-dd throws
        // ParseException.
        val date = dateFormat.parse(s)
        return format.format(date)
    }

    /** Query keys, the same names as SelfSupportFilter's. */
    companion object {
        const val BRAND_ID = "brand_id"
        const val KEY_SERIES_ID = "series_id"
        const val KEY_YEAR = "year"
        const val CITY = "city"
        const val COLOR = "color"
        const val KEY_GEAR = "gear"
        const val KEY_MILEAGE = "mileage"
        const val KEY_DIS_CHANGE_STANDARD = "discharge_standard"
        const val KEY_SORT_BY = "sort_by"
        /**
         * The sort direction, asc or desc, goes under "sort", while KEY_SORT_BY holds the field.
         */
        const val KEY_ORDER = "sort"
        const val PRICE = "price"
        const val KEY_VEHICLE_CONDITION_LEVEL = "vehicle_condition_level"
        /**
         * The two name keys are only for display; loadList removes them from the request.
         */
        const val KEY_BRAND_NAME = "brandName"
        const val KEY_SERIES_NAME = "seriesName"
        const val KEY_OWN_BUSINESS = "ownBusiness"
    }
}
