/*
 * Gates car posting behind login, posting permission and VIN checks. checkLoginAndPrivilege runs
 * checkPrivilege only after LoginUtils.checkLogin calls back. checkPrivilege asks the server about
 * permission type 1 and calls isPass only when the returned code is 0; otherwise it shows an auth
 * error or a toast. checkVinAndCert builds the VIN parameters and hands the confirmation flow to
 * ConfirmRequester.
 */
package com.ralrevel.price.help

import android.app.Activity
import android.content.Context
import com.ralrevel.kotlin.component.universal_dialog.ConfirmRequester
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.getInt2
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.mvp.BaseView
import rx.functions.Action1

/**
 * 发车工具
 */
object PostCarUtil {

    fun checkLoginAndPrivilege(
        activity: Activity,
        view: BaseView,
        isPass: () -> Unit = {}
    ) {
        LoginUtils.checkLogin(activity, object : LoginUtils.Callback {
            override fun callBack() {
                checkPrivilege(activity, view, isPass)
            }

        })
    }

    fun checkPrivilege(
        _context: Context,
        view: BaseView,
        isPass: () -> Unit
    ) {
        // This is a GET with type "1"; applySchedulersLifeLoading is applied with the given view.
        HttpUtil.Builder("pro/v1/home/check_permission")
            .Params("type", 1.toString())
            .Obget()
            .applySchedulersLifeLoading(view)
            .map { BaseModel(it) }
            .filter {
                // Responses for which trueStatus is false are dropped, so neither callback below
                // runs for them.
                it.trueStatus(_context)
            }
            .subscribe(
                Action1<BaseModel> {
                    val json = it.data
                    val code = json.getInt2("code")
                    // Code 0 calls isPass. Code 20 passes the whole data object to
                    // AuthHelper.showAuthError with type 1. Any other code toasts the server's
                    // "text" field.
                    when (code) {
                        0 -> isPass()
                        20 -> {
                            val data = it.data
                            AuthHelper.showAuthError(_context, data, view, 1)
                        }
                        else -> {
                            ToastUtil2.show(_context, it.data.getString2("text"))
                        }
                    }
                },
                Action1<Throwable> {
                    // Request failures print the stack trace and show a fixed toast; isPass is not
                    // called.
                    it.printStackTrace()
                    ToastUtil2.show(_context, "网络开小差了，请检查网络！")
                }
            )
    }

    fun checkVinAndCert(
        view: BaseView?,
        vin: String?,
        from: String,
        price_type: String,
        f: () -> Unit = {},
        localHandle: (code: Int) -> Unit = {}
    ) {
        // Without a view, nothing is sent and neither f nor localHandle runs.
        if (view == null) {
            return
        }
        val param = HashMap<String, String>()
        // A null vin is sent as an empty string.
        param["vin"] = vin.orEmpty()
        param["from"] = from
        // An empty price_type is left out rather than sent empty.
        if (price_type.isNotEmpty()) {
            param["price_type"] = price_type
        }
        ConfirmRequester.confirm(
            "1",
            param,
            view,
            f,
            localHandle = localHandle
        )


    }

}
