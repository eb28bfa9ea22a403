/*
 * Drives a paged car-list screen from a single mutable filter map. It turns that map into request
 * parameters for the list, near-city and hint-count endpoints and hands the results to the view.
 * Brand pickers, intent results and tag removals all write into queryMap and then call
 * rebuildTags, which derives the visible tags from the map. loadCarList also persists the map, the
 * city keys and the filter-screen entries through SharedCache and SharedUtil, and loadSavedFilters
 * reads them back. When the first main page comes back empty, paging moves to the near-city
 * endpoint, and loadMoreCars follows that switch through isLoading.
 */
package com.ralrevel.kotlin.modules.platformcar

import android.content.Context
import android.content.Intent
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.removeBy
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.kotlin.modules.subscribe.SubscribeApi
import com.ralrevel.price.data.CarBookFilterInfo
import com.ralrevel.price.data.City
import com.ralrevel.price.data.FilterTag
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.data.PlatformCarListInfo
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.help.CarBookFilters
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.cache.SharedCache
import com.peldevia.amoycar.data.ModelInfo
import com.peldevia.amoycar.data.SourceInfo
import com.peldevia.amoycar.data.TwoInfo
import com.peldevia.amoycar.util.CarJsonParser
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONException
import java.io.Serializable
import java.lang.reflect.ParameterizedType

/**
 * Presenter for the platform car list: car loading, filter persistence and tag handling.
 */
class PlatformCarPresenter(
    val context: Context,
    val view: PlatformCarView,
    val sortEnabled: Boolean = true
) {

    // region State

    // Set while the list is showing near-city cars
    var isLoading: Boolean = false
    /**
     * Becomes true after the first successful hint-count response; from then on fetchCarHintCount
     * returns at once, so the hint toast appears at most once per presenter.
     */
    var hintShown: Boolean = false
    /**
     * Holds every filter as strings. city holds a JSON City object and ignoreCity a JSON array of
     * City, and the map can also hold sort keys. loadCarList writes page and page_size here too,
     * so they reach both the cache key and the persisted search map.
     */
    val queryMap: HashMap<String, String> = HashMap()
    /**
     * The next main-list page to request; it is incremented only after a successful, non-empty
     * response, so a failed request asks for the same page again.
     */
    var page: Int = 1
    private val pageSize = 20
    /**
     * Paging cursor returned in each successful main-list response and sent back with the next
     * request; it is cleared on reset and on a network error.
     */
    private var maxPageId: String = ""
    /**
     * The next near-city page; it is reset to 1 when the near-city list first takes over and
     * incremented after each successful near-city response.
     */
    var nearPage: Int = 1
    /**
     * The tags currently shown. rebuildTags rebuilds this list from queryMap, and removeTag edits
     * it in place before recomputing the multi-value keys from it.
     */
    private var tags: MutableList<TagInfo> = ArrayList()

    // endregion

    // region Car List Loading

    /**
     * Load the car list. When [reset] is true the pagination resets to page 1.
     * If the first page comes back empty, near-city cars are loaded instead.
     */
    fun loadCarList(reset: Boolean = true) {
        // A reset restarts paging from page 1 with no cursor, so the first response replaces the
        // list instead of appending to it.
        if (reset) {
            page = 1
            this.maxPageId = ""
        }
        // Clearing the flag puts paging back on the main endpoint; loadNearCityCars sets it again
        // if this page turns out empty.
        isLoading = false

        // Both values stay in queryMap, so they are also copied into the request body below and
        // stored by persistFilters.
        queryMap["page"] = page.toString()
        queryMap["page_size"] = pageSize.toString()

        // The cached sort is read even when sorting is disabled, but it is only merged into the
        // map when sortEnabled is true.
        val sortParams = SharedCache.loadStringMap(context, "carSortKey")
        if (sortEnabled) {
            // Old sort keys are stripped before the cached ones are merged, so only the cached
            // sort survives. For example, a map holding priceSort with a cache holding only
            // mileSort ends up with mileSort alone.
            clearSortKeys()
            queryMap.putAll(sortParams)
            // With sorting enabled, every load writes the full filter state to storage, including
            // the current page and the merged sort.
            persistFilters()
        }

        // A missing or empty fuel type is sent as "-1" through the separate fuel_type parameter
        // below.
        var fuelType = queryMap["fuel_type"]
        if (fuelType.isEmptyStr()) {
            fuelType = "-1"
        }

        // The city entries are built first and the other filters are added afterwards, so the
        // request carries the derived city and prov ids in place of the raw JSON.
        val cityMapParams = mutableMapOf<String, String>()
        if (queryMap["city"].isNotEmptyStr()) {
            val cityType = object : TypeToken<City>() {}.type
            // The Gson target type goes through the wildcard helpers before parsing. Only city_id
            // and prov_id of the stored City are sent, under the keys city and prov.
            val cityRawType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            val cityBean: City = Gson().fromJson(queryMap["city"]!!, cityRawType)
            cityMapParams["city"] = cityBean.city_id.toString()
            cityMapParams["prov"] = cityBean.prov_id.toString()
        }

        // The ignore list is sent as the stored JSON with field names rewritten by plain text
        // replacement, so [{"prov_id":1,"city_id":2}] becomes [{"prov":1,"city":2}]. Names such as
        // city_name stay unchanged because they do not contain the matched text.
        if (queryMap["ignoreCity"].isNotEmptyStr()) {
            cityMapParams["ignoreCity"] = queryMap["ignoreCity"].orEmpty()
                .replace("prov_id", "prov")
                .replace("city_id", "city")
        }

        // Every other key is copied in insertion-free HashMap order; city and ignoreCity are left
        // out because their converted forms were already added above.
        val queryParams = queryMap
            .filterKeys { it != "city" && it != "ignoreCity" }
            .let { filtered -> LinkedHashMap<String, String>().apply { putAll(filtered) } }
        cityMapParams.putAll(queryParams)

        // car_sign comes from SubscribeApi.buildCacheKey, which is computed over the same queryMap
        // and page that this request uses.
        val carSign = Crypt.b(context, SubscribeApi.buildCacheKey(queryMap, context, page))

        // The request is bound through the view to the DESTROY event, runs on the io scheduler and
        // is parsed into BaseModel on the main thread before the handler reads any state.
        HttpUtil.Builder("pro/v2/platform-car/index")
            .Params(cityMapParams)
            .Params("fuel_type", fuelType)
            .Params("car_sign", carSign)
            .Params("max_page_id", maxPageId)
            .Obpost()
            .compose(view.bindActivityEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Func1<String, BaseModel> { BaseModel(it) })
            .subscribe(Action1<BaseModel> { baseModel ->
                if (baseModel.status && !CommonUtil.isNullOrEmpty(baseModel.data)) {
                    // The new cursor is read before the list is parsed; a response without
                    // max_page_id leaves it empty.
                    maxPageId = com.peldevia.utillibrary.json.JsonUtils.getString(baseModel.data, "max_page_id") ?: ""
                    val platformCarListInfo = JsonUtils.fromJson(
                        baseModel.data,
                        PlatformCarListInfo::class.java
                    ) as PlatformCarListInfo

                    val carList = platformCarListInfo.list
                    val hasNext = platformCarListInfo.isNext_page

                    // The hint count is requested after every successful page, but only the first
                    // success shows a toast, because of the hintShown check.
                    fetchCarHintCount(queryMap)

                    // The page number is incremented before the empty check, so page <= 2 holds
                    // only when the page just loaded was page 1. For example, an empty page 1
                    // leaves page at 2 and switches to near-city cars, while an empty page 2
                    // leaves page at 3 and is shown as an empty page.
                    page++

                    if (carList.isEmpty() && page <= 2) {
                        // Load nearby cars when no results on first pages
                        loadNearCityCars()
                    } else {
                        // reset tells the view whether to replace the list or append to it, and
                        // false marks these as main-list cars rather than near-city ones.
                        view.showCars(carList, reset, false, hasNext)
                    }
                } else {
                    // A failed status or empty data shows a message and an empty, final list; page
                    // and maxPageId stay as they were.
                    view.showMessage("找不到符合筛选条件的车源")
                    view.showCars(ArrayList<PlatformCarInfo>(), reset, false, false)
                }
            }, Action1<Throwable> { throwable ->
                view.showMessage("似乎已断开与互联网连接")
                // On a network error only the cursor is cleared; page keeps its value, so a later
                // loadMoreCars asks for the same page number without a cursor.
                view.hideLoading()
                throwable.printStackTrace()
                maxPageId = ""
            })
    }

    /**
     * Load the next page, from the near-city list once it has taken over.
     */
    fun loadMoreCars() {
        // isLoading is true only while near-city results are shown, so further pages come from
        // that endpoint without resetting nearPage.
        if (isLoading) {
            // false keeps the nearPage counter running and makes the view append rather than
            // replace.
            loadNearCityCars(false)
        } else {
            loadCarList(false)
        }
    }

    /**
     * Load nearby city cars with the current filters.
     */
    private fun loadNearCityCars(needClearNearPage: Boolean = true) {
        // From this point loadMoreCars pages the near-city endpoint until the next loadCarList
        // clears the flag.
        isLoading = true
        if (needClearNearPage) {
            nearPage = 1
        }

        // This request carries no fuel_type default, car_sign or max_page_id; apart from that it
        // is built the same way as the main list request.
        val cityMapParams = HashMap<String, String>()
        cityMapParams["page"] = nearPage.toString()
        cityMapParams["page_size"] = pageSize.toString()

        // The cached sort goes into the request only. clearSortKeys removes the sort keys from
        // queryMap, so the filter copy below cannot bring in other ones.
        val sortParams = SharedCache.loadStringMap(context, "carSortKey")
        if (sortEnabled) {
            clearSortKeys()
            cityMapParams.putAll(sortParams)
        }

        // The city and ignore-city conversion is the same as in loadCarList: the City ids are sent
        // as city and prov, and the ignore list JSON is sent with its field names rewritten.
        if (queryMap["city"].isNotEmptyStr()) {
            val cityType = object : TypeToken<City>() {}.type
            val cityRawType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            val cityBean: City = Gson().fromJson(queryMap["city"]!!, cityRawType)
            cityMapParams["city"] = cityBean.city_id.toString()
            cityMapParams["prov"] = cityBean.prov_id.toString()
        }

        if (queryMap["ignoreCity"].isNotEmptyStr()) {
            cityMapParams["ignoreCity"] = queryMap["ignoreCity"].orEmpty()
                .replace("prov_id", "prov")
                .replace("city_id", "city")
        }

        // The remaining filters are added last, so a key present in queryMap replaces any entry of
        // the same name set above.
        val queryParams = queryMap
            .filterKeys { it != "city" && it != "ignoreCity" }
            .let { filtered -> LinkedHashMap<String, String>().apply { putAll(filtered) } }
        cityMapParams.putAll(queryParams)

        // Bound to STOP rather than DESTROY, so a response that arrives after the activity stops
        // is dropped.
        HttpUtil.Builder("/pro/v1/platform-car/near-city-car")
            .Params(cityMapParams)
            .Obpost()
            .compose(view.bindActivityEvent(ActivityEvent.STOP))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(Func1<String, BaseModel> { BaseModel(it) })
            .subscribe(Action1<BaseModel> { baseModel ->
                if (baseModel.status && !CommonUtil.isNullOrEmpty(baseModel.data)) {
                    val platformCarListInfo = JsonUtils.fromJson(
                        baseModel.data,
                        PlatformCarListInfo::class.java
                    ) as PlatformCarListInfo

                    val carList = platformCarListInfo.list
                    val hasNext = platformCarListInfo.isNext_page

                    // needClearNearPage doubles as the replace flag, so the first near-city page
                    // replaces the empty main list and later ones append; true marks the cars as
                    // near-city results.
                    nearPage++
                    view.showCars(carList, needClearNearPage, true, hasNext)
                }
            }, Action1<Throwable> { throwable ->
                view.showMessage("似乎已断开与互联网连接")
                view.hideLoading()
                throwable.printStackTrace()
            })
    }

    // endregion

    // region Car Hint Count

    /**
     * Fetch the car hint count. Shown only until the first successful response.
     */
    private fun fetchCarHintCount(map: Map<String, String>) {
        // Once a hint has been shown no request is made at all.
        if (hintShown) {
            return
        }

        // The map passed in is queryMap as loadCarList left it, paging keys included; city and
        // ignoreCity get the same conversion as in the list request.
        val cityMapParams = HashMap<String, String>()
        if (map["city"].isNotEmptyStr()) {
            val cityType = object : TypeToken<City>() {}.type
            val cityRawType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            val cityBean: City = Gson().fromJson(map["city"]!!, cityRawType)
            cityMapParams["city"] = cityBean.city_id.toString()
            cityMapParams["prov"] = cityBean.prov_id.toString()
        }

        if (map["ignoreCity"].isNotEmptyStr()) {
            cityMapParams["ignoreCity"] = map["ignoreCity"].orEmpty()
                .replace("prov_id", "prov")
                .replace("city_id", "city")
        }

        val queryParams = map
            .filterKeys { it != "city" && it != "ignoreCity" }
            .let { filtered -> LinkedHashMap<String, String>().apply { putAll(filtered) } }
        cityMapParams.putAll(queryParams)

        // The hint request is bound to STOP, and its handler builds the BaseModel itself from the
        // raw string.
        HttpUtil.Builder("pro/v2/platform-car/car_hint_count")
            .Params(cityMapParams)
            .Obpost()
            .compose(view.bindActivityEvent(ActivityEvent.STOP))
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                Action1<String> { s ->
                    val baseModel = BaseModel(s)
                    // Only a successful status shows the content field and sets hintShown; a
                    // failure or an error leaves the flag false, so the next successful page load
                    // tries again.
                    if (baseModel.status) {
                        val msg = JsonUtils.getString(baseModel.data, "content")
                        view.showToast(msg)
                        hintShown = true
                    }
                },
                Action1<Throwable> { it.printStackTrace() }
            )
    }

    // endregion

    // region Tag Management

    /**
     * Remove a tag and update the query params. Handles all tag types.
     */
    fun removeTag(tagInfo: TagInfo) {
        // Removal matches TagInfo by equals. The first when clears the map keys that depend on the
        // removed tag, and the second recomputes keys that can hold several values.
        tags.remove(tagInfo)

        val type = tagInfo.type
        // Brand, series and model form a hierarchy, so removing a higher level also drops the
        // lower tags and keys. For example, removing a brandName tag removes the series_name and
        // modelName tags and the brand, series, model and name keys.
        when (type) {
            "modelName" -> {
                queryMap.remove("model")
                queryMap.remove("modelName")
            }

            "series_name" -> {
                tags.removeAll { it.type == "modelName" }
                queryMap.remove("series")
                queryMap.remove("model")
                queryMap.remove("modelName")
            }

            "brandName" -> {
                tags.removeAll { it.type == "series_name" }
                tags.removeAll { it.type == "modelName" }
                queryMap.remove("brand")
                queryMap.remove("series")
                queryMap.remove("model")
                queryMap.remove("series_name")
                queryMap.remove("modelName")
            }

            "price" -> {
                // Only the view is told here; the price key itself is removed by the else branch
                // of the second when.
                view.showEmptyState()
            }

            "model_name" -> {
                queryMap.remove("model_name")
            }
        }

        // Multi-value keys are rebuilt from the remaining tags of the same type. With red and blue
        // color tags, removing red leaves color = "blue"; removing the last one removes the key.
        when (type) {
            "color" -> {
                val colors = tags.filter { it.type == "color" }
                if (colors.isNotEmpty()) {
                    queryMap["color"] = colors.joinToString(",") { it.value }
                } else {
                    queryMap.remove(type)
                }
            }

            "highlight_config" -> {
                // Highlight tags hold display names, so each name is mapped back to its id; names
                // that give a blank id are dropped, and if none remain the key is removed.
                val highlights = tags.filter { it.type == "highlight_config" }
                if (highlights.isNotEmpty()) {
                    val ids = highlights.map { HighlightConfigStore.getIdByName(context, it.value) }.filter { it.isNotBlank() }
                    if (ids.isNotEmpty()) {
                        queryMap["highlight_config"] = ids.joinToString(",")
                    } else {
                        queryMap.remove(type)
                    }
                } else {
                    queryMap.remove(type)
                }
            }

            "carSource" -> {
                // Source tags hold the main name from rebuildTags, so
                // CarJsonParser.findAttachByMain turns each back into the value sent in carSource.
                val sources = tags.filter { it.type == "carSource" }
                if (sources.isNotEmpty()) {
                    queryMap["carSource"] = sources.joinToString(",") {
                        CarJsonParser.findAttachByMain(it.value)
                    }
                } else {
                    queryMap.remove(type)
                }
            }

            "level" -> {
                // Level tags also hold display names; CommonUtil.findAttachCategory maps each back
                // to the value stored in level.
                val levels = tags.filter { it.type == "level" }
                if (levels.isNotEmpty()) {
                    queryMap["level"] = levels.joinToString(",") {
                        CommonUtil.findAttachCategory(it.value)
                    }
                } else {
                    queryMap.remove(type)
                }
            }

            "ignoreCity" -> {
                // A missing key parses as an empty list. The entry removed is the one whose
                // city_name, prefixed with 屏蔽, equals the tag text, which is the text rebuildTags
                // gave that tag.
                val cityJson = queryMap.getOrElse("ignoreCity") { "[]" }
                val ignoreType = object : TypeToken<ArrayList<City>>() {}.type
                val ignoreRawType = if (ignoreType is ParameterizedType && ignoreType.isWildcard()) ignoreType.rawType else ignoreType.removeTypeWildcards()
                val ignoreCities: ArrayList<City> = Gson().fromJson(cityJson, ignoreRawType)
                ignoreCities.removeBy { "屏蔽" + it.city_name == tagInfo.value }
                if (ignoreCities.isNotEmpty()) {
                    queryMap["ignoreCity"] = com.peldevia.utillibrary.json.JsonUtils.toJson(ignoreCities)!!
                } else {
                    queryMap.remove(type)
                }
            }

            "city" -> {
                // A city tag removes the whole city entry, because rebuildTags makes at most one
                // city tag.
                queryMap.remove(type)
            }

            else -> {
                // For single-value tags the tag type equals the query key, for example mile, year,
                // gear or ds, so removing the key by type clears the filter.
                queryMap.remove(type)
            }
        }

        // The tags are shown first; showRetry then passes control to the view, which can start a
        // reload with the changed map.
        view.showTags(tags)
        view.showRetry()
    }

    /**
     * Rebuild the tag list from current queryMap values.
     */
    fun rebuildTags() {
        // Sort keys and reduceRate are also stripped on every rebuild, so a cached sort only
        // returns when loadCarList merges it in again.
        tags.clear()
        queryMap.remove("reduceRate")
        queryMap.remove("regDateSort")
        queryMap.remove("mileSort")
        queryMap.remove("priceSort")
        queryMap.remove("postDateSort")
        queryMap.remove("vprSort")

        // City tag
        if (queryMap["city"].isNotEmptyStr()) {
            val cityType = object : TypeToken<City>() {}.type
            val cityRawType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else cityType.removeTypeWildcards()
            val city: City = Gson().fromJson(queryMap["city"]!!, cityRawType)
            // When city_id is 0 the tag shows the province name; otherwise it shows the city name.
            val cityName = if (city.city_id == 0) city.prov_name else city.city_name
            tags.add(TagInfo("city", cityName))
        }

        // Ignore city tags
        val ignoreCityJson = queryMap["ignoreCity"].takeUnless { it.isNullOrEmpty() } ?: "[]"
        val ignoreCityType = object : TypeToken<ArrayList<City>>() {}.type
        val ignoreCityRawType = if (ignoreCityType is ParameterizedType && ignoreCityType.isWildcard()) ignoreCityType.rawType else ignoreCityType.removeTypeWildcards()
        val ignoreCities: List<City> = Gson().fromJson(ignoreCityJson, ignoreCityRawType)
        if (ignoreCities.isNotEmpty()) {
            ignoreCities.forEach { cityItem ->
                tags.add(TagInfo("ignoreCity", "屏蔽" + cityItem.city_name))
            }
        }

        // Brand name tag
        if (CommonUtil.isValidString(queryMap["brandName"])) {
            // Names containing 不限 are not shown as tags; isValidString screens out null before
            // this check.
            if (queryMap["brandName"]?.contains("不限") == false) {
                tags.add(TagInfo("brandName", queryMap["brandName"].orEmpty()))
            }
        }

        // Model name tag
        if (CommonUtil.isValidString(queryMap["modelName"])) {
            if (queryMap["modelName"]?.contains("不限") == false) {
                tags.add(TagInfo("modelName", queryMap["modelName"].orEmpty()))
            }
        }

        // Series name tag
        if (CommonUtil.isValidString(queryMap["series_name"])) {
            if (queryMap["series_name"]?.contains("不限") == false) {
                tags.add(TagInfo("series_name", queryMap["series_name"].orEmpty()))
            }
        }

        // Model name (free text) tag
        if (CommonUtil.isValidString(queryMap["model_name"])) {
            if (queryMap["model_name"]?.contains("不限") == false) {
                tags.add(TagInfo("model_name", queryMap["model_name"].orEmpty()))
            }
        }

        // Level tags
        if (CommonUtil.isValidString(queryMap["level"])) {
            val levels = queryMap.getOrElse("level") { "" }
            // dropLastWhile removes only trailing empty entries, so "a,b," gives [a, b] while
            // "a,,b" keeps the empty middle entry. Each level is shown by its main category name,
            // and values without one are skipped.
            levels.split(",").dropLastWhile { it.isEmpty() }.forEach { level ->
                if (CommonUtil.isValidString(CommonUtil.findMainCategory(level))) {
                    tags.add(TagInfo("level", CommonUtil.findMainCategory(level)))
                }
            }
        }

        // Car source tags
        if (CommonUtil.isValidString(queryMap["carSource"])) {
            val sources = queryMap.getOrElse("carSource") { "" }
            sources.split(",").dropLastWhile { it.isEmpty() }.forEach { source ->
                if (CommonUtil.isValidString(CarJsonParser.findMainByAttach(source))) {
                    // The preferred-source value that buildSourceFilter can add never becomes a
                    // tag, even when it resolves to a name.
                    if (source != "che300_prefer") {
                        tags.add(TagInfo("carSource", CarJsonParser.findMainByAttach(source)))
                    }
                }
            }
        }

        // Price tag
        if (CommonUtil.isValidString(queryMap["price"])) {
            if (queryMap["price"] != "0") {
                val price = queryMap.getOrElse("price") { "" }
                // A range gets the unit appended and a single value gets the 及以上 suffix, so
                // "10-20" becomes "10-20万" and "30" becomes "30万及以上"; "0" adds no tag.
                val priceText = if (price.contains("-")) "${price}万" else "${price}万及以上"
                tags.add(TagInfo("price", priceText))
            }
        }

        // Mileage tag
        if (CommonUtil.isValidString(queryMap["mile"])) {
            if (queryMap["mile"] != "0") {
                val mile = queryMap.getOrElse("mile") { "" }
                val mileText = if (mile.contains("-")) "${mile}万公里" else "${mile}万公里及以上"
                tags.add(TagInfo("mile", mileText))
            }
        }

        // Age/year tag
        if (CommonUtil.isValidString(queryMap["year"])) {
            if (queryMap["year"] != "0") {
                val year = queryMap.getOrElse("year") { "" }
                val yearText = if (year.contains("-")) "${year}年" else "${year}年及以上"
                tags.add(TagInfo("year", yearText))
            }
        }

        // Fuel type tag
        val fuelType = queryMap.getOrElse("fuel_type") { "" }
        // The label comes from CommonUtil.getFuelTypeName, and an empty label means no tag.
        val fuelTypeName = CommonUtil.getFuelTypeName(fuelType)
        if (fuelTypeName.isNotEmptyStr()) {
            tags.add(TagInfo("fuel_type", fuelTypeName))
        }

        // Displacement tag
        if (CommonUtil.isValidString(queryMap["liter"])) {
            if (queryMap["liter"] != "0") {
                val liter = queryMap.getOrElse("liter") { "" }
                val literText = if (liter.contains("-")) "${liter}L" else "${liter}L及以上"
                tags.add(TagInfo("liter", literText))
            }
        }

        // Gear tag
        if (CommonUtil.isValidString(queryMap["gear"])) {
            // A gear value of "2" gives 自动, and any other non-empty value gives 手动.
            val gearText = pick(queryMap["gear"] == "2", "自动", "手动")
            tags.add(TagInfo("gear", gearText))
        }

        // Intake tag
        if (CommonUtil.isValidString(queryMap["engine"])) {
            // An engine value of "0" gives 自然吸气, and any other non-empty value gives 涡轮增压.
            val engineText = pick(queryMap["engine"] == "0", "自然吸气", "涡轮增压")
            tags.add(TagInfo("engine", engineText))
        }

        // Drive type tag
        if (CommonUtil.isValidString(queryMap["drive_type"])) {
            // A drive_type value of "2" gives 四驱, and any other non-empty value gives 两驱.
            val driveText = pick(queryMap["drive_type"] == "2", "四驱", "两驱")
            tags.add(TagInfo("drive_type", driveText))
        }

        // Emission tag
        if (CommonUtil.isValidString(queryMap["ds"])) {
            // Only these five values have labels; any other non-empty ds still adds a ds tag, with
            // empty text.
            val dsText = when (queryMap["ds"]) {
                "14" -> "国六"
                "5-0" -> "国五及以上"
                "4-0" -> "国四及以上"
                "3-0" -> "国三及以上"
                "2-0" -> "国二及以上"
                else -> ""
            }
            tags.add(TagInfo("ds", dsText))
        }

        // Seller type tag
        val sellerType = CommonUtil.getSellerTypeName(queryMap["sellerType"])
        // The seller tag is added only when CommonUtil maps the stored value to a usable name.
        if (CommonUtil.isValidString(sellerType)) {
            tags.add(TagInfo("sellerType", sellerType))
        }

        // Color tags
        if (CommonUtil.isValidString(queryMap["color"])) {
            val colors = queryMap.getOrElse("color") { "" }
            colors.split(",").dropLastWhile { it.isEmpty() }.forEach { color ->
                tags.add(TagInfo("color", color))
            }
        }

        // Body type tags
        if (CommonUtil.isValidString(queryMap["body_type"])) {
            val bodyTypes = queryMap.getOrElse("body_type") { "" }
            bodyTypes.split(",").dropLastWhile { it.isEmpty() }.forEach { bodyType ->
                tags.add(TagInfo("body_type", CarBookFilters.bodyTypeNames[bodyType]))
            }
        }

        // Origin tag
        val originName = CommonUtil.getOriginName(queryMap["makerType"])
        if (CommonUtil.isValidString(originName)) {
            tags.add(TagInfo("makerType", originName))
        }

        // Highlight config tags
        if (CommonUtil.isValidString(queryMap["highlight_config"])) {
            val highlights = queryMap.getOrElse("highlight_config") { "" }
            // Highlight ids are shown by their stored names, and ids with a blank name are
            // skipped.
            highlights.split(",").dropLastWhile { it.isEmpty() }.forEach { id ->
                if (HighlightConfigStore.getNameById(context, id).isNotBlank()) {
                    tags.add(TagInfo("highlight_config", HighlightConfigStore.getNameById(context, id)))
                }
            }
        }

        view.showTags(tags)
    }

    /** Display name for a fuel type code. */
    private fun fuelTypeName(type: String): String {
        // Maps the codes "0" to "5" to their labels; every other code gives an empty string.
        return when (type) {
            "0" -> "汽油"
            "1" -> "柴油"
            "2" -> "电动"
            "3" -> "油电混合"
            "4" -> "油气混合"
            "5" -> "天然气"
            else -> ""
        }
    }

    // endregion

    // region Sort Management

    /** Clear all sort parameters from queryMap. */
    fun clearSortKeys() {
        // These five keys are the sort keys. reduceRate is not among them, although rebuildTags
        // removes it as well.
        queryMap.remove("postDateSort")
        queryMap.remove("vprSort")
        queryMap.remove("priceSort")
        queryMap.remove("mileSort")
        queryMap.remove("regDateSort")
    }

    /**
     * Apply a sort map to query params and cache it when sorting is enabled.
     */
    fun applySortMap(sortMap: HashMap<String, String>) {
        // The sort is cached only when sorting is enabled but always merged into queryMap. When
        // sorting is disabled it stays in the map until the next rebuildTags strips it.
        if (sortEnabled) {
            SharedCache.saveStringMap(context, "carSortKey", sortMap)
        }
        queryMap.putAll(sortMap)
    }

    fun getSortMap(): Map<String, String> {
        // With sorting disabled there is no cached sort to show, so an empty map is returned.
        return if (sortEnabled) {
            SharedCache.loadStringMap(context, "carSortKey")
        } else {
            HashMap<String, String>()
        }
    }

    // endregion

    // region Car Sources & Levels

    /**
     * Load car source list from API and cache it.
     * Only loads if the source list is not cached yet.
     */
    fun loadCarSources() {
        // The source list is fetched only while hotTwoList is null; once it has been set, even to
        // an empty list, later calls return here.
        if (SharedCache.hotTwoList != null) {
            return
        }

        // Empty response strings are filtered out before parsing, so they set nothing and a later
        // call fetches again.
        HttpUtil.Builder("/pro/v1/platform-car/car-source")
            .Obget()
            .compose(view.bindActivityEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .filter(Func1<String, Boolean> { !it.isNullOrEmpty() })
            .map(Func1<String, BaseModel> { BaseModel(it) })
            .subscribe(Action1<BaseModel> { baseModel ->
                try {
                    // The list is created before parsing, so an exception later in this block
                    // still leaves it non-null and no further fetch happens.
                    SharedCache.hotTwoList = ArrayList()
                    val sourceList: List<SourceInfo>? = com.peldevia.utillibrary.json.JsonUtils.fromJsonList(baseModel.data, object : TypeToken<List<SourceInfo>>() {})
                    if (sourceList != null) {
                        for (item in sourceList) {
                            val twoInfo = TwoInfo()
                            // Each source keeps its display name as main and its query value as
                            // attach, which is the pairing buildSourceFilter matches against.
                            twoInfo.main = item.source_name
                            twoInfo.attach = item.car_source
                            twoInfo.other = "no_check"
                            SharedCache.hotTwoList.add(twoInfo)
                        }
                    }
                    // Rebuild tags after source list is loaded (for tag name resolution)
                    rebuildTags()
                    // buildSourceFilter returns without writing while hotTwoList is empty, so it
                    // has to run after the list is filled.
                    buildSourceFilter()
                } catch (e: Exception) {
                    // ignored
                }
            }, Action1<Throwable> { it.printStackTrace() })
    }

    /**
     * Load level list from API and cache it.
     * Only loads if the level list is not cached yet.
     */
    fun loadSeriesLevels() {
        // The same fetch-once pattern as loadCarSources, gated on priceTwoList.
        if (SharedCache.priceTwoList != null) {
            return
        }

        HttpUtil.Builder("util/series/all_series_level")
            .Version()
            .Obget()
            .compose(view.bindActivityEvent(ActivityEvent.DESTROY))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action1<String> { s ->
                try {
                    // The body is read as a bare JSON array of objects with name and id, not
                    // wrapped in BaseModel; a JSONException stops the loop and leaves whatever
                    // entries were added.
                    val jsonArray = JSONArray(s)
                    SharedCache.priceTwoList = ArrayList()
                    for (i in 0 until jsonArray.length()) {
                        val twoInfo = TwoInfo()
                        val jsonObject = jsonArray.getJSONObject(i)
                        twoInfo.main = jsonObject.optString("name")
                        twoInfo.attach = jsonObject.optString("id")
                        twoInfo.other = "no_check"
                        SharedCache.priceTwoList.add(twoInfo)
                    }
                    // Rebuild tags after level list is loaded (for tag name resolution)
                    rebuildTags()
                    // Rewrites the persisted level entry now that the level names can be looked
                    // up.
                    buildLevelFilter()
                } catch (e: JSONException) {
                    // ignored
                }
            }, Action1<Throwable> { it.printStackTrace() })
    }

    // endregion

    // region Car Selection

    /**
     * Apply car selection from a map result.
     */
    fun applyCarMap(carMap: Map<String, Serializable>) {
        // queryMap.clear follows right after, so the map ends up empty: city, ignoreCity, sort
        // keys and everything else are gone before the selection is written.
        clearQueryFields(needClearCity = false)
        queryMap.clear()

        var carName = ""
        // Values go through CommonUtil.toInt, and only positive ids are stored, together with
        // their names when present.
        val brandInt = CommonUtil.toInt(carMap["brand"])
        if (brandInt > 0) {
            queryMap["brand"] = brandInt.toString()
            val brandName = carMap["brandName"] as String?
            if (brandName != null && brandName.isNotEmptyStr()) {
                queryMap["brandName"] = brandName
                carName = brandName
            }
        }

        val seriesInt = CommonUtil.toInt(carMap["series"])
        if (seriesInt > 0) {
            queryMap["series"] = seriesInt.toString()
            val seriesName = carMap["series_name"] as String?
            if (seriesName != null && seriesName.isNotEmptyStr()) {
                queryMap["series_name"] = seriesName
                // When both are set, the series name replaces the brand name as carName.
                carName = seriesName
            }
        }

        if (carName.isNotEmptyStr()) {
            queryMap["carName"] = carName
        }

        // A non-null model_name is stored through toString.
        if (carMap["model_name"].isNotNull()) {
            queryMap["model_name"] = carMap["model_name"].toString()
        }

        rebuildTags()
        view.showRetry()
    }

    // endregion

    // region Brand/Model Selection Callbacks

    /**
     * Handle a brand/series/model selection.
     */
    fun applyBrandModelMap(carMap: Map<String, Serializable>) {
        // Clear old brand/series/model
        queryMap.remove("brand")
        // Only the brand, series and model keys are cleared; other filters, and model_name unless
        // a selection replaces it, are kept.
        queryMap.remove("series")
        queryMap.remove("model")
        queryMap.remove("brandName")
        queryMap.remove("series_name")
        queryMap.remove("modelName")

        // Two tracking events are sent under the same event name, one with the brand name and one
        // with the series name.
        EventTracker(context)
            .addProperty("品牌", carMap["brandName"] as String)
            .track("平台车源品牌选择器")
        EventTracker(context)
            .addProperty("车系", carMap["series_name"] as String)
            .track("平台车源品牌选择器")

        var carTitleName = ""

        // This map uses brandId and seriesId, not the brand and series keys that applyCarMap
        // reads.
        val brandId = CommonUtil.toInt(carMap["brandId"])
        if (brandId > 0) {
            queryMap["brand"] = brandId.toString()
            queryMap["brandName"] = carMap["brandName"] as String
            carTitleName = carMap["brandName"] as String
        }

        val seriesId = CommonUtil.toInt(carMap["seriesId"])
        if (seriesId > 0) {
            queryMap["series"] = seriesId.toString()
            queryMap["series_name"] = carMap["series_name"] as String
            carTitleName = carMap["series_name"] as String
        }

        // A chosen model adds its id and name and takes over the title, so the title is the most
        // specific level selected.
        val modelInfo = carMap["modelInfo"] as ModelInfo?
        if (modelInfo != null) {
            queryMap["model"] = modelInfo.id.toString()
            queryMap["modelName"] = modelInfo.name
            carTitleName = modelInfo.name
        }

        // carName is written even when nothing was selected, in which case it is an empty string.
        queryMap["carName"] = carTitleName

        // Any structured selection drops the free-text model_name, so both are never sent together
        // from this path.
        if (brandId > 0 || seriesId > 0 || modelInfo != null) {
            queryMap.remove("model_name")
        }

        rebuildTags()
        view.showRetry()
    }

    // endregion

    // region High Filter Handling

    /**
     * Handle filter results from the high-filter screen.
     */
    fun applyIntentFilter(data: Intent, needTrack: Boolean = true) {
        // The old free-text model name is saved first because clearQueryFields removes it.
        val oldModelName = queryMap["model_name"]
        // The city is cleared and then written back only if the intent carries one.
        clearQueryFields(needClearCity = true)

        val cityStr = data.getStringExtra("city")
        if (cityStr.isNotEmptyStr()) {
            queryMap["city"] = cityStr.orEmpty()
        }
        // Every field is written, with absent extras stored as empty strings; rebuildTags skips
        // those through its isValidString checks, and persistFilterState stores them as they are.
        queryMap["carName"] = data.getStringExtra("carName").orEmpty()
        queryMap["brand"] = data.getStringExtra("brand").orEmpty()
        queryMap["series"] = data.getStringExtra("series").orEmpty()
        queryMap["model"] = data.getStringExtra("model").orEmpty()
        queryMap["level"] = data.getStringExtra("level").orEmpty()
        queryMap["carSource"] = data.getStringExtra("carSource").orEmpty()
        queryMap["engine"] = data.getStringExtra("engine").orEmpty()
        queryMap["drive_type"] = data.getStringExtra("drive_type").orEmpty()
        queryMap["gear"] = data.getStringExtra("gear").orEmpty()
        queryMap["mile"] = data.getStringExtra("mile").orEmpty()
        queryMap["year"] = data.getStringExtra("year").orEmpty()
        queryMap["price"] = data.getStringExtra("price").orEmpty()
        queryMap["liter"] = data.getStringExtra("liter").orEmpty()
        queryMap["ds"] = data.getStringExtra("ds").orEmpty()
        queryMap["color"] = data.getStringExtra("color").orEmpty()
        queryMap["body_type"] = data.getStringExtra("body_type").orEmpty()
        queryMap["makerType"] = data.getStringExtra("makerType").orEmpty()
        queryMap["sellerType"] = data.getStringExtra("sellerType").orEmpty()
        queryMap["series_name"] = data.getStringExtra("series_name").orEmpty()
        queryMap["brandName"] = data.getStringExtra("brandName").orEmpty()
        queryMap["modelName"] = data.getStringExtra("modelName").orEmpty()
        queryMap["fuel_type"] = data.getStringExtra("fuel_type").orEmpty()

        val ownBusiness = data.getStringExtra("ownBusiness")
        // The view flag is true only for a non-empty ownBusiness other than "0".
        view.setLoading(!ownBusiness.isEmptyStr() && ownBusiness != "0")
        queryMap["ownBusiness"] = ownBusiness.orEmpty()

        // ignore city
        queryMap["ignoreCity"] = data.getStringExtra("ignoreCity").orEmpty()

        queryMap["highlight_config"] = data.getStringExtra("highlight_config").orEmpty()

        // Without a brand/series/model, keep the previous free-text model name
        val brand = queryMap["brand"]
        val series = queryMap["series"]
        val model = queryMap["model"]
        // Blank or non-positive ids count as no selection. For example, brand "0" with empty
        // series and model brings the earlier model_name back.
        if ((brand.isNullOrEmpty() || brand!!.toInt() <= 0)
            && (series.isNullOrEmpty() || series!!.toInt() <= 0)
            && (model.isNullOrEmpty() || model!!.toInt() <= 0)
        ) {
            if (oldModelName.isNotEmptyStr()) {
                queryMap["model_name"] = oldModelName.orEmpty()
            }
        }

        rebuildTags()

        // Tag types are turned into labels and collected in a set, so two color tags give a single
        // 颜色 entry; types without a label are left out.
        if (tags.isNotEmpty() && needTrack) {
            val propertyList = HashSet<String>()
            for (ti in tags) {
                val name = getTagLabel(ti.type)
                if (name.isNotEmptyStr()) {
                    propertyList.add(name)
                }
            }
            if (propertyList.isNotEmpty()) {
                EventTracker(context)
                    .addProperty("条件", propertyList.joinToString(","))
                    .track("进入高级筛选")
            }
        }
    }

    /** Get human-readable label for a tag type. */
    fun getTagLabel(type: String): String {
        // Maps filter keys to their display labels for tracking; city and prov share one label,
        // and unknown types give an empty string.
        return when (type) {
            "city" -> "地区"
            "prov" -> "地区"
            "brand" -> "品牌"
            "mile" -> "里程"
            "year" -> "车龄"
            "price" -> "价格"
            "gear" -> "变速箱"
            "engine" -> "发动机"
            "drive_type" -> "驱动"
            "ds" -> "排放标准"
            "sellerType" -> "车源类型"
            "carSource" -> "来源平台"
            "level" -> "车辆级别"
            "liter" -> "排量"
            "body_type" -> "车身结构"
            "color" -> "颜色"
            "makerType" -> "产地"
            "fuel_type" -> "燃油类型"
            "ignoreCity" -> "屏蔽城市"
            "highlight_config" -> "亮点配置"
            else -> ""
        }
    }

    /** Clear the filter fields; the city only when [needClearCity] is true. */
    fun clearQueryFields(needClearCity: Boolean) {
        // brandName, series_name, modelName, carName, sellerType, ownBusiness and the sort keys
        // are kept here; applyIntentFilter rewrites most of them right after.
        if (needClearCity) {
            queryMap.remove("city")
        }
        queryMap.remove("brand")
        queryMap.remove("series")
        queryMap.remove("model")
        queryMap.remove("engine")
        queryMap.remove("drive_type")
        queryMap.remove("gear")
        queryMap.remove("mile")
        queryMap.remove("year")
        queryMap.remove("price")
        queryMap.remove("liter")
        queryMap.remove("ds")
        queryMap.remove("level")
        queryMap.remove("color")
        queryMap.remove("body_type")
        queryMap.remove("makerType")
        queryMap.remove("carSource")
        queryMap.remove("fuel_type")
        queryMap.remove("model_name")
        queryMap.remove("ignoreCity")
        queryMap.remove("highlight_config")
    }

    // endregion

    // region Search State Persistence

    /** Persist current filter state. */
    private fun persistFilters() {
        // Every save goes through persistFilterState.
        persistFilterState()
    }

    /**
     * Restore the persisted search map, mapping legacy emission values and
     * dropping highlight keys that are no longer known.
     */
    private fun restoreSearchState() {
        // The map is emptied first, so only stored keys and the keys added afterwards remain.
        queryMap.clear()

        // The restored map is edited in place before merging, so ds reaches queryMap already
        // converted.
        val restoredMap = SharedCache.loadStringMap(context, "CarSearchMapKey")

        // ds 旧版映射
        if (restoredMap["ds"].isNotEmptyStr()) {
            // Legacy emission values are mapped to the current "N-0" form. Any other stored value
            // is kept as it is.
            restoredMap["ds"] = when (restoredMap["ds"]) {
                "5" -> "5-0"
                "3-5" -> "3-0"
                "2-5" -> "2-0"
                "4-5" -> "4-0"
                else -> restoredMap["ds"].orEmpty()
            }
        }

        queryMap.putAll(restoredMap)

        // These two keys are dropped after the merge, so stored values under them are never sent
        // from the restored map.
        queryMap.remove("device_id")
        queryMap.remove("version")

        // A missing or empty price is passed to the view as an empty string.
        var priceValue = queryMap["price"]
        if (priceValue.isEmptyStr()) {
            priceValue = ""
        }
        view.updatePrice(priceValue!!)

        // Skip highlight validation when the feature is off
        if (!HighlightConfigStore.isHighlightEnabled(context)) {
            return
        }

        // Only keys from platformCarTags are valid. A stored "a,x" where only "a" is known becomes
        // "a", and a value with no valid keys removes highlight_config entirely.
        val allHighlightKeys = CarBookFilters.platformCarTags(context).map { it.key }
        // 移除无效的亮点配置选项
        val highlightValues = queryMap["highlight_config"]
        if (CommonUtil.isValidString(highlightValues)) {
            val validConfigs = highlightValues!!.split(",").dropLastWhile { it.isEmpty() }
                .filter { allHighlightKeys.contains(it) }

            if(validConfigs.isNotEmpty()){
                queryMap["highlight_config"] = validConfigs.joinToString(",")
            }else{
                queryMap.remove("highlight_config")
            }
        }
    }

    // endregion

    // region Filter Map Management

    /** Build source filter tag from current car source list and persist it. */
    private fun buildSourceFilter() {
        // ownBusiness "1" puts the preferred-source value first in the selection set.
        val brand = queryMap["ownBusiness"]
        var carSource = if (!brand.isNullOrEmpty() && brand == "1") {
            "che300_prefer"
        } else {
            ""
        }
        val carSourceValue = queryMap["carSource"]
        if (!carSourceValue.isNullOrEmpty()) {
            // The comma is added even when the prefix is empty, so carSource "a,b" gives ",a,b";
            // splitting keeps the leading empty entry, because dropLastWhile removes only trailing
            // ones.
            carSource = carSource + "," + carSourceValue
        }

        val filterInfo = CarBookFilterInfo("来源平台", "选择来源", null)
        filterInfo.content = "不限平台"
        val sources = ArrayList<String>()
        val sourcesValues = ArrayList<String>()
        val carSourceSet = carSource.split(",").dropLastWhile { it.isEmpty() }

        // Without a loaded source list nothing is written, so the persisted source entry keeps its
        // previous value.
        val hotList: ArrayList<TwoInfo> = if (SharedCache.hotTwoList != null) SharedCache.hotTwoList else ArrayList()
        if (hotList.isEmpty()) {
            return
        }

        // The selection follows hotList order, not the order in carSource, and values missing from
        // hotList are dropped.
        for (info in hotList) {
            if (carSourceSet.contains(info.attach)) {
                sources.add(info.main)
                sourcesValues.add(info.attach)
            }
        }
        filterInfo.value = sourcesValues.joinToString(",")

        val sourcesToStr = sources.joinToString(",")
        // The entry shows the joined source names, or 不限平台 when none match.
        filterInfo.content = sourcesToStr.ifEmpty { "不限平台" }
        SharedUtil.putString(context, "param_platform_car_filter_source", JsonUtil.toJson(filterInfo))
    }

    /** Build level filter tag from saved level string and persist it. */
    private fun buildLevelFilter() {
        val filterInfo = CarBookFilterInfo("车辆级别", "选择级别", null)
        filterInfo.content = "不限级别"

        // Level entries store a TwoInfo as JSON, with display names in main and the raw level
        // string in attach.
        val levelStr = queryMap["level"]
        val levelInfo = TwoInfo()
        if (levelStr.isNullOrEmpty()) {
            levelInfo.main = "不限级别"
            levelInfo.attach = ""
            levelInfo.other = "no_check"
            filterInfo.content = levelInfo.main
            filterInfo.value = JsonUtil.toJson(levelInfo)
            SharedUtil.putString(context, "param_platform_car_filter_level", JsonUtil.toJson(filterInfo))
        } else {
            // A value made only of commas splits to an empty list and falls back to 不限级别 while
            // attach still keeps the raw string.
            val splits = levelStr!!.split(",").dropLastWhile { it.isEmpty() }
            levelInfo.main = if (splits.isEmpty()) {
                "不限级别"
            } else {
                splits.map { CommonUtil.findMainCategory(it) }.joinToString(",")
            }
            levelInfo.attach = levelStr
            levelInfo.other = "no_check"
            filterInfo.content = levelInfo.main
            filterInfo.value = JsonUtil.toJson(levelInfo)
            SharedUtil.putString(context, "param_platform_car_filter_level", JsonUtil.toJson(filterInfo))
        }
    }

    /**
     * Load saved filter params.
     *
     * When [sortEnabled] is true, restores the persisted search map first.
     * Always removes ownBusiness, loads city/ignore-city from SharedUtil and rebuilds tags.
     */
    fun loadSavedFilters() {
        // With sorting disabled the persisted search map is not restored, and only the city keys
        // below are loaded.
        if (sortEnabled) {
            restoreSearchState()
        }

        // ownBusiness is never carried over from storage.
        queryMap.remove("ownBusiness")

        // City
        val cityList = SharedUtil.getString(context, "platform_city_list")
        if (cityList.isNotEmptyStr()) {
            queryMap["city"] = cityList.orEmpty()
        }

        // Ignore city
        val blockCityList = SharedUtil.getString(context, "platform_city_block_list")
        if (blockCityList.isNotEmptyStr()) {
            queryMap["ignoreCity"] = blockCityList.orEmpty()
        }

        // The tags are rebuilt once both city keys have been restored.
        rebuildTags()
    }

    // endregion

    fun getQueryParam(key: String): String = queryMap[key] ?: ""

    fun putQueryParam(key: String, value: String) {
        queryMap[key] = value
    }

    fun removeQueryParam(key: String) {
        queryMap.remove(key)
    }

    /**
     * Persist the current filters: the search map, the city keys and the
     * brand, model name, level, source and filter list entries.
     */
    private fun persistFilterState() {
        // The search map is saved without city and ignoreCity, which get their own keys below.
        val params = LinkedHashMap<String, String>()
        queryMap.forEach { (key, value) ->
            if (key != "city" && key != "ignoreCity") {
                params[key] = value
            }
        }
        // The saved map includes everything else in queryMap, such as paging, sort keys and
        // carName.
        SharedCache.saveStringMap(context, "CarSearchMapKey", params)

        val city = queryMap["city"]
        // An empty city removes the stored key, so a cleared city is not restored later.
        if (city.isNotEmptyStr()) {
            SharedUtil.putString(context, "platform_city_list", city)
        } else {
            SharedUtil.remove(context, "platform_city_list")
        }

        val ignoreCity = queryMap["ignoreCity"]
        if (ignoreCity.isNotEmptyStr()) {
            SharedUtil.putString(context, "platform_city_block_list", ignoreCity)
        } else {
            SharedUtil.remove(context, "platform_city_block_list")
        }

        val brandId = queryMap["brand"]
        val seriesId = queryMap["series"]
        val modelId = queryMap["model"]
        val brandName = queryMap["brandName"]
        val seriesName = queryMap["series_name"]
        val modelName = queryMap["modelName"]
        val carName = queryMap["carName"]

        val brandFilter = CarBookFilterInfo("品牌", "选择品牌", null)
        brandFilter.content = "不限品牌"
        // The label picks the most specific valid level, and an id of "0" counts as unset. Brand 5
        // with series "0" shows the brand name, and brand 5 with series 12 and no model shows the
        // series name.
        if (CommonUtil.isValidString(brandId) && brandId != "0") {
            if (CommonUtil.isValidString(seriesId) && seriesId != "0") {
                if (CommonUtil.isValidString(modelId) && modelId != "0" && CommonUtil.isValidString(modelName)) {
                    brandFilter.content = modelName
                } else if (CommonUtil.isValidString(seriesName)) {
                    brandFilter.content = seriesName
                }
            } else if (CommonUtil.isValidString(brandName)) {
                brandFilter.content = brandName
            }
        } else {
            brandFilter.content = "不限品牌"
        }

        // The JSON uses seriesName and modelName, not the query map's series_name and modelName
        // key spelling for series; a null value is stored as JSON null.
        val jsonObject = JsonObject()
        jsonObject.addProperty("brand", brandId)
        jsonObject.addProperty("model", modelId)
        jsonObject.addProperty("series", seriesId)
        jsonObject.addProperty("brandName", brandName)
        jsonObject.addProperty("seriesName", seriesName)
        jsonObject.addProperty("modelName", modelName)
        brandFilter.value = JsonUtil.toJson(jsonObject)

        SharedUtil.putString(context, "param_platform_car_filter_brand", JsonUtil.toJson(brandFilter))

        val modelNameValue = queryMap["model_name"]
        if (CommonUtil.isValidString(modelNameValue)) {
            SharedUtil.putString(context, "param_platform_car_filter_model_name", modelNameValue)
        } else {
            SharedUtil.remove(context, "param_platform_car_filter_model_name")
        }

        // The level and source entries are rewritten on every save as well as after their lists
        // load.
        buildLevelFilter()
        buildSourceFilter()

        val listFilterInfoStr = SharedUtil.getString(context, "params_platform_car_filter_list_key")
        // The list is fixed by position: 0 price, 1 mileage, 2 age, 3 fuel, 4 displacement, 5
        // gearbox, 6 engine, 7 drive, 8 emission, 9 body, 10 seller, 11 color, 12 origin and, when
        // present, 13 highlight.
        val filterInfoList: ArrayList<CarBookFilterInfo> = if (!listFilterInfoStr.isNullOrEmpty()) {
            val loaded = JsonUtil.fromJson(listFilterInfoStr, object : TypeToken<ArrayList<CarBookFilterInfo>>() {}) as ArrayList<CarBookFilterInfo>
            // A cached list without the drive entry gets it inserted at its position
            if (loaded.size < 13) {
                val driveTags = CarBookFilters.driveTags() as ArrayList<FilterTag>
                loaded.add(7, CarBookFilterInfo("驱动", "", driveTags))
            }
            loaded
        } else CarBookFilters.buildFilters(context) as ArrayList<CarBookFilterInfo>

        val price = queryMap["price"]
        // With no price the cached entry is replaced by a fresh one with index 0 selected.
        if (price.isNullOrEmpty()) {
            val tags = CarBookFilters.priceTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("价格（万）", "自定义价格", tags, false, true)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[0] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[0]
            // A value that matches no preset is read as a custom range. For example "-20" gives
            // lower 0 with an empty lower text and upper 20, and "5-" splits to ["5"], giving
            // upper 0 with an empty upper text.
            val index = CarBookFilters.priceIndex(price)
            if (index != -1) {
                filterInfo.addOrSetSelectedIndex(index)
            } else {
                val parts = price!!.split("-").dropLastWhile { it.isEmpty() }
                // A missing second part reads as null, and a missing lower bound reads as 0.
                if (parts[0].toFloatOrNull() == null && parts.getOrNull(1)?.toFloatOrNull() == null) {
                    filterInfo.addOrSetSelectedIndex(0)
                } else {
                    filterInfo.setLimitLower(parts[0].toFloatOrNull() ?: 0f)
                    filterInfo.setLimitLowerStr(parts[0])
                    if (parts.size > 1) {
                        filterInfo.setLimitUpper(parts[1].toFloatOrNull()!!)
                        filterInfo.setLimitUpperStr(parts[1])
                    } else {
                        filterInfo.setLimitUpper(0f)
                        filterInfo.setLimitUpperStr("")
                    }
                    // Clearing the selection makes the entry show the custom range instead of a
                    // preset.
                    filterInfo.selectedIndex.clear()
                }
            }
            filterInfoList[0] = filterInfo
        }

        val mile = queryMap["mile"]
        // Mileage follows the price pattern: "12-30" with no matching preset sets the limits to 12
        // and 30.
        if (mile.isNullOrEmpty()) {
            val tags = CarBookFilters.mileageTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("里程（万公里）", "自定义里程", tags, false, true)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[1] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[1]
            val index = CarBookFilters.mileageIndex(mile)
            if (index != -1) {
                filterInfo.addOrSetSelectedIndex(index)
            } else {
                val parts = mile!!.split("-").dropLastWhile { it.isEmpty() }
                if (parts[0].toFloatOrNull() == null && parts[1].toFloatOrNull() == null) {
                    filterInfo.addOrSetSelectedIndex(0)
                } else {
                    filterInfo.setLimitLower(parts[0].toFloatOrNull()!!)
                    filterInfo.setLimitLowerStr(parts[0])
                    if (parts.size > 1) {
                        filterInfo.setLimitUpper(parts[1].toFloatOrNull()!!)
                        filterInfo.setLimitUpperStr(parts[1])
                    } else {
                        filterInfo.setLimitUpper(0f)
                        filterInfo.setLimitUpperStr("")
                    }
                    filterInfo.selectedIndex.clear()
                }
            }
            filterInfoList[1] = filterInfo
        }

        val year = queryMap["year"]
        // Age follows the same pattern as price and mileage, on entry 2.
        if (year.isNullOrEmpty()) {
            val tags = CarBookFilters.ageTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("车龄（年）", "自定义车龄", tags, false, true)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[2] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[2]
            val index = CarBookFilters.ageIndex(year)
            if (index != -1) {
                filterInfo.addOrSetSelectedIndex(index)
            } else {
                val parts = year!!.split("-").dropLastWhile { it.isEmpty() }
                if (parts[0].toFloatOrNull() == null && parts[1].toFloatOrNull() == null) {
                    filterInfo.addOrSetSelectedIndex(0)
                } else {
                    filterInfo.setLimitLower(parts[0].toFloatOrNull()!!)
                    filterInfo.setLimitLowerStr(parts[0])
                    if (parts.size > 1) {
                        filterInfo.setLimitUpper(parts[1].toFloatOrNull()!!)
                        filterInfo.setLimitUpperStr(parts[1])
                    } else {
                        filterInfo.setLimitUpper(0f)
                        filterInfo.setLimitUpperStr("")
                    }
                    filterInfo.selectedIndex.clear()
                }
            }
            filterInfoList[2] = filterInfo
        }

        // A missing or null value becomes empty and gets a fresh entry; a value without a matching
        // index leaves the cached selection unchanged.
        val fuelTypeStr = queryMap.getOrElse("fuel_type") { null } ?: ""
        if (fuelTypeStr.isEmpty()) {
            val tags = CarBookFilters.fuelTypeTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("燃油类型", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[3] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[3]
            val index = CarBookFilters.fuelTypeIndex(fuelTypeStr)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[3] = filterInfo
        }

        val liter = queryMap.getOrElse("liter") { null } ?: ""
        if (liter.isEmpty()) {
            val tags = CarBookFilters.displacementTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("排量", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[4] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[4]
            val index = CarBookFilters.displacementIndex(liter)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[4] = filterInfo
        }

        val gear = queryMap.getOrElse("gear") { null } ?: ""
        if (gear.isEmpty()) {
            val tags = CarBookFilters.transmissionTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("变速箱", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[5] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[5]
            val index = CarBookFilters.transmissionIndex(gear)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[5] = filterInfo
        }

        val engine = queryMap.getOrElse("engine") { null } ?: ""
        if (engine.isEmpty()) {
            val tags = CarBookFilters.intakeTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("发动机", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[6] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[6]
            val index = CarBookFilters.intakeIndex(engine)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[6] = filterInfo
        }

        val driveType = queryMap.getOrElse("drive_type") { null } ?: ""
        if (driveType.isEmpty()) {
            val tags = CarBookFilters.driveTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("驱动", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[7] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[7]
            val index = CarBookFilters.driveIndex(driveType)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[7] = filterInfo
        }

        val ds = queryMap.getOrElse("ds") { null } ?: ""
        if (ds.isEmpty()) {
            val tags = CarBookFilters.emissionTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("排放标准", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[8] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[8]
            val index = CarBookFilters.emissionIndex(ds)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[8] = filterInfo
        }

        val bodyStr = queryMap.getOrElse("body_type") { null } ?: ""
        if (bodyStr.isEmpty()) {
            val tags = CarBookFilters.bodyStructureTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("车身结构（多选）", "", tags, true, false)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[9] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[9]
            // Multi-select entry: index 0 is selected first, then each tag whose key appears in
            // the stored list; how those selections combine is decided by addOrSetSelectedIndex.
            val splitBody = bodyStr.split(",").dropLastWhile { it.isEmpty() }
            filterInfo.addOrSetSelectedIndex(0)
            val filterInfoTags = filterInfo.tags
            for (index in filterInfoTags.indices) {
                val key = filterInfo.tags[index].key
                if (splitBody.contains(key)) {
                    filterInfo.addOrSetSelectedIndex(index)
                }
            }
            filterInfoList[9] = filterInfo
        }

        val sellerTypeStr = queryMap.getOrElse("sellerType") { null } ?: ""
        if (sellerTypeStr.isEmpty()) {
            val tags = CarBookFilters.sellerTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("车源类型", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[10] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[10]
            val index = CarBookFilters.sellerIndex(sellerTypeStr)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[10] = filterInfo
        }

        val color = queryMap.getOrElse("color") { null } ?: ""
        if (color.isEmpty()) {
            val tags = CarBookFilters.colorTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("颜色（多选）", "", tags, true, false)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[11] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[11]
            val splitColor = color.split(",").dropLastWhile { it.isEmpty() }
            filterInfo.addOrSetSelectedIndex(0)
            val filterInfoTags = filterInfo.tags
            for (index in filterInfoTags.indices) {
                // Colors are matched by tag name rather than key, because the color value holds
                // names, which rebuildTags also shows as they are.
                val name = filterInfo.tags[index].name
                if (splitColor.contains(name)) {
                    filterInfo.addOrSetSelectedIndex(index)
                }
            }
            filterInfoList[11] = filterInfo
        }

        val originStr = queryMap.getOrElse("makerType") { null } ?: ""
        if (originStr.isEmpty()) {
            val tags = CarBookFilters.originTags() as ArrayList<FilterTag>
            val carBookFilterInfo = CarBookFilterInfo("产地", "", tags)
            carBookFilterInfo.selectedIndex.add(0)
            filterInfoList[12] = carBookFilterInfo
        } else {
            val filterInfo = filterInfoList[12]
            val index = CarBookFilters.originIndex(originStr)
            if (index != -1) filterInfo.addOrSetSelectedIndex(index)
            filterInfoList[12] = filterInfo
        }

        // Highlight config entry, only present in longer lists
        if (filterInfoList.size > 13) {
            val highlightStr = queryMap.getOrElse("highlight_config") { null } ?: ""
            if (highlightStr.isEmpty()) {
                val tags = CarBookFilters.platformCarTags(context) as ArrayList<FilterTag>
                // Built like the other multi-select entries, with an extra argument of 2 passed to
                // the constructor.
                val carBookFilterInfo = CarBookFilterInfo("亮点配置（多选）", "", tags, true, false, 2)
                carBookFilterInfo.selectedIndex.add(0)
                filterInfoList[13] = carBookFilterInfo
            } else {
                val filterInfo = filterInfoList[13]
                val splitHighlight = highlightStr.split(",").dropLastWhile { it.isEmpty() }
                filterInfo.addOrSetSelectedIndex(0)
                val filterInfoTags = filterInfo.tags
                for (index in filterInfoTags.indices) {
                    val key = filterInfo.tags[index].key
                    if (splitHighlight.contains(key)) {
                        filterInfo.addOrSetSelectedIndex(index)
                    }
                }
                filterInfoList[13] = filterInfo
            }
        }

        // The updated list overwrites the cached one, so the next save starts from these
        // selections.
        SharedUtil.putString(context, "params_platform_car_filter_list_key", JsonUtil.toJson(filterInfoList))
    }
}
