/*
 * Drives the peer circle screen by keeping one tag/owner/area filter row in a local table,
 * fetching paged circle lists and tag lists from the server, and requesting contact details or
 * deletion for single articles. Results go back through PeerCircleView calls, and each network
 * stream is composed with the view so it follows the view's schedulers and lifecycle. The page
 * counter is shared state: loadCircleList resets it on refresh and advances it only after a
 * successful non-empty response. Tag lists are cached in shared preferences next to a version
 * number that is compared with the online info.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.content.ContentValues
import android.content.Context
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.data.City
import com.ralrevel.price.data.DBHelper
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.PeerCircle
import com.ralrevel.price.data.PeerItemInfo
import com.ralrevel.price.data.PeerTag
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.SharedUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import rx.Observable
import org.jetbrains.anko.doAsync
import java.lang.reflect.ParameterizedType

class PeerCirclePresenter(val context: Context, val mView: PeerCircleView) {

    /**
     * Taken once in init from the DataLoader instance built on the application context.
     */
    private var dbHelper: DBHelper
    /**
     * Next page to request, starting at 1.
     */
    var page: Int = 1
    val pageSize = 20
    private val KEY_CIRCLE_VERSION = "key_circle_version"
    private val KEY_CIRCLE_DATA = "key_circle_data"

    init {
        dbHelper = DataLoader.getInstance(context.applicationContext).dbHelper
    }

    /**
     * Inserts on a background thread, and always sets label to "100", which is the key updateTag
     * uses to find the row.
     */
    fun saveTag(tag: String, owner: String, area: String) {
        doAsync {
            val values = ContentValues()
            values.put("tag", tag)
            values.put("owner", owner)
            values.put("area", area)
            values.put("label", "100")
            dbHelper.insert("peer_circle_tag", null, values)
        }
    }

    fun updateTag(valueName: String, value: String) {
        // Rows are counted first so that an empty table gets a default row before the update,
        // which only touches rows whose label is "100".
        val cursor = dbHelper.query("peer_circle_tag", null, null, null, null, null, null)
        val count = cursor.count
        cursor.close()
        if (count == 0) {
            saveTag("", "", "")
        }
        val values = ContentValues()
        values.put(valueName, value)
        dbHelper.update("peer_circle_tag", values, "label=?", arrayOf("100"))
    }

    /**
     * The query runs on whichever thread subscribes; one map is emitted, then the stream
     * completes.
     */
    fun observeTags(): Observable<Map<String, String>> {
        return Observable.create(Observable.OnSubscribe<Map<String, String>> { subscriber ->
            subscriber.onNext(queryTagMap())
            subscriber.onCompleted()
        })
    }

    private fun queryTagMap(): Map<String, String> {
        val cursor = dbHelper.query("peer_circle_tag", null, null, null, null, null, null)
        // These are the values returned when the table is empty: tag "", owner "0", area "".
        var tag = ""
        var owner = "0"
        var area = ""
        if (cursor.count == 0) {
            // The insert runs asynchronously and the cursor is already open, so this call still
            // returns the defaults; the new row is only seen by later calls.
            saveTag("", "", "")
        }
        // If several rows exist, the values of the last row win.
        while (cursor.moveToNext()) {
            tag = cursor.getString(cursor.getColumnIndex("tag"))
            owner = cursor.getString(cursor.getColumnIndex("owner"))
            area = cursor.getString(cursor.getColumnIndex("area"))
        }
        cursor.close()
        return mapOf("tag" to tag, "owner" to owner, "area" to area)
    }

    fun loadCircleList(tag: String, owner: String, dealerId: String?, area: String, isRefresh: Boolean, uuid: String, callback: (Boolean, PeerCircle?) -> Unit) {
        val paramCityList = ArrayList<City>()
        // area is a JSON array of City, and only city_id and prov_id are copied. For example, "[]"
        // has length 2 and parses to an empty list, so areaParams stays empty.
        if (area.length > 1) {
            val city = (JsonUtil.fromJson(area, object : TypeToken<List<City>>() {}) as List<City>?)
            city?.forEach {
                paramCityList.add(City(it.city_id, it.prov_id))
            }
        }
        var areaParams = ""
        if (paramCityList.size > 0) {
            areaParams = JsonUtil.toJson(paramCityList)
        }
        // the sign covers device_id, area, tag and page
        if (isRefresh) {
            // The reset has to happen before text is built, because page is part of the signed
            // text.
            page = 1
        }
        // For example, tag "a", page 1 and no area give "device_id<id>areatagapage1".
        val text = "device_id" + CommonUtil.getInfoByType(2, context) + "area" + areaParams + "tag" + tag + "page" + page
        HttpUtil.Builder("/pro/v2/dealer-circle/index")
                .Params("article_index_sign", Crypt.b(context, text))
                .Params("tag", tag)
                .Params("owner", owner)
                .Params("dealer_id", dealerId)
                .Params("area", areaParams)
                .Params("page", page.toString())
                .Params("page_size", pageSize.toString())
                .Params("uuid", uuid)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife<String>(mView))
                .map({ response: String -> BaseModel(response) })
                .subscribe({ model ->
                    if (model.status && !CommonUtil.isNullOrEmpty(model.data)) {
                        // The page advances only on success with data, so a failed request leaves
                        // the same page to be requested again.
                        page += 1
                        val info = JsonUtil.fromJson(model.data, PeerCircle::class.java) as PeerCircle
                        if (info.list != null) {
                            val items = info.list
                            // isRefresh and the login flag are passed through to the view together
                            // with the items.
                            mView.showCircleItems(items, isRefresh, info.isNeed_login)
                        }
                        callback(true, info)
                    } else {
                        // A failed status or empty data shows the server message, hides loading
                        // and reports false to the caller.
                        mView.showMessage(model.msg)
                        mView.hideLoading2()
                        callback(false, null)
                    }
                }, { e ->
                    mView.showMessage("似乎已断开与互联网连接")
                    mView.hideLoading2()
                    callback(false, null)
                    e.printStackTrace()
                })
    }

    fun loadTags() {
        // A missing stored version counts as "0".
        val cacheVersion = (SharedUtil.getString(mView.activity2, KEY_CIRCLE_VERSION) ?: "0").toLong()
        val version = OnlineInfoHelp.getOnLineInfo().cacheVersion.circleTag
        val dataString = SharedUtil.getString(mView.activity2, KEY_CIRCLE_DATA) ?: "[]"
        // resolve the list type handed to Gson
        val type = object : TypeToken<ArrayList<PeerTag>>() {}.type
        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
        val tags = Gson().fromJson<ArrayList<PeerTag>>(dataString, rawType)
        // The cache is used only when the online version is not newer and the cached list has
        // items. For example, cached 3 and online 3 shows the cache, while cached 3 and online 4
        // fetches again.
        if (version <= cacheVersion && tags.isNotEmpty()) {
            mView.showTags(tags)
            return
        }
        HttpUtil.Builder("/pro/v1/dealer-circle/tag")
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulersAndLife<String>(mView))
                .map({ response: String -> BaseModel(response) })
                .subscribe({ model ->
                    if (model.status) {
                        val items = JsonUtil.fromJson(model.data, object : TypeToken<List<PeerTag>>() {}) as List<PeerTag>
                        mView.showTags(items)
                        // The raw data string is stored together with the current online version,
                        // so the next call can use the cache.
                        SharedUtil.putString(mView.activity2, KEY_CIRCLE_DATA, model.data)
                        SharedUtil.putString(mView.activity2, KEY_CIRCLE_VERSION, OnlineInfoHelp.getOnLineInfo().cacheVersion.circleTag.toString())
                    } else {
                        mView.showMessage(model.msg)
                        // On failure the view is asked to refresh its list instead of being shown
                        // tags.
                        mView.refreshList()
                    }
                }, { e ->
                    mView.showMessage("似乎已断开与互联网连接")
                    mView.refreshList()
                    e.printStackTrace()
                })
    }

    /**
     * type 0, 1 and 2 select the requested item; any other value sends no item key.
     */
    fun loadContact(id: String, type: Int) {
        val params = hashMapOf<String, String>()
        params.put("", id)
        when (type) {
            0 ->
                // 商家
                params.put("item", "shop")
            1 ->
                // 微信
                params.put("item", "wechat")
            2 ->
                // 电话
                params.put("item", "")
        }
        // The signature is computed from the article id.
        params.put("article_sign", this.buildArticleSign(id))
        HttpUtil.Builder("/pro/v1/dealer-circle/item")
                .Params(params)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife<String>(mView))
                .map({ response: String -> BaseModel(response) })
                .subscribe({ model ->
                    if (model.status) {
                        val info = JsonUtil.fromJson(model.data, PeerItemInfo::class.java) as PeerItemInfo
                        // Each type shows its matching field from the response through a different
                        // view method.
                        when (type) {
                            0 ->
                                // 商家
                                mView.showEmptyMessage(info.getShop())
                            1 ->
                                // 微信
                                mView.showToast(info.getWechat())
                            2 ->
                                // 电话
                                mView.showErrorMessage(info.getTel())
                        }
                    } else {
                        mView.showMessage(model.msg)
                    }
                }, { e ->
                    mView.showMessage("似乎已断开与互联网连接")
                    mView.hideLoading2()
                    e.printStackTrace()
                })
    }

    /**
     * The signed text is "device_id", the device id and the article id joined; it goes through the
     * same Crypt.b call as the list signature.
     */
    private fun buildArticleSign(articleId: String): String {
        // The returned username is not used.
        SharedUtil.getString(context, "username")
        val deviceId = CommonUtil.getInfoByType(2, context)
        val text = "device_id" + deviceId + "" + articleId
        return Crypt.b(context, text)
    }

    /**
     * Both outcomes show the server message, but position goes to showUnreadCount only on success.
     */
    fun deleteArticle(id: String, position: Int) {
        HttpUtil.Builder("/pro/v1/dealer-circle/delete")
                .Params("", id)
                .Obpost()
                .compose(NetSchedulersTransformer.applySchedulersAndLife<String>(mView))
                .map({ response: String -> BaseModel(response) })
                .subscribe({ model ->
                    if (model.status) {
                        mView.showMessage(model.msg)
                        mView.showUnreadCount(position)
                    } else {
                        mView.showMessage(model.msg)
                    }
                }, { e ->
                    mView.showMessage("似乎已断开与互联网连接")
                    mView.hideLoading2()
                    e.printStackTrace()
                })
    }
}
