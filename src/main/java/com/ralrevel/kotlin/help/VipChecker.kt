/*
 * Gates features behind two server permission checks: a membership check and an optional-package
 * check. Each one sends a GET request through HttpUtil and wraps it with the caller's BaseView. On
 * success it either runs the caller's lambda or shows a dialog whose confirm button routes to the
 * package purchase page. Request errors are only printed.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.view.Gravity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.VipInfo
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import rx.functions.Action1
import rx.functions.Func1

object VipChecker {

    /**
     * context must implement BaseView, because the cast throws ClassCastException otherwise. isVip
     * runs only after the response parses into a VipInfo whose enable is 1.
     */
    fun checkMembership(context: Context, isVip: () -> Unit) {
        HttpUtil.Builder("api/inception/membership_authorized")
            .Obget()
            .applySchedulersLifeLoadingSuccess(context as BaseView)
            .map(VipInfoMapper)
            .subscribe(VipInfoHandler(context, isVip), VipInfoErrorAction)
    }

    /**
     * optional_type is sent as a string parameter. purchaseMode changes only the prompt and its
     * route, not the permission test.
     */
    fun checkOptionalPackage(context: Context, optionalType: Int, purchaseMode: Boolean = false, onValid: () -> Unit) {
        HttpUtil.Builder("pro/v1/optional-package/check-customer-authority")
            .Params("optional_type", optionalType.toString())
            .Obget()
            .applySchedulersLifeLoadingSuccess(context as BaseView)
            .subscribe(OptionalPackageCallback(context, purchaseMode, onValid), VipAuthErrorAction)
    }

    /**
     * 检查增值包权限，有权限时执行回调，否则弹出开通/购买提示
     */
    private class OptionalPackageCallback(
        private val context: Context,
        private val purchaseMode: Boolean, private val onValid: () -> Unit
    ) :
        Action1<String> {
        override fun call(s: String) {
            handleOptionalAuth(s)
        }

        private fun handleOptionalAuth(s: String) {
            // Any is_use value other than the exact string "1" counts as no permission and shows
            // the prompt.
            if (JsonUtils.getString2(s, "is_use")!! != "1") {
                DialogBuilder2(context)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText(VipChecker.ifElse(purchaseMode, "去开通", "去购买"))
                    .setCancelText("取消")
                    .setMessage(VipChecker.ifElse(purchaseMode, "此功能需要开通会员", "此功能需要购买自选套餐"))
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener {
                        // The same purchaseMode choice picks the button text, the message and the
                        // route type together. The first option pairs 去开通 with type 3, matching
                        // the membership dialog, and the second pairs 去购买 with type 2.
                        Router.build("che300://open/webv/${DataLoader.BASE_SERVER}/h5pages/H5pages/newPackage?hiddenTitleBar=true&type=${VipChecker.ifElse(purchaseMode, "3", "2")}").go(context)
                    }.create().show()
            } else {
                onValid()
            }
        }
    }

    /**
     * 根据VIP信息执行回调或弹出开通提示
     */
    private class VipInfoHandler(private val context: Context, private val onVip: () -> Unit) : Action1<VipInfo> {
        override fun call(vipInfo: VipInfo?) {
            handleVipInfo(vipInfo)
        }

        private fun handleVipInfo(vipInfo: VipInfo?) {
            // A missing body or an enable of 0, 2 or any other value besides 1 shows the prompt,
            // which always routes to type 3.
            if (vipInfo == null || vipInfo.enable != 1) {
                DialogBuilder2(context)
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureText("去开通")
                    .setCancelText("取消")
                    .setMessage("此功能需要开通会员")
                    .setMessageGravity(Gravity.CENTER)
                    .hideTitleBar()
                    .setSureListener {
                        Router.build("che300://open/webv/${DataLoader.BASE_SERVER}/h5pages/H5pages/newPackage?type=3&hiddenTitleBar=true").go(context)
                    }.create()
                    .show()
            } else {
                onVip()
            }
        }
    }

    /**
     * VIP信息映射器
     */
    private object VipInfoMapper : Func1<String, VipInfo> {
        override fun call(t: String): VipInfo {
            return parseVipInfo(t)
        }

        private fun parseVipInfo(json: String): VipInfo {
            val type = object : TypeToken<VipInfo>() {}.type
            // VipInfo is a non-generic class, so its token type is a plain Class rather than a
            // ParameterizedType, and removeTypeWildcards handles it.
            val rawType: Type =
                if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
            return Gson().fromJson<VipInfo>(
                json,
                rawType
            )
        }
    }

    /**
     * VIP信息错误回调
     */
    private object VipInfoErrorAction : Action1<Throwable> {
        /**
         * Only the stack trace is printed, so isVip never runs and no prompt appears after a
         * failed request.
         */
        override fun call(t: Throwable) {
            printError(t)
        }

        private fun printError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * 增值包权限错误回调
     */
    private object VipAuthErrorAction : Action1<Throwable> {
        /**
         * As with the membership check, a failure here skips onValid and shows nothing to the
         * user.
         */
        override fun call(t: Throwable) {
            printError(t)
        }

        private fun printError(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }
}
