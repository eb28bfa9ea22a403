package com.ralrevel.kotlin.modules.im

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import android.widget.TextView
import com.common.crypt.Crypt
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.mvp.BaseView
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.price.R
import com.ralrevel.price.event.FollowContactEvent
import org.greenrobot.eventbus.EventBus
import rx.Observable

/**
 * Contact calls shared by the follow, fans, contact and peer-circle screens: follow or unfollow a
 * user, and look up a user's mobile number.
 */
object ContactRepository {

    /**
     * type "1" follows, "0" unfollows; from names the screen the request comes from.
     */
    fun loadFocusState(view: BaseView, uuid: String, from: String, type: String): Observable<String> =
        HttpUtil.Builder("/pro/v1/home/focus")
            .Params("uuid", uuid)
            .Params("from", from)
            .Params("type", type)
            .Params("sign", Crypt.b(view.getActivity2(), "uuid${uuid}from${from}type$type"))
            .Obpost()
            .applySchedulers()

    /**
     * Sends the follow ("1") or unfollow ("0") and, on success, turns the button to the new state
     * and tells the other screens.
     */
    fun toggleFollow(context: Context, view: BaseView, from: String, uuid: String, type: String, button: TextView) {
        loadFocusState(view, uuid, from, type)
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    ToastUtil2.show(context, it.msg)
                    return@subscribe
                }
                val followed = type == "1"
                ToastUtil2.show(context, if (followed) "已关注" else "已取消关注")
                button.text = if (followed) "已关注" else "+ 关注"
                button.setTextColor(Color.parseColor(if (followed) "#b2b2b2" else "#ffffff"))
                button.setBackgroundResource(if (followed) R.drawable.bg_ccc_20 else R.drawable.round_60_bg_blue)
                EventBus.getDefault().post(FollowContactEvent(followed, uuid))
            }, {
                it.printStackTrace()
                HttpUtil.showError(context)
            })
    }

    /**
     * The user's card data; its user_mobile is the number to call.
     */
    fun loadContactInfo(view: BaseView, uuid: String): Observable<BaseModel> =
        HttpUtil.Builder("/pro/v1/follow/contact-info")
            .Params("uuid", uuid)
            .Params("sign", Crypt.b(view.getActivity2(), "uuid$uuid"))
            .Obget()
            .applySchedulersLifeLoading(view)
            .map { BaseModel(it) }

    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
