/*
 * Manages the Tencent IM session: it logs in with an identifier and signature cached in
 * SharedUtil, fetches a fresh signature from the server when those fail, and caches the user's own
 * nickname and avatar URL for IMHelp. Login runs autoLogin → login2 in mode 0, and on a TIM error
 * goes to requestUserSigAndLogin → saveAndLogin → login2 in mode 1, where a second error goes back
 * to the caller instead of being retried. A successful TIM login then loads the self profile, from
 * cache or from TIM, and refreshes push state. ensureLoggedIn and the kicked-out dialog run this
 * flow for screens and share the single currentDialog field.
 */
package com.ralrevel.kotlin.modules.im

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.Toast
import com.ralrevel.kotlin.modules.application.PushShareController
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.branerio.imui.help.IMHelp
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ActivityStack
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.mvp.BaseView
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMUserProfile
import com.tencent.imsdk.TIMValueCallBack
import rx.functions.Action1
import rx.functions.Func1
import org.greenrobot.eventbus.EventBus

//IM登录与获取用户资料
object IMLoginManager {

    val TAG = javaClass.name
    /**
     * The four keys name SharedUtil string entries; clearing writes "" rather than removing them,
     * so every reader maps null to "" and treats blank and missing alike.
     */
    val identifyKey = "im_identify_key"
    val sigKey = "im_sig_key"
    val nickNameKey = "im_nick_name"
    val faceUrlKey = "im_face_url"

    /**
     * 自动登录
     */
    fun autoLogin(context: Context, call: LoginCallback, mView: BaseView? = null) {
        var identifier = SharedUtil.getString(context, identifyKey) ?: ""
        var usersig = SharedUtil.getString(context, sigKey) ?: ""
        // Either value empty, for example after clearAllCache, means no usable credentials, so a
        // fresh signature is fetched and that login runs in mode 1.
        if (identifier.isEmpty() || usersig.isEmpty()) {
            requestUserSigAndLogin(context, call, mView)
            return
        }
        // Mode 0 lets a rejected cached signature fall back once to requestUserSigAndLogin.
        login2(context, identifier, usersig, call, 0, mView)
    }

    /**
     * 登出 IM
     */
    fun logout2(call: LogoutCallback) {
        // The adapter drops TIM's error code; only the message reaches the caller.
        TIMManager.getInstance().logout(LogoutCallbackAdapter(call))
    }

    private class LogoutCallbackAdapter(private val logoutCallback: LogoutCallback):TIMCallBack{
        override fun onSuccess() {
            logoutCallback.onSuccess()
        }

        override fun onError(p0: Int, p1: String?) {
            // A null TIM message is replaced by a fixed failure text, so onFailure always gets a
            // non-null string.
            logoutCallback.onFailure(p1 ?: "登出失败")
        }

    }
    /**
     * 确定在登录状态
     */
    fun ensureLoggedIn(mView: BaseView, f: () -> Unit) {
        // No failure handler is passed, so if login fails f is simply not run.
        ensureLoggedIn(mView, f, null)
    }

    /**
     * 确定在登录状态
     */
    fun ensureLoggedIn(mView: BaseView, f: () -> Unit, f1: (() -> Unit)?) {
        val activity = mView.activity()
        // When already logged in, f runs at once on the calling thread; otherwise login starts
        // from the UI thread and f runs later from the login callback.
        if (isLoggedIn(activity)) {
            dismissDialog()
            f()
            return
        }
        mView.activity().runOnUiThread(EnsureLoginRunnable(mView, f, f1))
    }

    private class EnsureLoginRunnable(private val mView: BaseView, private val f: () -> Unit, private val f1: (() -> Unit)?) : Runnable {
        override fun run() {
            val activity = mView.activity()
            // On success the dialog is closed before f runs; f1 is reached only on failure.
            autoLogin(activity, object : LoginCallback {
                override fun onSuccess() {
                    dismissDialog()
                    f()
                }

                override fun onFailure(msg: String) {
                    f1?.invoke()
                }
            }, mView)
        }

    }

    /**
     * 显示被踢下线的 Dialog
     * @param activity Activity
     */
    fun showKickedOutDialog(activity: Activity, mView: BaseView? = null) {
        // Posted to the UI thread so callers on any thread can show the dialog.
        activity.runOnUiThread(KickedOutDialogTask(activity, mView))
    }

    /**
     * Holds the most recently shown kicked-out dialog; dismissDialog closes and clears it, and
     * ensureLoggedIn calls that once login is confirmed.
     */
    var currentDialog: Dialog? = null

    /**
     * 关闭当前 Dialog
     */
    fun dismissDialog() {
        // Any exception from dismiss is swallowed; the finally block clears the field in every
        // case.
        try {
            if (currentDialog != null && currentDialog!!.isShowing) {
                currentDialog?.dismiss()
            }
        } catch (e: Exception) {
        } finally {
            currentDialog = null
        }
    }

    private class KickedOutDialogTask(private val activity: Activity, private val mView: BaseView?) : Runnable {
        override fun run() {
            // Cancel finishes any open ChatActivity; confirm retries autoLogin on the UI thread.
            currentDialog = DialogBuilder2(activity)
                    .hideTitleBar()
                    .setMessage("已在其他设备登录，无法发送消息")
                    .setSureText2("重新登录")
                    .setCancelText("取消")
                    .setSureColor(R.color.blue_2a8cff)
                    .setCancelListener(ChatOpenListener)
                    .setSureListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            activity.runOnUiThread(object : Runnable {
                                override fun run() {
                                    autoLogin(activity, object : LoginCallback {
                                        override fun onFailure(msg: String) {
                                            val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
                                            toast.show()
                                            // After a failed retry the dialog is built and shown
                                            // again, replacing currentDialog, so the user can try
                                            // once more.
                                            showKickedOutDialog(activity, mView)
                                        }

                                        override fun onSuccess() {
                                            val toast = Toast.makeText(activity, "重新登录成功", Toast.LENGTH_SHORT)
                                            toast.show()
                                        }

                                    }, mView)
                                }
                            })
                        }
                    })
                    .create()
            currentDialog?.show()
        }

        object ChatOpenListener : View.OnClickListener {
            override fun onClick(v: View) {
                if (ActivityStack.hasActivity(ChatActivity::class.java)) {
                    ActivityStack.finishActivity(ChatActivity::class.java)
                }
            }

        }
    }



    /**
     * 加载用户自己信息
     */
    fun loadSelfProfile(context: Context) {
        var identifier = SharedUtil.getString(context, identifyKey) ?: ""
        val nickName = SharedUtil.getString(context, nickNameKey) ?: ""
        val faceUrl = SharedUtil.getString(context, faceUrlKey) ?: ""
        // The cache is used only when both identifier and nickname are present; a blank faceUrl
        // alone still takes the cache path. Example: identifier "u1" with nickname "" goes to the
        // server.
        if (identifier.isBlank() || nickName.isBlank()) {
            //加载服务器的
            TIMFriendshipManager.getInstance().getSelfProfile(ProfileCallback(context, identifier))
            return
        }
        //加载缓存
        applyProfile(identifier, nickName, faceUrl)
    }

    /**
     * Copies the three values into IMHelp; called for both cached and freshly fetched profiles.
     */
    fun applyProfile(identifier: String, nickName: String, faceUrl: String) {
        IMHelp.setIdentifier(identifier)
        IMHelp.setNick_name(nickName)
        IMHelp.setFaceUrl(faceUrl)
    }

    /**
     * 清空用户资料缓存
     */
    fun clearProfileCache(context: Context) {
        // Identifier and signature stay saved, so login can still reuse them while the next
        // loadSelfProfile fetches the profile again.
        SharedUtil.putString(context, nickNameKey, "")
        SharedUtil.putString(context, faceUrlKey, "")
    }

    /**
     * Blanking the identifier also makes isLoggedIn return false until a new identifier is saved.
     */
    fun clearAllCache(context: Context) {
        SharedUtil.putString(context, identifyKey, "")
        SharedUtil.putString(context, sigKey, "")
        SharedUtil.putString(context, nickNameKey, "")
        SharedUtil.putString(context, faceUrlKey, "")
    }

    fun isLoggedIn(context: Context): Boolean {
        var identifier = TIMManager.getInstance().loginUser ?: ""
        if (identifier.isNotBlank()) {
            val sIdentifier: String = SharedUtil.getString(context, identifyKey) ?: ""
            // Logged in means TIM has a current user and it matches the saved identifier. Example:
            // TIM user "a" with saved "b" returns false.
            return identifier == sIdentifier
        }
        return false
    }

    fun getSavedIdentifier(context: Context): String {
        return SharedUtil.getString(context, identifyKey) ?: ""
    }

    fun getSavedNickName(context: Context): String {
        return SharedUtil.getString(context, nickNameKey) ?: ""
    }

    fun getSavedFaceUrl(context: Context): String {
        return SharedUtil.getString(context, faceUrlKey) ?: ""
    }

    /**
     * Credentials are saved before the login attempt, so they stay cached even if this login
     * fails.
     */
    fun saveAndLogin(context: Context, identifier: String, sig: String, call: LoginCallback, mView: BaseView? = null) {
        SharedUtil.putString(context, identifyKey, identifier)
        SharedUtil.putString(context, sigKey, sig)
        // Mode 1 reports a TIM error directly, so a server-issued signature that fails does not
        // trigger another fetch.
        login2(context, identifier, sig, call, 1, mView)
    }

    fun login2(context: Context, identifier: String, sig: String, call: LoginCallback, mode: Int = 0, mView: BaseView? = null) {
        Log.i(TAG,identifier)
        Log.i(TAG,"sig length: ${sig.length}")
        // This early return skips the TIM login and also skips the profile load and push refresh
        // done in LoginCallbackAdapter.
        if (isLoggedIn(context)) {
            call.onSuccess()
            return
        }
        // 调用 login 登录即可(异步处理)
        TIMManager.getInstance().login(identifier, sig, LoginCallbackAdapter(mode, context, call, mView))
    }

    private class LoginCallbackAdapter(private val mode: Int, private val context: Context, private val loginCallback: LoginCallback, private val mView: BaseView?) : TIMCallBack {

        override fun onSuccess() {
            loginCallback.onSuccess()
            //加载个人信息
            loadSelfProfile(context)
            // The caller's onSuccess runs before the profile load and push refresh; the profile
            // load is asynchronous when it is not cached.
            PushShareController.instance.refreshPushState()
        }

        override fun onError(code: Int, desc: String) {
            // Trace: cached signature rejected → mode 0 → requestUserSigAndLogin → saveAndLogin in
            // mode 1 → rejected again → onFailure(desc). Any mode other than 0 reports at once.
            when (mode) {
                0 -> requestUserSigAndLogin(context, loginCallback, mView)
                else -> loginCallback.onFailure(desc)
            }
        }

    }

    /**
     * 登录成功后获取用户信息
     */
    private class ProfileCallback(private val context: Context, private val identify: String) : TIMValueCallBack<TIMUserProfile> {

        private fun handleProfile(profile: TIMUserProfile?) {
            // A null profile restarts loadSelfProfile; with the nickname cache still blank, that
            // sends another getSelfProfile request.
            if (isNull(profile)) {
                //资料为空时重新加载
                loadSelfProfile(context)
                return
            }
            // Saving first lets the next loadSelfProfile take the cache path, as long as the
            // identifier is saved too.
            SharedUtil.putString(context, nickNameKey, profile!!.nickName)
            SharedUtil.putString(context, faceUrlKey, profile.faceUrl)
            // Uses the identifier read when the request was made, not one taken from the response.
            applyProfile(identify, profile.nickName, profile.faceUrl)
            //通知刷新头像
            EventBus.getDefault().post(IMEvent(IMManager.IMEventType.UPDATE_AVATAR, null))
        }

        override fun onSuccess(profile: TIMUserProfile?) {
            handleProfile(profile)
        }

        /**
         * Errors are only logged: IMHelp keeps its previous values and no avatar event is posted.
         */
        override fun onError(code: Int, desc: String?) {
            Log.d(TAG, "getSelfProfil. code: $code errmsg: $desc")
        }
    }

    //从服务器获取签名并登录
    fun requestUserSigAndLogin(context: Context, call: LoginCallback, mView: BaseView? = null) {
        // Clearing first means a failed request leaves no credentials, so isLoggedIn turns false
        // and the next autoLogin also goes to the server.
        clearAllCache(context)
        (HttpUtil.Builder("pro/v1/IM/usersig")
                .Obget()).applySchedulers()
                .map(object : Func1<String, BaseModel> {
                    // Wraps the raw response body in a BaseModel, whose data UserSigHandler reads.
                    override fun call(string: String): BaseModel {
                        return BaseModel(string)
                    }
                })
                .subscribe(UserSigHandler(context, call, mView), object : Action1<Throwable> {
                    // Network or mapping errors are printed, then passed to the caller, with a
                    // fixed text when the message is null.
                    override fun call(t: Throwable) {
                        ErrorConsumer.call(t)
                        call.onFailure(t.message ?: "登录失败")
                    }
                })
    }

    private class UserSigHandler(private val context: Context, private val loginCallback: LoginCallback, private val mView: BaseView?) : Action1<BaseModel> {

        override fun call(model: BaseModel) {
            handleUserSig(model)
        }

        private fun handleUserSig(model: BaseModel) {
            // Missing fields become "", and those values are saved and passed to the TIM login as
            // they are.
            val identifier = JsonUtils.getString2(model.data, "identify") ?: ""
            val sig: String = JsonUtils.getString2(model.data, "usersig") ?: ""
            saveAndLogin(context, identifier, sig, loginCallback, mView)
        }

    }

    /**
     * Only prints the stack trace; the caller is told about the failure by the error handler in
     * requestUserSigAndLogin.
     */
    private object ErrorConsumer : Action1<Throwable> {
        override fun call(t: Throwable) {
            printError(t)
        }

        fun printError(e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Each login path in this object ends in one of these two calls.
     */
    interface LoginCallback {
        fun onSuccess()

        fun onFailure(msg: String)
    }

    interface LogoutCallback {
        fun onSuccess()

        fun onFailure(msg: String)
    }
}
