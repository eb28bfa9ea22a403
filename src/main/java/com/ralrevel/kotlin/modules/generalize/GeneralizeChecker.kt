/*
 * Asks the server whether the user may use bidding promotion and routes the reply. checkUserAccess
 * posts the request with the view's loading and scheduler handling and wraps the reply in
 * BaseModel. checkAccess subscribes, hands the coin total to next on success, then acts on a
 * server code with a message, a permission check or a dialog leading to PostCarActivity.
 */
package com.ralrevel.kotlin.modules.generalize

import android.app.Activity
import android.content.Context
import android.view.Gravity
import androidx.fragment.app.Fragment
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.price.R
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.startActivity
import rx.Observable

object GeneralizeChecker {
    fun checkUserAccess(view: BaseView): Observable<BaseModel> {
        return HttpUtil.Builder("/demo/bidding/check_user_access")
                .Obpost()
                .applySchedulersLifeLoading(view)
                .map { BaseModel(it) }
    }

    fun checkAccess(view: BaseView, next: (String) -> Unit) {
        val ob = checkUserAccess(view)
        ob.subscribe({
            if (it.status) {
                val data = it.data
                var money = JsonUtils.getString2(data, "total_coins")
                // A coin total that isEmptyStr reports as empty is passed on as "0".
                if (isEmptyStr(money)) money = "0"
                next.invoke(money!!)
            }
            // The code is read whether or not status was true, so one reply can both call next and
            // trigger a branch below.
            val code = JsonUtils.getString2(it.data, "code")
            // Only a Fragment whose context is present, or an Activity, yields a context;
            // otherwise every code branch is skipped.
            val context = when (view) {
                is Fragment -> view.context
                is Activity -> view as Context
                else -> null
            } ?: return@subscribe
            when (code) {
                "0" -> {
                    view.showMessage("正在开发中，敬请期待")
                }
                "10" -> {
                    AuthHelper.checkPermission(context, view, 7)
                }
                "20" -> {
                    // Prefers the server's message and falls back to the built-in text.
                    showDialog(context, it.msg ?: "您当前在售车源数量不足3台")
                }
            }
        }, {
            // Any error in the request chain ends here, showing a generic network message and
            // never calling next.
            it.printStackTrace()
            view.showMessage("网络开小差，请检查网络！")
        })
    }

    private fun showDialog(context: Context, s: String) {
        DialogBuilder2(context).hideTitleBar()
                .setMessage(s)
                .setMessageGravity(Gravity.CENTER)
                .setSureColor(R.color.blue_2a8cff)
                .setSureText("去发车")
                .setSureListener {
                    context.startActivity<PostCarActivity>()
                }
                .create().show()
    }
}
