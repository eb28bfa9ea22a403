/*
 * Sends subscription add, delete and wholesale-condition requests, loads two shared option lists,
 * and converts one filter map between Intent extras, local keys, server keys, a cache key and
 * filter-panel entries. Each request builds an HttpUtil call, turns the response text into a
 * BaseModel and passes it to a success and error callback pair. The success side shows the server
 * message, and runs the caller's lambda and any tracking only when status is true; the error side
 * shows a generic error. The loaders write SharedCache.hotTwoList and priceTwoList and skip the
 * network while those lists are non-null. The conversions share renameKey, which always writes its
 * target key, and parseCity, which reads City JSON stored under city.
 */
package com.ralrevel.kotlin.modules.subscribe

import android.content.Context
import android.content.Intent
import android.util.Log
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.data.CarBookFilterInfo
import com.ralrevel.price.data.City
import com.ralrevel.price.data.FilterTag
import com.ralrevel.price.data.PlatformFilter
import com.ralrevel.price.help.CarBookFilters
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.cache.SharedCache
import com.peldevia.amoycar.data.SourceInfo
import com.peldevia.amoycar.data.TwoInfo
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.trello.rxlifecycle.android.ActivityEvent
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType

object SubscribeApi {

    /**
     * 后台添加订阅
     */
    fun addSubscribe(mView: BaseView, id: String, params: HashMap<String, String>, function: () -> Unit) {
        // The caller's params go in before the id. The chain is then bound to the view by
        // applySchedulersWithLife. The same params map is handed to the success callback, so the
        // tracking event records the conditions that were sent.
        HttpUtil.Builder("pro/v1/subscribe/add")
                .Params(params)
                .Params("id", id)
                .Obpost()
                .applySchedulersWithLife(mView)
                .map(AddSubscribeMapper)
                .subscribe(AddSubscribeCallback(mView, function, params), AddSubscribeErrorCallback(mView))
    }

    /**
     * Wraps the raw response text in a BaseModel, whose status and msg drive the success callback;
     * the other mappers below do the same for their own requests.
     */
    private object AddSubscribeMapper : Func1<String, BaseModel> {
        override fun call(msg: String?): BaseModel = BaseModel(msg)
    }


    /**
     * Holds the view, the caller's lambda and the sent params until the response arrives.
     */
    private class AddSubscribeCallback(private val mView: BaseView, private val function: () -> Unit, private val params: HashMap<String, String>) : Action1<BaseModel> {
        override fun call(model: BaseModel) {
            onGetSuccess(model)
        }

        /**
         * The server message is shown as a toast whatever the status. The lambda and then the
         * success event run only when status is true.
         */
        private fun onGetSuccess(model: BaseModel) {
            ToastUtil2.showToast(mView.activity2 as Context, model.msg)
            if (model.status) {
                function()
                EventTracker(mView.activity2 as Context).addParam("订阅条件", params.toString()).track("平台车源订阅成功")
            }
        }


    }

    /**
     * Failures of the request or of the mapping land here: a generic error is shown on the view's
     * activity and the stack trace is printed, and the caller's lambda is not run.
     */
    private class AddSubscribeErrorCallback(private val mView: BaseView) : Action1<Throwable> {
        override fun call(e: Throwable) {
            onError(e)
        }

        private fun onError(e: Throwable) {
            HttpUtil.showError(mView.activity2 as Context)
            e.printStackTrace()
        }
    }

    /**
     * 后台删除订阅
     */
    fun deleteSubscribe(mView: BaseView, id: String, function: () -> Unit) {
        // The single id argument is sent under the key ids. The response is handled like an add,
        // except that the message goes through the view's showMessage instead of a toast.
        HttpUtil.Builder("pro/v1/subscribe/del")
                .Params("ids", id)
                .Obpost()
                .applySchedulersWithLife(mView)
                .map(DeleteSubscribeMapper)
                .subscribe(DeleteSubscribeCallback(mView, function), DeleteSubscribeErrorCallback(mView))
    }

    private object DeleteSubscribeMapper : Func1<String, BaseModel> {
        override fun call(msg: String?): BaseModel = BaseModel(msg)
    }

    private class DeleteSubscribeCallback(private val mView: BaseView, private val function: () -> Unit) : Action1<BaseModel> {
        override fun call(model: BaseModel) {
            onGetSuccess(model)
        }

        /**
         * The message is shown in every case and the lambda runs only on status true; unlike the
         * add path, no tracking event is recorded.
         */
        private fun onGetSuccess(model: BaseModel) {
            mView.showMessage(model.msg)
            if (model.status) {
                function()
            }
        }
    }

    /**
     * Same handling as the add error callback: a generic error on the view's activity and a
     * printed stack trace, with the lambda left unrun.
     */
    private class DeleteSubscribeErrorCallback(private val mView: BaseView) : Action1<Throwable> {
        override fun call(e: Throwable) {
            onError(e)
        }

        private fun onError(e: Throwable) {
            HttpUtil.showError(mView.activity2 as Context)
            e.printStackTrace()
        }
    }

    /**
     * 同行批发条件订阅
     */
    fun addInquireSubscribe(mView: BaseView, params: HashMap<String, String>) {
        // Takes only params, with no id and no completion lambda, so a caller learns the outcome
        // only through the message shown by AddInquireCallback.
        HttpUtil.Builder("demo/Inquire_subscribe/add")
                .Params(params)
                .Obpost()
                .applySchedulersWithLife(mView)
                .map(AddInquireMapper)
                .subscribe(AddInquireCallback(mView, params), AddInquireErrorCallback(mView))
    }

    private object AddInquireMapper : Func1<String, BaseModel> {
        override fun call(msg: String?): BaseModel = BaseModel(msg)
    }

    private class AddInquireCallback(private val mView: BaseView, private val params: HashMap<String, String>) : Action1<BaseModel> {
        override fun call(m: BaseModel) {
            onInquireSuccess(m)
        }

        /**
         * On success two separate events with the same name are recorded, one carrying the entry
         * point and one carrying the sent params.
         */
        private fun onInquireSuccess(m: BaseModel) {
            mView.showMessage(m.msg) // 无论成功与否都显示服务器返回给用户看的消息
            if (m.status) {
                EventTracker(mView.activity2 as Context).addParam("来源", "同行批发条件栏订阅按钮").track("同行批发订阅成功")
                EventTracker(mView.activity2 as Context).addParam("订阅条件", params.toString()).track("同行批发订阅成功")
            }
        }

    }

    /**
     * Failures show the generic HttpUtil error and print the stack trace; nothing is tracked.
     */
    private class AddInquireErrorCallback(private val mView: BaseView) : Action1<Throwable> {
        override fun call(throwable: Throwable) {
            onError(throwable)
        }

        private fun onError(throwable: Throwable) {
            HttpUtil.showError(mView.activity2 as Context)
            throwable.printStackTrace()
        }
    }


    /**
     * Loads the car source list into SharedCache.hotTwoList only while that list is null; a
     * non-null list, even an empty one, makes this return without a request and without calling
     * function.
     */
    fun loadCarSources(mView: BaseView, function: () -> Unit) {
        if (SharedCache.hotTwoList != null) {
            //缓存中有，则不读取网络
            return
        }

        // The request is tied to the activity's DESTROY event, runs on the io scheduler and
        // delivers on the main thread. An empty body is dropped by the filter, so neither callback
        // runs and hotTwoList stays null, which lets a later call try again.
        HttpUtil.Builder("/pro/v1/platform-car/car-source")
                .Obget()
                .compose(mView.bindActivityEvent<String>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(CarSourceNotEmptyFilter)
                .map(CarSourceBaseModelMapper)
                .subscribe(CarSourceCallback(function), CarSourceErrorCallback)

    }

    private object CarSourceNotEmptyFilter : Func1<String, Boolean> {
        override fun call(s: String?): Boolean = !CommonUtil.isEmpty(s)
    }

    private object CarSourceBaseModelMapper : Func1<String, BaseModel> {
        override fun call(s: String?): BaseModel = BaseModel(s)
    }

    private class CarSourceCallback(private val function: () -> Unit) : Action1<BaseModel> {
        override fun call(model: BaseModel) {
            // hotTwoList is replaced with a new empty list before parsing. After any response that
            // reaches this point, even one whose data is empty or fails to parse, later
            // loadCarSources calls therefore return early. Any exception is swallowed, and
            // function is then not called.
            try {
                SharedCache.hotTwoList = ArrayList()
                val data = model.data
                val list: List<SourceInfo>? = JsonUtils.fromJson(data, object : TypeToken<List<SourceInfo>>() {})
                // function runs only when at least one source was parsed. Each entry maps
                // source_name to main and car_source to attach, and sets other to no_check.
                if (list != null && list.size != 0) {
                    for (i in 0 until list.size) {
                        val info = TwoInfo()
                        info.main = list[i].source_name
                        info.attach = list[i].car_source
                        info.other = "no_check"
                        SharedCache.hotTwoList.add(info)
                    }
                    function()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Request errors are only printed; hotTwoList is left as it was.
     */
    private object CarSourceErrorCallback : Action1<Throwable> {
        override fun call(e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * Uses the same once-only pattern as loadCarSources, keyed on SharedCache.priceTwoList, but
     * reads the response as a bare JSON array rather than through BaseModel.
     */
    fun loadSeriesLevels(mView: BaseView, function: () -> Unit) {
        if (SharedCache.priceTwoList != null) {
            //缓存中有，则不读取网络
            return
        }
        // There is no map step, so the filtered raw string goes straight to SeriesLevelCallback.
        HttpUtil.Builder("api/v246/util/series/all_series_level")
                .Obget()
                .compose(mView.bindActivityEvent<String>(ActivityEvent.DESTROY))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(SeriesNotEmptyFilter)
                .subscribe(SeriesLevelCallback(function), SeriesLevelErrorCallback)
    }

    private object SeriesNotEmptyFilter : Func1<String, Boolean> {
        override fun call(s: String?): Boolean = !CommonUtil.isEmpty(s)
    }

    private class SeriesLevelCallback(private val function: () -> Unit) : Action1<String> {
        override fun call(response: String) {
            onSeriesGetSuccess(response)
        }

        fun onSeriesGetSuccess(response: String) {
            try {
                // The cache list is assigned first, so it is non-null from here on. A
                // JSONException midway leaves the entries added so far and skips function. Unlike
                // the car source path, function runs even for an empty array.
                SharedCache.priceTwoList = ArrayList()
                val array = JSONArray(response)
                val length = array.length()
                for (i in 0 until length) {
                    val info = TwoInfo()
                    val jsonObject = array.getJSONObject(i)
                    // optString yields an empty string when name or id is missing, so such entries
                    // are still added with empty text.
                    info.main = jsonObject.optString("name")
                    info.attach = jsonObject.optString("id")
                    info.other = "no_check"
                    SharedCache.priceTwoList.add(info)
                }
                function()
            } catch (e: JSONException) {
            }

        }
    }


    private object SeriesLevelErrorCallback : Action1<Throwable> {
        override fun call(e: Throwable) {
            e.printStackTrace()
        }
    }


    /**
     * 从Intent中取出筛选条件
     */
    fun parseIntentParams(data: Intent): HashMap<String, String> {
        // The result uses the keys that toServerParams and buildCacheKey read, such as city,
        // fuel_type, engine, ignoreCity and sellerType.
        val local = HashMap<String, String>()
        // model_name is read now but stored only at the end, and only when none of brand, series
        // or model holds an id above zero.
        val modelNamePending = data.getStringExtra("model_name")
        val city = data.getStringExtra("city")
        // Only city is skipped when empty. The other extras are copied without any check; those a filter may leave out
        // (source, own business, highlight configs) go in through put, so a missing one is kept as null.
        if (isNotEmptyStr(city)) {
            local["city"] = city
        }
        local["carName"] = data.getStringExtra("carName")
        local["brand"] = data.getStringExtra("brand")
        local["series"] = data.getStringExtra("series")
        local["model"] = data.getStringExtra("model")
        local["level"] = data.getStringExtra("level")
        local.put("carSource", data.getStringExtra("carSource"))
        local["engine"] = data.getStringExtra("engine")
        local["drive_type"] = data.getStringExtra("drive_type")
        local["gear"] = data.getStringExtra("gear")
        local["mile"] = data.getStringExtra("mile")
        local["year"] = data.getStringExtra("year")
        local["price"] = data.getStringExtra("price")
        local["liter"] = data.getStringExtra("liter")
        local["ds"] = data.getStringExtra("ds")
        local["color"] = data.getStringExtra("color")
        local["body_type"] = data.getStringExtra("body_type")
        local["makerType"] = data.getStringExtra("makerType")
        local["sellerType"] = data.getStringExtra("sellerType")
        local["series_name"] = data.getStringExtra("series_name")
        local["brandName"] = data.getStringExtra("brandName")
        local["modelName"] = data.getStringExtra("modelName")
        local["fuel_type"] = data.getStringExtra("fuel_type")
        local.put("ownBusiness", data.getStringExtra("ownBusiness"))
        local["ignoreCity"] = data.getStringExtra("ignoreCity")
        local.put("highlight_config", data.getStringExtra("highlight_config"))

        // The when checks brand, then series, then model, and each id branch returns without
        // model_name. Example: brand "0" and series "15" skip the first branch and return at the
        // second. With all three empty and model_name "abc", model_name is stored. A non-numeric
        // id makes toInt throw NumberFormatException to the caller.
        val brand = local["brand"]
        val series = local["series"]
        val model = local["model"]
        when {
            !brand.isNullOrEmpty() && brand.toInt() > 0 -> return local
            !series.isNullOrEmpty() && series.toInt() > 0 -> return local
            !model.isNullOrEmpty() && model.toInt() > 0 -> return local
            isNotEmptyStr(modelNamePending) -> {
                local["model_name"] = modelNamePending!!
                return local
            }
        }
        // Reached when no branch matched; local is returned as built.
        return local
    }

    /**
     * 把json对象转成map
     */
    fun jsonToMap(itemJson: String): HashMap<String, String> {
        // Copies each top-level key with optString, so numbers become their text and nested arrays
        // or objects become their JSON text. Invalid JSON is printed and yields an empty map, and
        // the outer catch swallows any other Throwable.
        val map = HashMap<String, String>()
        try {
            try {
                val jsonObject = JSONObject(itemJson)
                jsonObject.keys().forEach { key ->
                    val value = jsonObject.optString(key)
                    map[key] = value
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } catch (ignored: Throwable) {
        }

        // The map is logged in every case, empty or not.
        Log.i("filterObject2Map", map.toString())

        return map
    }

    /**
     * Converts a local filter map into request params. Example: blank fuel_type, engine "2", city
     * JSON with city_id 5 and prov_id 1, and brand "12" give fuel_type -1, engine 2, city_id 5,
     * prov_id 1 and brand_id 12. Price, seller_type, maker_type, car_source and series_id are then
     * all "".
     */
    fun toServerParams(local: HashMap<String, String>): HashMap<String, String> {
        val server = HashMap<String, String>()
        val fuelType = local["fuel_type"]
        // A blank or missing fuel_type or engine is sent as -1. buildFilterInfos reads that value
        // back as no limit.
        if (fuelType.isNullOrBlank()) {
            server["fuel_type"] = "-1"
        } else {
            server["fuel_type"] = fuelType
        }

        val engine = local["engine"]
        if (engine.isNullOrBlank()) {
            server["engine"] = "-1"
        } else {
            server["engine"] = engine
        }

        val city = local["city"]
        // city holds City JSON here; a malformed value makes parseCity throw out of this method.
        if (isNotEmptyStr(city)) {
            val filter = parseCity(city!!)
            server["city_id"] = filter.city_id.toString()
            server["prov_id"] = filter.prov_id.toString()
        }

        val ignoreCity = local["ignoreCity"]
        if (isNotEmptyStr(ignoreCity)) {
            // Every prov_id inside the ignore list text becomes prov and every city_id becomes
            // city, so prov_id=1 turns into prov=1.
            server["ignore_city"] = ignoreCity!!.replace("prov_id", "prov").replace("city_id", "city")
        }

        // Every other key is copied as is, including null values carried over from
        // parseIntentParams. The four keys handled above are excluded so their converted values
        // are not overwritten.
        val filters = local.filterKeys { it != "city" && it != "ignoreCity" && it != "fuel_type" && it != "engine" }
        server.putAll(filters)

        // A missing or empty price is sent as an empty string.
        if (isEmptyStr(server["price"])) {
            server["price"] = ""
        }
        // renameKey always writes the new key, so these five keys appear in every result, as empty
        // strings when absent.
        renameKey(server, "sellerType", "seller_type")
        renameKey(server, "makerType", "maker_type")
        renameKey(server, "carSource", "car_source")
        renameKey(server, "brand", "brand_id")
        renameKey(server, "series", "series_id")

        return server
    }

    /**
     * Maps server-side keys back to local ones. Example: city_id 5, prov_id 1, engine -1 and
     * brand_id 12 give city 5, prov 1, fuel_type -1, no engine key, brand 12, and empty
     * sellerType, makerType, carSource and series.
     */
    fun toLocalParams(remote: HashMap<String, String>): HashMap<String, String> {
        val local = HashMap<String, String>()

        val cityId = remote["city_id"]
        // city and prov are set only when both ids are non-blank; city then holds the bare id
        // text.
        if (!cityId.isNullOrBlank()) {
            val provId = remote["prov_id"]
            if (!provId.isNullOrBlank()) {
                local["city"] = cityId
                local["prov"] = provId

            }
        }

        val fuelType = remote["fuel_type"]
        if (fuelType.isNullOrBlank()) {
            local["fuel_type"] = "-1"

        } else {
            local["fuel_type"] = fuelType

        }

        val engine = remote["engine"]
        // An engine of -1 or blank leaves the key out, while a blank fuel_type is written as -1.
        if (!(engine == "-1" || engine.isNullOrBlank())) {
            local["engine"] = engine
        } else {
            local.remove("engine")
        }

        // This reads the key ignore_cities, while toServerParams writes ignore_city. The same
        // prov_id and city_id replacement is applied.
        val ignoreCities = remote["ignore_cities"]
        if (isNotEmptyStr(ignoreCities)) {
            local["ignoreCity"] = ignoreCities!!.replace("prov_id", "prov").replace("city_id", "city")
        }

        // The remaining keys are copied except the five consumed above, so city_id and prov_id
        // never reach the map under those names.
        val filters = remote.filterKeys { it != "city_id" && it != "prov_id" && it != "ignore_cities" && it != "fuel_type" && it != "engine" }
        local.putAll(filters)

        renameKey(local, "seller_type", "sellerType")
        renameKey(local, "maker_type", "makerType")
        renameKey(local, "car_source", "carSource")
        renameKey(local, "brand_id", "brand")
        renameKey(local, "series_id", "series")

        return local
    }

    /**
     * Moves the value of oldKey to newKey, writing an empty string when oldKey is absent or null,
     * and replaces any value newKey already had. Example: {sellerType=2} becomes {seller_type=2},
     * and an empty map becomes {seller_type=}.
     */
    private fun renameKey(local: HashMap<String, String>, oldKey: String, newKey: String) {
        val value = local[oldKey] ?: ""
        local.remove(oldKey)
        local[newKey] = value
    }

    /**
     * 用Gson把城市json解析成City，参数化类型视情况取其原始类型
     */
    private fun parseCity(json: String): City {
        // City is not generic, so its TypeToken type is a plain Class and the else branch through
        // TypeUtils.normalizeType is the one taken. A new Gson is built on every call, and a parse
        // error propagates to the caller.
        val type = object : TypeToken<City>() {}.type
        val rawType = if (type is ParameterizedType && TypeUtils.shouldUseRawType(type)) {
            type.rawType
        } else {
            TypeUtils.normalizeType(type)
        }
        return Gson().fromJson<City>(json, rawType)
    }

    /**
     * Appends label and value for each filter in a fixed order, so equal filter maps always give
     * the same key. A missing value adds only its label, except fuel_type, which defaults to -1.
     * Example: with only brand 3 and page 1 set, the key is
     * brand3carSourcecitycolordevice_id…dsenginefuel_type-1gearlevellitermakerTypemilepage1priceprovsellerTypeseriesyear,
     * with the device value in place of the dots. The result is never null.
     */
    fun buildCacheKey(queryMap: HashMap<String, String>, context: Context, page: Int): String? {
        //先拼brand
        val cacheKey = StringBuilder()
        val brand = queryMap["brand"] ?: ""
        cacheKey.append("brand" + (if (brand.isNullOrEmpty()) "" else brand))
        // 再拼carSource，车源
        val carSource = queryMap["carSource"] ?: ""
        cacheKey.append("carSource" + (if (carSource.isNullOrEmpty()) "" else carSource))
        //再拼城市 city_id
        val cityId = if (isNotEmptyStr(queryMap["city"])) parseCity(queryMap["city"]!!).city_id.toString() else ""
        // The city JSON is parsed here and again for prov further down; a malformed city throws
        // out of this method.
        cacheKey.append("city" + cityId)
        //颜色 color
        val color = queryMap["color"] ?: ""
        cacheKey.append("color" + (if (color.isNullOrEmpty()) "" else color))
        //设备id device_id
        cacheKey.append("device_id" + Util.collectDeviceInfo(2, context))
        //排放标准 ds
        cacheKey.append("ds" + (if (queryMap["ds"].isNullOrEmpty()) "" else queryMap["ds"]))
        //发动机 engine
        val engine = queryMap["engine"] ?: ""
        cacheKey.append("engine" + (if (engine.isNullOrEmpty()) "" else engine))

        //燃油 fuel_type
        val fuelType = queryMap["fuel_type"] ?: ""
        // An empty fuel_type becomes -1, the same value toServerParams sends, so an unset fuel
        // type and an explicit -1 share one key.
        cacheKey.append("fuel_type" + (if (isEmptyStr(fuelType)) "-1" else fuelType))
        //变速 gear
        val gear = queryMap["gear"] ?: ""
        cacheKey.append("gear" + (if (gear.isNullOrEmpty()) "" else gear))

        //等级
        val level = queryMap["level"] ?: ""
        cacheKey.append("level" + (if (level.isNullOrEmpty()) "" else level))
        // 排量 liter
        cacheKey.append("liter" + (if (queryMap["liter"].isNullOrEmpty()) "" else queryMap["liter"]))
        cacheKey.append(
                "makerType" + (if (queryMap["makerType"].isNullOrEmpty()) "" else queryMap["makerType"])
        )
        //里程 mile
        cacheKey.append("mile" + (if (queryMap["mile"].isNullOrEmpty()) "" else queryMap["mile"]))
        // 页面
        cacheKey.append("page$page")
        //价格
        cacheKey.append("price" + (if (queryMap["price"].isNullOrEmpty()) "" else queryMap["price"]))
        // 省code
        cacheKey.append(
                "prov" + if (isNotEmptyStr(queryMap["city"])) parseCity(queryMap["city"]!!).prov_id.toString() else ""
        )

        // 卖家类型 sellerType
        cacheKey.append(
                "sellerType" + (if (queryMap["sellerType"].isNullOrEmpty()) "" else queryMap["sellerType"])
        )
        // 车系 series

        cacheKey.append("series" + (if (queryMap["series"].isNullOrEmpty()) "" else queryMap["series"]))
        // 生产年 year

        cacheKey.append("year" + (if (queryMap["year"].isNullOrEmpty()) "" else queryMap["year"]))
        // The page number and both city parts are in the key, so each page of the same filter in a
        // different city gets its own entry.
        return cacheKey.toString()

    }

    /**
     * Builds the filter-panel entries for a saved PlatformFilter. The filter goes through JSON
     * text, jsonToMap and toLocalParams, so it is read with the local keys. Entries are added in a
     * fixed order (price, mileage, age, fuel, displacement, gearbox, engine, drive, emission,
     * body, seller, colour, origin, then highlights). Every step adds exactly one entry, so add
     * with increasing indices is the same as appending.
     */
    fun buildFilterInfos(context: Context, item: PlatformFilter): ArrayList<CarBookFilterInfo> {
        val infos = ArrayList<CarBookFilterInfo>()
        val itemJson = JsonUtils.toJson3(item)
        val localParams = SubscribeApi.jsonToMap(itemJson ?: "")
        val sconfig = SubscribeApi.toLocalParams(localParams)
        // Any highlight_configs value from the JSON round trip is dropped. In its place,
        // highlight_config becomes the comma-joined ids of item.highlight_configs, or an empty
        // string when there are none.
        sconfig.remove("highlight_configs")
        val highlight_configs = item.highlight_configs
        if (highlight_configs.isNullOrEmpty().not()) {
            val configs = highlight_configs!!.map { it.id }
            sconfig["highlight_config"] = configs.joinToString(",")
        } else {
            sconfig["highlight_config"] = ""
        }
        // 价格
        val priceConfig = sconfig["price"]
        // An empty or "0" price selects tag 0. Otherwise the text is split on the hyphen with
        // trailing empty parts dropped: 5-10 gives lower 5 and upper 10; 5- gives lower 5 and
        // upper 0 with empty upper text; -10 gives lower 0 with empty lower text and upper 10. A
        // range fills the custom limits and clears selectedIndex. When neither part is a number,
        // tag 0 is selected instead.
        val info = CarBookFilterInfo("价格（万）", "自定义价格", CarBookFilters.priceTags() as ArrayList<FilterTag>, false, true)
        // 设置默认选中项，自定义单独处理
        if (priceConfig.isNullOrEmpty().not() && priceConfig != "0") {
            // 自定义
            val temp = priceConfig!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (temp[0].toFloatOrNull() == null && temp.getOrNull(1)?.toFloatOrNull() == null) {
                info.addOrSetSelectedIndex(0)
            } else {
                info.limitLower = temp[0].toFloatOrNull() ?: 0f
                info.limitLowerStr = temp[0]
                if (temp.size > 1) {
                    info.limitUpper = temp[1].toFloatOrNull() ?: 0f
                    info.limitUpperStr = temp[1]
                } else {
                    info.limitUpper = 0f
                    info.limitUpperStr = ""
                }

                info.selectedIndex.clear()
            }
            infos.add(0, info);
        } else {
            // 不限
            info.selectedIndex.add(0)
            infos.add(0, info);
        }

        // 里程
        val mileConfig = sconfig["mile"]
        // Mileage here and car age in the next block follow the same range rules as price, with
        // their own tag lists.
        val info1 = CarBookFilterInfo("里程（万公里）", "自定义里程", CarBookFilters.mileageTags() as ArrayList<FilterTag>, false, true)
        if (mileConfig.isNullOrEmpty().not() && mileConfig != "0") {
            val temp = mileConfig!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (temp[0].toFloatOrNull() == null && temp.getOrNull(1)?.toFloatOrNull() == null) {
                info1.addOrSetSelectedIndex(0)
            } else {
                info1.limitLower = temp[0].toFloatOrNull() ?: 0f
                info1.limitLowerStr = temp[0]
                if (temp.size > 1) {
                    info1.limitUpper = temp[1].toFloatOrNull() ?: 0f
                    info1.limitUpperStr = temp[1]
                } else {
                    info1.limitUpper = 0f
                    info1.limitUpperStr = ""
                }

                info1.selectedIndex.clear()
            }
            infos.add(1, info1);
        } else {
            // 不限
            info1.selectedIndex.add(0)
            infos.add(1, info1);
        }
        // 年份
        val yearConfig = sconfig["year"]
        val info2 = CarBookFilterInfo("车龄（年）", "自定义车龄", CarBookFilters.ageTags() as ArrayList<FilterTag>, false, true)
        if (yearConfig.isNullOrEmpty().not() && yearConfig != "0") {
            val temp = yearConfig!!.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (temp[0].toFloatOrNull() == null && temp.getOrNull(1)?.toFloatOrNull() == null) {
                info2.addOrSetSelectedIndex(0)
            } else {
                info2.limitLower = temp[0].toFloatOrNull() ?: 0f
                info2.limitLowerStr = temp[0]
                if (temp.size > 1) {
                    info2.limitUpper = temp[1].toFloatOrNull() ?: 0f
                    info2.limitUpperStr = temp[1]
                } else {
                    info2.limitUpper = 0f
                    info2.limitUpperStr = ""
                }

                info2.selectedIndex.clear()
            }
            infos.add(2, info2);
        } else {
            // 不限
            info2.selectedIndex.add(0)
            infos.add(2, info2);
        }

        // 燃油
        val fuelType = sconfig["fuel_type"]
        // For fuel, -1 means no limit, matching the default written by toLocalParams. When
        // fuelTypeIndex returns -1, the selection step is skipped but the entry is still added.
        val info3 = CarBookFilterInfo("燃油类型", "", CarBookFilters.fuelTypeTags() as ArrayList<FilterTag>)
        if (!fuelType.isNullOrEmpty() && fuelType != "-1") {
            val index = CarBookFilters.fuelTypeIndex(fuelType)
            if (index != -1) {
                info3.addOrSetSelectedIndex(index)
            }
            infos.add(3, info3)
        } else {
            // 不限
            info3.selectedIndex.add(0)
            infos.add(3, info3);
        }

        // 排量
        val liter = sconfig["liter"]
        // From displacement on, single-choice entries treat "0" as no limit and look up the stored
        // value with their own index helper.
        val info4 = CarBookFilterInfo("排量", "", CarBookFilters.displacementTags() as ArrayList<FilterTag>)
        if (!liter.isNullOrEmpty() && liter != "0") {
            val index = CarBookFilters.displacementIndex(liter)
            if (index != -1) {
                info4.addOrSetSelectedIndex(index)
            }
            infos.add(4, info4)
        } else {
            // 不限
            info4.selectedIndex.add(0)
            infos.add(4, info4);
        }
        // 变速箱
        val transmission = sconfig["gear"]
        val info5 = CarBookFilterInfo("变速箱", "", CarBookFilters.transmissionTags() as ArrayList<FilterTag>)
        if (!transmission.isNullOrEmpty() && transmission != "0") {
            val index = CarBookFilters.transmissionIndex(transmission)
            if (index != -1) {
                info5.addOrSetSelectedIndex(index)
            }
            infos.add(5, info5)
        } else {
            // 不限
            info5.selectedIndex.add(0)
            infos.add(5, info5);
        }
        // 发动机
        val intake = sconfig["engine"]
        // Engine uses -1 as no limit, as toServerParams does. toLocalParams already drops -1, so
        // either way tag 0 is chosen.
        val info6 = CarBookFilterInfo("发动机", "", CarBookFilters.intakeTags() as ArrayList<FilterTag>)
        if (!intake.isNullOrEmpty() && intake != "-1") {
            val index = CarBookFilters.intakeIndex(intake)
            if (index != -1) {
                info6.addOrSetSelectedIndex(index)
            }
            infos.add(6, info6)
        } else {
            // 不限
            info6.selectedIndex.add(0)
            infos.add(6, info6);
        }

        // 驱动类型
        val driveType = sconfig["drive_type"]
        val info7 = CarBookFilterInfo("驱动", "", CarBookFilters.driveTags() as ArrayList<FilterTag>)
        if (!driveType.isNullOrEmpty() && driveType != "0") {
            val index = CarBookFilters.driveIndex(driveType)
            if (index != -1) {
                info7.addOrSetSelectedIndex(index)
            }
            infos.add(7, info7)
        } else {
            // 不限
            info7.selectedIndex.add(0)
            infos.add(7, info7);
        }
        // 排放标准
        val ds = sconfig["ds"]
        val info8 = CarBookFilterInfo("排放标准", "", CarBookFilters.emissionTags() as ArrayList<FilterTag>)
        if (!ds.isNullOrEmpty() && ds != "0") {
            val index = CarBookFilters.emissionIndex(ds)
            if (index != -1) {
                info8.addOrSetSelectedIndex(index)
            }
            infos.add(8, info8)
        } else {
            // 不限
            info8.selectedIndex.add(0)
            infos.add(8, info8);
        }
        // 车身结构
        val car_structure = sconfig["body_type"]
        // In this multi-choice entry, an empty value selects tag 0 alone. Otherwise the value is
        // split on commas, tag 0 goes through addOrSetSelectedIndex first, and then each tag whose
        // key is in the list follows. Example: body_type 1,3 passes tag 0 and then the tags keyed
        // 1 and 3.
        val info9 = CarBookFilterInfo("车身结构（多选）", "", CarBookFilters.bodyStructureTags() as ArrayList<FilterTag>, true, false)
        if (car_structure.isNullOrEmpty()) {
            info9.selectedIndex.add(0)
            infos.add(9, info9)
        } else {
            val splits = car_structure.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            info9.addOrSetSelectedIndex(0)
            for (i in info9.tags.indices) {
                val b = info9.tags[i] as FilterTag
                if (splits.contains(b.key)) {
                    info9.addOrSetSelectedIndex(i)
                }
            }
            infos.add(9, info9)
        }

        // 卖家类型
        val sellerType = sconfig["sellerType"]
        val info10 = CarBookFilterInfo("车源类型", "", CarBookFilters.sellerTags() as ArrayList<FilterTag>)
        if (!sellerType.isNullOrEmpty() && sellerType != "0") {
            val index = CarBookFilters.sellerIndex(sellerType)
            if (index != -1) {
                info10.addOrSetSelectedIndex(index)
            }
            infos.add(10, info10)
        } else {
            // 不限
            info10.selectedIndex.add(0)
            infos.add(10, info10);
        }

        //颜色（多选）
        val color = sconfig["color"]
        // Colour follows the same multi-choice steps but matches each listed value against the tag
        // name instead of its key.
        val info11 = CarBookFilterInfo("颜色（多选）", "", CarBookFilters.colorTags() as ArrayList<FilterTag>, true, false)
        if (color.isNullOrEmpty()) {
            info11.selectedIndex.add(0)
            infos.add(11, info11)
        } else {
            val splits = color.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            info11.addOrSetSelectedIndex(0)
            for (i in info11.tags.indices) {
                val b = info11.tags[i] as FilterTag
                if (splits.contains(b.name)) {
                    info11.addOrSetSelectedIndex(i)
                }
            }
            infos.add(11, info11)
        }

        //生产地
        val maker_type = sconfig["makerType"]
        val info12 = CarBookFilterInfo("产地", "", CarBookFilters.originTags() as ArrayList<FilterTag>)
        if (!maker_type.isNullOrEmpty() && maker_type != "0") {
            val index = CarBookFilters.originIndex(maker_type)
            if (index != -1) {
                info12.addOrSetSelectedIndex(index)
            }
            infos.add(12, info12)
        } else {
            // 不限
            info12.selectedIndex.add(0)
            infos.add(12, info12);
        }

        // 亮点配置
        val lighting = sconfig["highlight_config"];
        // The highlight entry is added only when platformCarTags returns tags, so the list can
        // hold thirteen entries. Its selection comes from the highlight_config ids built at the
        // top.
        val hTags = CarBookFilters.platformCarTags(context) as ArrayList<FilterTag>
        if (hTags.isNotEmpty()) {
            val info13 = CarBookFilterInfo("亮点配置（多选）", "", hTags, true, false, 2)
            if (lighting.isNullOrEmpty()) {
                info13.selectedIndex.add(0)
                infos.add(13, info13)
            } else {
                val splits_lighting = lighting.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

                info13.addOrSetSelectedIndex(0)
                for (i in info13.tags.indices) {
                    val b = info13.tags[i] as FilterTag
                    if (splits_lighting.contains(b.key)) {
                        info13.addOrSetSelectedIndex(i)
                    }
                }
                infos.add(13, info13)
            }
        }
        return infos
    }


}
