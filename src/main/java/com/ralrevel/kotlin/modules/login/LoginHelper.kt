/*
 * Keeps the stored user session and the services that depend on it in step. `login` reads session
 * fields from a server JSON string, saves them to shared preferences, then starts push, analytics
 * and IM. `logout` removes those keys and stops IM and push. Both broadcast EventBus events,
 * mostly sticky ones, so screens created later still receive the refresh. `logoutIfPermitted`
 * chains `logout` with a new login prompt and opens the main screen whatever the user chooses.
 */
package com.ralrevel.kotlin.modules.login

import android.app.Activity
import android.content.Context
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.modules.application.PushShareController
import com.ralrevel.kotlin.modules.application.ThirdPartySdkInitializer
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager2
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.data.Constant
import com.ralrevel.price.event.HomeInfoRefreshEvent
import com.ralrevel.price.event.LoginEvent
import com.ralrevel.price.event.ShopRecommendEvent
import com.ralrevel.price.event.ShowUserRecommendEvent
import com.ralrevel.price.event.LoginOutEvent
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.MineInfoRefreshEvent
import com.ralrevel.price.event.MsgEvent
import com.ralrevel.price.event.RegisterEvent
import com.ralrevel.price.util.JsonUtil
import com.peldevia.amoycar.event.PayloadHolder
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.SharedUtil2
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * Handles login and logout of the current user.
 */
object LoginHelper {

    /**
     * Clears the stored user session, notifies listeners and stops IM and push services.
     */
    fun logout(mContext: Context) {
        // Both IM logout callbacks are empty, and the local clearing below is not inside either
        // one, so it runs whatever the IM outcome.
        IMLoginManager.logout2(object : IMLoginManager.LogoutCallback {
            override fun onSuccess() {

            }

            override fun onFailure(msg: String) {

            }

        })
        PushShareController.instance.removeAlias()
        // Removes the keys `login` writes ("username", "userid", "uuid_key", "common_id") together
        // with several dialog and upload flags.
        SharedUtil2.remove(mContext, "username")
        SharedUtil2.remove(mContext, "userid")
        SharedUtil2.remove(mContext, "uuid_key")
        SharedUtil2.remove(mContext, Constant.FLAG_CHECK_REGISTER_DIALOG)
        SharedUtil2.remove(mContext, "common_id")
        SharedUtil2.remove(mContext, Constant.FLAG_SHOW_NEW_CAR_TOP_DIALOG)
        SharedUtil2.remove(mContext, Constant.KEY_UPLOAD_CONTACTS_LAST_TIME)
        // Resets the in-memory username that `login` sets from "tel", so readers of
        // `LoginUtils.username` no longer see the old user.
        LoginUtils.username = ""
        EventBus.getDefault().post(LoginOutEvent())
        // Sticky posts stay cached in EventBus, so subscribers that register later still receive
        // the latest refresh event.
        EventBus.getDefault().postSticky(HomeInfoRefreshEvent())
        EventBus.getDefault().postSticky(MineInfoRefreshEvent())
        EventBus.getDefault().postSticky(RegisterEvent(1))
        EventBus.getDefault().post(PayloadHolder.EventType.MESSAGE_UPDATE)
        EventBus.getDefault().postSticky(MsgEvent())
        IMLoginManager.clearAllCache(mContext)
        PushShareController.instance.stopPushService()
    }

    /**
     * Persists the server-issued user session and then refreshes all dependent
     * runtime state.
     */
    fun login(mActivity: Activity, data: String) {
        // Each field is read by key from the raw JSON string; the "tel" value is stored as the
        // username, both in preferences and in memory.
        val userId = JsonUtil.getString(data, "user_id")
        mActivity.putSharedString("userid", userId)
        mActivity.putSharedString("zhuge_id", JsonUtil.getString(data, "zhuge_id"))
        mActivity.putSharedString("uuid_key", JsonUtil.getString(data, "uuid"))
        val tel = JsonUtil.getString(data, "tel")
        mActivity.putSharedString("username", tel)
        mActivity.putSharedString("common_id", JsonUtil.getString(data, "common_id"))
        LoginUtils.username = tel
        // Push, analytics and IM start only after the session keys are stored and the username is
        // set.
        PushShareController.instance.onUserLogin()
        ThirdPartySdkInitializer.initAnalytics(mActivity)
        IMManager2.loginIfNeeded(DingjiaApplication.getInstance())
        // Mirrors the event set posted by `logout`, adding shop and user recommendation refreshes.
        EventBus.getDefault().postSticky(MsgEvent())
        EventBus.getDefault().post(LoginEvent(1))
        EventBus.getDefault().postSticky(HomeInfoRefreshEvent())
        EventBus.getDefault().postSticky(MineInfoRefreshEvent())
        EventBus.getDefault().postSticky(ShopRecommendEvent())
        EventBus.getDefault().postSticky(ShowUserRecommendEvent())
        JsonUtil.getString(data, "type") == "1"
    }

    /**
     * Logs a logged-in user out and asks for login again; whether the user
     * logs in or declines, the main tab is opened afterwards.
     */
    fun logoutIfPermitted(context: Context) {
        // When nobody is logged in, this returns at once, so neither logout nor the login prompt
        // happens.
        if (!LoginUtils.isLoggedIn(context)) {
            return
        }

        logout(context)
        // The success callback and the deny listener both open the main screen, so the user lands
        // there whether they log in again or decline.
        LoginUtils.checkLogin(context, object : LoginUtils.Callback {
            override fun callBack() {
                startMainActivity(context)
            }
        }, object : LoginUtils.DenyListener() {
            override fun onDenied() {
                startMainActivity(context)
            }
        })
    }

    /**
     * Posts `MainPagerEvent(0)` before starting `MainActivity`, so listeners get page index 0 as
     * the activity opens.
     */
    private fun startMainActivity(context: Context) {
        EventBus.getDefault().post(MainPagerEvent(0))
        context.startActivity<MainActivity>()
    }
}
