/*
 * Loads province and city data from JSON once into the shared in-memory lists `initials`,
 * `provinces` and `cities`, then answers lookups by name and id against them. The JSON is cached
 * in shared preferences, with a bundled asset used as the fallback. `loadCityData` has to run
 * first: before it does, the lists are empty, so lookups return default or id-0 cities, or null.
 * The city the user picked is stored as JSON under its own preference key. Saved city lists are
 * pruned against the loaded cities and rewritten from them.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.content.Intent
import android.util.Log
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.gson.isWildcard
import com.ralrevel.kotlin.util.gson.removeTypeWildcards
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.removeBy
import com.ralrevel.price.data.City
import com.ralrevel.price.data.Province
import com.ralrevel.price.util.AssetsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ralrevel.price.util.SharedUtil
import com.peldevia.utillibrary.json.JsonUtils
import java.lang.reflect.ParameterizedType
import org.json.JSONException

object CityHelp {
    /** Name of the city the user was last located in. */
    object CityNameHelper { var cityName = ""; fun setLocationCity(city: String) { cityName = city } }

    const val NEAR_CITY_KEY = "get_city_near_city_key"
    /**
     * Intent extra keys read by `toCity` and `toCityList`.
     */
    const val CITY_KEY = "get_city_result_key"
    const val CITY_LIST_KEY = "cityList"
    /**
     * Preference keys whose saved city lists `filterSavedCityLists` prunes.
     */
    const val SELF_SUPPORT_FILTER_KEY = "self_support_filter_city_list"
    const val PLATFORM_CITY_LIST_KEY = "platform_city_list"
    const val PLATFORM_CITY_BLOCK_LIST_KEY = "platform_city_block_list"


    /**
     * Preference key under which the whole city JSON text is cached.
     */
    val cityJsonKey = "cityJson"
    /**
     * Set only after a complete parse, so a failed or partial load lets the next call run again.
     */
    private var initialized = false
    var initials = arrayOf<String>()
    var provinces = arrayListOf<Province>()
    var cities = arrayListOf<City>()

    /**
     * Synchronized so that two threads cannot both pass the `initialized` check and append to the
     * same lists.
     */
    @Synchronized
    fun loadCityData(context: Context) {
        if (initialized)
            return
        try {
            var cityJson = context.getSharedString(cityJsonKey) ?: ""
            // The cache is replaced by the asset when it is empty or lacks either the "initial" or
            // the "provinces" entry.
            if (cityJson.isEmpty() || JsonUtils.getString2(cityJson, "initial").isNullOrBlank() || JsonUtils.getString2(cityJson, "provinces").isNullOrBlank()) {
                cityJson = AssetsUtil.assets2String(context, "city_info.json")
                SharedUtil.putString(context, cityJsonKey, cityJson)
            }

            val initialJson = JsonUtils.getString2(cityJson, "initial")
            if (initialJson != null) {
                val initialType = object : TypeToken<Array<String>>() {}.type
                // Uses the raw type when the token is a parameterized type for which `isWildcard`
                // is true, and otherwise whatever `removeTypeWildcards` returns; each Gson parse
                // here repeats this choice.
                val initialRawType = if (initialType is ParameterizedType && initialType.isWildcard()) initialType.rawType else removeTypeWildcards(initialType)
                val stringArray: Array<String>? = Gson().fromJson(initialJson, initialRawType)
                if (stringArray != null) {
                    initials = stringArray
                    val provincesJson = JsonUtils.getString2(cityJson, "provinces")
                    if (provincesJson != null) {
                        // Each entry of "initial" is a key into the "provinces" object. For
                        // example, initials ["A","B"] parse provinces["A"] and then
                        // provinces["B"], so `provinces` and `cities` follow the order of the
                        // initials.
                        for (i in initials.indices) {
                            val provinceJson = JsonUtils.getString2(provincesJson, initials[i])!!
                            val provinceType = object : TypeToken<List<Province>>() {}.type
                            val provinceRawType = if (provinceType is ParameterizedType && provinceType.isWildcard()) provinceType.rawType else removeTypeWildcards(provinceType)
                            val provinceList: List<Province> = Gson().fromJson(provinceJson, provinceRawType)
                            provinces.addAll(provinceList)
                            for (province in provinceList) {
                                // Copies the province id and name onto each city, because lookups
                                // such as `getCityProvinceId` read `prov_id` from the city itself.
                                for (city in province.city_list) {
                                    city.prov_id = province.prov_id
                                    city.prov_name = province.prov_name
                                    // This rename means a search for "吉林" in `findCityByName` no
                                    // longer matches this city and goes on to the province search.
                                    if (city.city_name == "吉林") {
                                        city.city_name = "吉林市"
                                    }
                                }
                                cities.addAll(province.city_list)
                            }
                        }
                        initialized = true
                    }
                }
            }
        } catch (e: JSONException) {
            Log.e("Data", "Cannot init data", e)
        }
    }

    fun getCityIdByName(cityName: String): Int {
        return findCityByName(cityName).city_id
    }

    /**
     * Resolves a name in this order: empty or "全国" gives an all-zero city; then the first city
     * with that exact name; then a province with that name. A province with one city yields that
     * city, and a province with several yields an id-0 city carrying the province. An unknown name
     * yields a fresh default City.
     */
    fun findCityByName(cityName: String): City {
        val city = City()

        if (isEmptyStr(cityName) || "全国" == cityName) {
            city.city_id = 0
            city.prov_id = 0
            city.prov_name = ""
            city.city_name = ""
            return city
        }


        var cityTemp = cities.find {
            it.city_name == cityName
        }

        if (isNotNull(cityTemp)) {
            return cityTemp!!
        }

        val prov = provinces.find {
            it.prov_name == cityName
        }

        if (isNull(prov)) {
            return city
        }

        if (prov!!.city_list.size == 1) {
            // Returns the cached instance itself, so changes made by the caller alter the shared
            // list.
            return prov.city_list[0]
        }

        // Id 0 marks a province-level choice; `getSelectedCityName` shows `prov_name` for such
        // cities.
        city.city_id = 0
        city.prov_id = prov.prov_id
        city.prov_name = prov.prov_name
        city.city_name = prov.prov_name

        return city
    }


    /**
     * Linear search of the loaded cities; returns null for an unknown id or when no data has been
     * loaded.
     */
    fun findCityById(id: Int): City? {
        return cities.find {
            it.city_id == id
        }
    }

    fun getCityNameById(id: Int): String? {
        // Id 0 is the id `findCityByName` gives to nationwide and province-level entries, so it
        // has no city name.
        if (id == 0)
            return null
        val city = findCityById(id)
        return if (isNull(city)) {
            null
        } else city!!.city_name
    }

    fun getProvinceNameById(id: Int): String? {
        return provinces.find { it.prov_id == id }?.prov_name
    }

    fun getCityProvinceId(cityId: Int): Int {
        val city = findCityById(cityId)
        // Returns 999 for an unknown city or a `prov_id` of 0, whereas `getCityProvinceIdOrZero`
        // gives 0 for an unknown city and passes the stored `prov_id` through.
        if (isNull(city) || city!!.prov_id == 0)
            return 999
        return city.prov_id
    }

    fun getCityProvinceIdOrZero(cityId: Int): Int {
        val city = findCityById(cityId)
        return if (isNull(city)) 0 else city!!.prov_id
    }


    /**最后选择的城市*/
    fun saveSelectedCity(context: Context, city: City) {
        // Stored as JSON under "InitCity", the same key `loadSelectedCity` reads.
        context.putSharedString("InitCity", JsonUtils.toJson3(city))
    }

    fun loadSelectedCity(context: Context): City? {
        val json = context.getSharedString("InitCity")
        // Returns null when nothing has been saved.
        if (isEmptyStr(json))
            return null
        val cityType = object : TypeToken<City>() {}.type
        val cityRawType = if (cityType is ParameterizedType && cityType.isWildcard()) cityType.rawType else removeTypeWildcards(cityType)
        return Gson().fromJson<City>(json!!, cityRawType)
    }

    fun getSelectedCityName(context: Context): String {
        val city = loadSelectedCity(context)
        return if (city == null) {
            ""
        } else if (city.city_id == 0) {
            city.prov_name ?: ""
        } else {
            city.city_name ?: ""
        }
    }

    fun getCity(context: Context): City? = loadSelectedCity(context)

    fun setLocationCity(context: Context, city: City) = saveSelectedCity(context, city)

    fun getCityId(cityName: String): Int = getCityIdByName(cityName)

    fun getCityFromIntent(intent: Intent): City = toCity(intent)

    fun getCityListFromIntent(intent: Intent): ArrayList<City> = toCityList(intent)

    fun getCity(cityName: String): City = findCityByName(cityName)

    fun toCity(intent: Intent): City {
        return intent.getParcelableExtra<City>(CITY_KEY)
    }

    fun toCityList(intent: Intent): ArrayList<City> {
        return intent.getParcelableArrayListExtra<City>(CITY_LIST_KEY)
    }


    /**
     * 过滤保存的城市
     */
    fun filterSavedCityLists(context: Context) {
        filterSavedCityList(context, SELF_SUPPORT_FILTER_KEY)
        filterSavedCityList(context, PLATFORM_CITY_LIST_KEY)
        filterSavedCityList(context, PLATFORM_CITY_BLOCK_LIST_KEY)
    }

    /**
     * Parses the saved list, drops entries whose id is not among the loaded cities, and swaps the
     * survivors for the loaded instances so that names and province fields are current. The key is
     * removed when nothing remains. If data has not been loaded, every entry is dropped.
     */
    private fun filterSavedCityList(context: Context, listKey: String) {
        val json = SharedUtil.getString(context, listKey) ?: ""
        if (json.isEmpty())
            return
        val listType = object : TypeToken<ArrayList<City>>() {}.type
        val listRawType = if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else removeTypeWildcards(listType)
        val list: ArrayList<City> = Gson().fromJson(json, listRawType)
        if (list.isEmpty())
            return
        list.removeBy { isNull(CityHelp.findCityById(it.city_id)) }
        if (list.isEmpty()) {
            SharedUtil.remove(context, listKey)
        } else {
            val outList = ArrayList<City>(list.size)
            list.forEach {
                // Every remaining id was found by the `removeBy` step above.
                outList.add(findCityById(it.city_id)!!)
            }
            SharedUtil.putString(context, listKey, JsonUtils.listToJson(outList) ?: "")
        }
    }
}

/**
 * Both names refer to the same object.
 */
typealias CityHelper = CityHelp
