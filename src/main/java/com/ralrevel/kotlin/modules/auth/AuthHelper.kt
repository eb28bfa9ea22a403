/*
 * Fetches the account's certification info and permission checks from the server as RxJava streams
 * and turns the results into screens, dialogs or callbacks. The cert-info endpoint is read the
 * same way in three places: wrap the raw reply in BaseModel, drop it unless trueStatus accepts it,
 * take its data string and parse it into Auth with Gson. getCertRoute then maps Auth to an Intent,
 * loadCertInfo opens ShopAuthActivity, and fetchAuth hands the Auth to its caller. checkPermission
 * reads the permission reply's code and may call showAuthError, whose confirm button goes on to
 * AuthRepository.loadCertAndRoute.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.type.resolveType
import com.ralrevel.kotlin.util.type.shouldUseRawType
import com.ralrevel.price.R
import com.ralrevel.price.data.Auth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import rx.Observable
import java.lang.reflect.ParameterizedType

object AuthHelper {

    /**
     * 打开认证界面
     * @param mContext
     * @param view
     */
    fun openCertRoute(mContext: Context, view: BaseView) {
        // Subscribing here starts the request; the loading indicator is shown on subscribe and
        // hidden again on both the success and the error path.
        getCertRoute(mContext)
            .doOnSubscribe {
                view.showLoading()
            }.doAfterTerminate {
                view.hideLoading()
            }
            .doOnError {
                view.hideLoading()
            }.subscribe({
                mContext.startActivity(it)
            }, {
                it.printStackTrace()
                // When trueStatus rejects the reply the filter drops it, so neither handler runs
                // and no activity is started.
                HttpUtil.showError(view.hostActivity)
            })
    }

    /**
     * Nothing is requested until the returned Observable is subscribed; each subscription sends a
     * new request.
     */
    fun getCertRoute(context: Context): Observable<Intent> {
        return HttpUtil.Builder("pro/v1/home/cert-info").Obget()
            .map { baseModel -> BaseModel(baseModel) }
            .filter { it.trueStatus(context) }
            .map { BaseModel -> BaseModel.data }
            .map { data ->
                val type = object : TypeToken<Auth>() {}.type
                // Auth is written without type arguments, so the token's type is a plain Class,
                // this condition is false and resolveType(type) supplies the type.
                val rawType = if (type is ParameterizedType && shouldUseRawType(type)) type.rawType else resolveType(type)
                val auth: Auth = Gson().fromJson(data, rawType)
                val intent2: Intent
                // Routing example: a user certStatus of "0" or "-1" opens UserAuthActivity; a user
                // status of "1" with isOwner "1" and shop status "-1" opens ShopAuthActivity; any
                // other owner or non-owner case opens AuthStateActivity, each carrying the Auth
                // under "info".
                intent2 = when (auth.user.certStatus) {
                    "0", "-1" -> context.intentFor<UserAuthActivity>("info" to auth)
                    else -> if (auth.isOwner == "1") {
                        when (auth.shop.certStatus) {
                            "0", "-1" -> context.intentFor<ShopAuthActivity>("info" to auth)
                            else -> context.intentFor<AuthStateActivity>("info" to auth)
                        }
                    } else {
                        //否则打开认证中的Activity
                        context.intentFor<AuthStateActivity>("info" to auth)
                    }
                }
                intent2
            }
            .applySchedulers()
    }

    /**
     * 获取认证信息并跳转
     * @param context
     * @param view
     */
    fun loadCertInfo(context: Context, view: BaseView) {
        // Always opens ShopAuthActivity with the parsed Auth, whatever the certification statuses
        // are.
        HttpUtil.Builder("pro/v1/home/cert-info").Obget()
            .map { baseModel -> BaseModel(baseModel) }
            .filter { it.trueStatus(context) }
            .map { BaseModel -> BaseModel.data }
            .map { data ->
                val type = object : TypeToken<Auth>() {}.type
                val rawType = if (type is ParameterizedType && shouldUseRawType(type)) type.rawType else resolveType(type)
                Gson().fromJson<Auth>(data, rawType)
            }
            .applySchedulersLifeLoading(view)
            .subscribe({
                context.startActivity<ShopAuthActivity>("info" to it)
            }, {
                it.printStackTrace()
                HttpUtil.showError(view.hostActivity)
            })
    }

    /**获取认证信息*/
    fun fetchAuth(context: Context, view: BaseView): Observable<Auth> {
        // The lifecycle and loading transformer is applied before the map steps here, unlike
        // loadCertInfo, so the BaseModel wrapping, the filter and the parsing run after it.
        return HttpUtil.Builder("pro/v1/home/cert-info").Obget()
            .applySchedulersLifeLoading(view)
            .map { baseModel -> BaseModel(baseModel) }
            .filter { it.trueStatus(context) }
            .map { BaseModel -> BaseModel.data }
            .map { data ->
                val type = object : TypeToken<Auth>() {}.type
                val rawType = if (type is ParameterizedType && shouldUseRawType(type)) type.rawType else resolveType(type)
                Gson().fromJson<Auth>(data, rawType)
            }
    }

    /**
     * 权限判断：code 为 0 时回调 isPass，为 20 时弹出认证提示，其余显示返回的提示信息
     */
    fun checkPermission(context: Context, view: BaseView, type: Int, isPass: () -> Unit = {}) {
        AuthHelper.checkPermissionV1(context, view, type).subscribe({
            // The code is read from the reply's data string, not from the BaseModel itself.
            val code = JsonUtils.getInt2(it.data, "code")
            when (code) {
                0 -> isPass()
                // Code 20 passes the same data string to showAuthError, which shows its "text"
                // field in a dialog.
                20 -> AuthHelper.showAuthError(context, it.data, view, type)
                else -> view.showMessage(JsonUtils.getString2(it.data, "text"))
            }
        }, {
            it.printStackTrace()
            view.showMessage("网络开小差了，请检查网络！")
        })
    }

    fun checkPermissionV2(
        context: Context,
        view: BaseView,
        type: Int
    ): Observable<BaseModel> {
        // Same pipeline as checkPermissionV1, but it calls the v2 endpoint path.
        return HttpUtil.Builder("pro/v2/home/check-permission")
            .Params("type", type.toString())
            .Obget()
            .applySchedulersWithLife(view)
            .map { BaseModel(it) }
            .filter { it.trueStatus(context) }
    }


    fun checkPermissionV1(
        context: Context,
        view: BaseView,
        type: Int
    ): Observable<BaseModel> {
        return HttpUtil.Builder("pro/v1/home/check_permission")
            .Params("type", type.toString())
            .Obget()
            .applySchedulersWithLife(view)
            .map { BaseModel(it) }
            .filter { it.trueStatus(context) }
    }


    fun checkPermissionResult(
        view: BaseView,
        type: Int
    ): Observable<BaseModel> {
        // Unlike checkPermissionV1, there is no trueStatus filter, so every reply reaches the
        // subscriber and the caller must judge its status.
        return HttpUtil.Builder("pro/v1/home/check_permission")
            .Params("type", type.toString())
            .Obget()
            .applySchedulersWithLife(view)
            .map { BaseModel(it) }
    }

    fun showAuthError(mContext: Context, data: String, view: BaseView, type: Int = 0) {
        DialogBuilder2(mContext)
            .setMessage(JsonUtils.getString2(data, "text"))
            .hideTitleBar()
            .setMessageGravity(Gravity.CENTER)
            .setSureListener(View.OnClickListener {
                // Confirming records an event labelled by getTypeName(type) and then loads
                // certification info and routes to the matching screen.
                EventTracker(mContext)
                    .put("", getTypeName(type))
                    .send("")
                AuthRepository.loadCertAndRoute(mContext, view)
            })
            .setCancelListener(View.OnClickListener {
                // Dismissing records an event only when type is 10; every other type closes the
                // dialog with no tracking.
                if (10 == type) {
                    EventTracker(mContext)
                        .put("", "")
                        .send("")
                }
            })
            .setSureText("")
            .setCancelText("")
            .setSureColor(R.color.blue_2a8cff)
            .create().show()
    }

    fun getTypeName(type: Int): String? {
        // Type 2 yields its Chinese label, types 1 and 3 through 10 yield the literal strings
        // shown, and anything outside 1 to 10 yields null.
        return when (type) {
            2 -> "同步全网车源入口"
            3 -> ""
            4 -> ""
            5 -> ""
            6 -> ""
            7 -> ""
            8 -> ""
            9 -> ""
            10 -> ""
            1 -> ""
            else -> null
        }
    }
}
