/*
 * Issues the peer-circle requests through HttpUtil builders and returns results either as raw
 * Observables or through caller callbacks. Callback-based calls map each response string into a
 * BaseModel. Private Action1 classes then turn its status and data into the callback's arguments.
 * Follow changes run only inside LoginUtils.executeAfterLogin tasks, which sign the uuid, from and
 * type values with Crypt.b and post them to the focus endpoint.
 */
package com.ralrevel.kotlin.modules.peer_circle

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.data.MayKnowPeopleItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.util.JsonUtil
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.schedulers.Schedulers
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

object PeerCircleRepo {

    /**
     * Sends the saved city as JSON in area, or an empty string when no city is loaded; from
     * defaults to "2". The caller subscribes and picks the schedulers.
     */
    fun fetchPeopleMayKnow(
        context: Context,
        contact_auth: String,
        from: String = "2"
    ): Observable<String> {
        val city = CityHelp.loadSelectedCity(context)
        val area = if (city != null) JsonUtils.toJson3(city) else null
        return HttpUtil.Builder("/pro/v1/dealer-circle/people-may-know")
            .Params("area", area ?: "")
            .Params("from", from)
            .Params("contact_auth", contact_auth)
            .Obget()
    }

    /**
     * Without READ_CONTACTS permission this returns an empty list and makes no request. Otherwise
     * the work runs on the io scheduler and function runs on the main thread with the parsed list,
     * an empty list for a false status, or null on error.
     */
    fun fetchRecommendFollow(
        context: Context,
        function: (ArrayList<MayKnowPeopleItem>?) -> Unit
    ) {
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            function(ArrayList())
            return
        }
        HttpUtil.Builder("/pro/v1/dealer-circle/recommend-follow")
            .Obget()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(RecommendBaseModelMapper)
            .subscribe(
                RecommendOnNext(function),
                RecommendOnError(function)
            )
    }

    fun fetchHomeRecommend(context: Context): Observable<String> {
        return HttpUtil.Builder("/pro/v1/home/recommend-follow")
            .Obget()
    }

    /**
     * An empty uuids string calls function at once, skipping login and the request. Otherwise
     * SimpleFollowTask posts type "1" from small_circle after login.
     */
    fun markUuidsRead(
        context: Context,
        uuids: String,
        function: () -> Unit
    ) {
        if (uuids.length == 0) {
            function()
            return
        }
        LoginUtils.executeAfterLogin(
            context,
            SimpleFollowTask(
                context = context,
                uuid = uuids,
                from = "small_circle",
                type = "1",
                function = function
            )
        )
    }

    fun fetchMyFollowList(): Observable<String> {
        return HttpUtil.Builder("/pro/v1/dealer-circle/my-follow-list")
            .Obget()
    }

    /**
     * function receives (true, data) for a true status and (false, "") for a false status or an
     * error.
     */
    fun fetchCircleIndex(
        context: Context,
        tag: String,
        owner: String,
        dealerId: String?,
        area: String,
        uuid: String,
        page: Int,
        from: String,
        function: (Boolean, String) -> Unit
    ) {
        val cityPairs = ArrayList<City>()
        // Only strings longer than one character are parsed, and each city is copied down to its
        // city_id and prov_id. Example: area "[]" parses to no cities, so areaString stays empty.
        if (area.length > 1) {
            (JsonUtil.fromJson(area, object : TypeToken<List<City>>() {}) as List<City>?)?.forEach {
                cityPairs.add(City(it.city_id, it.prov_id))
            }
        }
        var areaString = ""
        // The same areaString is both signed and sent, so the two must stay identical.
        if (cityPairs.size > 0) {
            areaString = JsonUtil.toJson(cityPairs)
        }
        // Signed request parameters
        val param =
            "device_id" + CommonUtil.getInfoByType(2, context) + "area" + areaString + "tag" + tag + "page" + page
        // The signature covers device_id, area, tag and page in that order. For example, with an
        // empty area, tag "hot" and page 1, the text ends in "areataghotpage1". Owner, dealer_id,
        // from and uuid are sent but not signed.
        HttpUtil.Builder("/pro/v2/dealer-circle/index")
            .Params("article_index_sign", Crypt.b(context, param))
            .Params("tag", tag)
            .Params("owner", owner)
            .Params("dealer_id", dealerId)
            .Params("area", areaString)
            .Params("page", page.toString())
            .Params("page_size", "20")
            .Params("from", from)
            .Params("uuid", uuid)
            .Obpost()
            .map(IndexBaseModelMapper)
            .subscribe(
                IndexOnNext(function),
                IndexOnError(function)
            )
    }

    /**
     * A null context returns without calling function; a null item uuid is sent as an empty
     * string.
     */
    fun toggleFollow(
        context: Context?,
        item: MayKnowPeopleItem,
        type: String,
        tv_follow: TextView,
        position: Int,
        adapter: RPAdapter<MayKnowPeopleItem>?,
        function: () -> Unit = {}
    ) {
        if (context == null) return
        LoginUtils.executeAfterLogin(
            context, FollowToggleTask(
                context = context,
                uuid = item.uuid ?: "",
                from = "small_circle",
                type = type,
                tvFollow = tv_follow,
                item = item,
                adapter = adapter,
                position = position,
                function = function
            )
        )
    }

}

/**
 * Wraps the raw response so RecommendOnNext can read status and data.
 */
private object RecommendBaseModelMapper : Func1<String, BaseModel> {
    override fun call(response: String): BaseModel {
        return BaseModel(response)
    }
}

/**
 * Any throwable from the chain is reduced to a null list.
 */
private class RecommendOnError(
    private val function: (ArrayList<MayKnowPeopleItem>?) -> Unit
) : Action1<Throwable> {
    override fun call(throwable: Throwable) {
        function(null)
    }
}

private class RecommendOnNext(
    private val function: (ArrayList<MayKnowPeopleItem>?) -> Unit
) : Action1<BaseModel> {
    override fun call(model: BaseModel) {
        if (!model.status) {
            function(ArrayList())
            return
        }
        // A missing list key falls back to "[]", which yields an empty list.
        val listString = JsonUtils.getString2(model.data, "list") ?: "[]"
        val type: Type = object : TypeToken<List<MayKnowPeopleItem>>() {}.type
        // Wildcard types are reduced before the type is handed to Gson
        val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
            type.rawType
        } else {
            TypeUtils.removeTypeWildcards(type)
        }
        // The parsed List is cast to ArrayList to match the callback type.
        function.invoke(Gson().fromJson<List<MayKnowPeopleItem>>(listString, rawType) as ArrayList<MayKnowPeopleItem>)
    }
}

private object IndexBaseModelMapper : Func1<String, BaseModel> {
    override fun call(response: String): BaseModel {
        return BaseModel(response)
    }
}

private class IndexOnError(
    private val function: (Boolean, String) -> Unit
) : Action1<Throwable> {
    /**
     * Errors give the same (false, "") as a false status, so callers cannot tell them apart.
     */
    override fun call(throwable: Throwable) {
        function(false, "")
    }
}

private class IndexOnNext(
    private val function: (Boolean, String) -> Unit
) : Action1<BaseModel> {
    override fun call(model: BaseModel) {
        if (!model.status) {
            function(false, "")
            return
        }
        // model.data is passed on unparsed for the caller to decode.
        function(true, model.data)
    }
}

/**
 * After login, posts the signed follow change, then restyles tvFollow, sets item.is_follow and
 * refreshes the adapter row on the main thread.
 */
private class FollowToggleTask(
    private val context: Context,
    private val uuid: String,
    private val from: String,
    private val type: String,
    private val tvFollow: TextView,
    private val item: MayKnowPeopleItem,
    private val adapter: RPAdapter<MayKnowPeopleItem>?,
    private val position: Int,
    private val function: () -> Unit
) : LoginUtils.Callback {
    override fun callBack() {
        // Names and values are joined in order. For example, uuid "abc", from "small_circle" and
        // type "1" sign "uuidabcfromsmall_circletype1".
        val sign = Crypt.b(context, "uuid$uuid" + "from" + from + "type" + type)
        HttpUtil.Builder("/pro/v1/home/focus")
            .Params("uuid", uuid)
            .Params("from", from)
            .Params("type", type)
            .Params("sign", sign)
            .Obpost()
            .applySchedulers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(FocusBaseModelMapper)
            .subscribe(Action1 { model ->
                if (!model.status) {
                    // A false status shows the server message and stops, leaving tvFollow, item
                    // and function untouched.
                    ToastUtil2.showToast(context, model.msg)
                    return@Action1
                }
                var successMsg = ""
                // Type "0" applies the blue follow style and "1" the grey followed style. Any
                // other type leaves successMsg empty, so there is no toast and no restyle.
                when (type) {
                    "0" -> {
                        successMsg = "已取消关注"
                        tvFollow.setText("+ 关注")
                        tvFollow.textColor = Color.parseColor("#ffffff")
                        tvFollow.backgroundResource = R.drawable.round_60_bg_blue
                    }

                    "1" -> {
                        successMsg = "已关注"
                        tvFollow.setText("已关注")
                        tvFollow.textColor = Color.parseColor("#b2b2b2")
                        tvFollow.backgroundResource = R.drawable.bg_ccc_20
                    }
                }
                if (successMsg.length > 0) ToastUtil2.showToast(context, successMsg)
                // is_follow is true only for type "1", so every other type marks the item
                // unfollowed before the row is redrawn.
                item.is_follow = type == "1"
                adapter?.notifyItemChanged(position)
                // function runs only after a true status; the error handler shows HttpUtil's error
                // and skips it.
                function.invoke()
            }, Action1 { throwable ->
                HttpUtil.showError(context)
                throwable.printStackTrace()
            })
    }

    private object FocusBaseModelMapper : Func1<String, BaseModel> {
        override fun call(response: String): BaseModel {
            return BaseModel(response)
        }
    }
}

/**
 * Login-gated follow post with no UI changes; the server message is toasted for every response.
 */
private class SimpleFollowTask(
    private val context: Context,
    private val uuid: String,
    private val from: String,
    private val type: String,
    private val function: () -> Unit
) : LoginUtils.Callback {
    override fun callBack() {
        val sign = Crypt.b(context, "uuid$uuid" + "from" + from + "type" + type)
        HttpUtil.Builder("/pro/v1/home/focus")
            .Params("uuid", uuid)
            .Params("from", from)
            .Params("type", type)
            .Params("sign", sign)
            .Obpost()
            .applySchedulers()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map(FocusBaseModelMapper)
            .subscribe(Action1 { model ->
                ToastUtil2.showToast(context, model.msg)
                // function runs on a true status and on a request error, but not on a false
                // status.
                if (!model.status) return@Action1
                function.invoke()
            }, Action1 { throwable ->
                function.invoke()
                HttpUtil.showError(context)
                throwable.printStackTrace()
            })
    }

    private object FocusBaseModelMapper : Func1<String, BaseModel> {
        override fun call(response: String): BaseModel {
            return BaseModel(response)
        }
    }
}
