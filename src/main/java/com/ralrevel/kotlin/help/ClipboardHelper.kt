/*
 * Reads the clipboard once a screen is ready. If the text holds a pair of φ markers, it sends that
 * text to the server as a passport and may show a dialog offering to open the returned route.
 * ResumeCheckRunnable decides by screen class whether to read the clipboard, and readClipboard
 * filters the text, sets the shared pending flag and starts queryPassport. Every result path runs
 * the caller's action through ClearPendingAction.
 */
package com.ralrevel.kotlin.help

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.ralrevel.price.util.JsonUtil
import com.chenenyu.router.Router
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.LoginUtils
import com.ralrevel.kotlin.util.applySchedulers

object ClipboardHelper {

    /**
     * True while a passport query is in flight; set in readClipboard and cleared only by
     * ClearPendingAction.
     */
    private var pending = false

    private fun clearClipboard(activity: Activity?) {
        val manager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val cd = ClipData.newPlainText(null, "")
        manager.setPrimaryClip(cd)
    }

    /**
     * Posting to the decor view runs the check on a later pass of the main thread's queue, not
     * inside the caller. A null activity posts nothing, so action is not run.
     */
    fun runWhenReady(activity: Activity?, action: () -> Unit = {}) {
        activity?.apply {
            window.decorView.post(ResumeCheckRunnable(this, action))
        }
    }

    private class ResumeCheckRunnable(private val activity: Activity, private val action: () -> Unit) : Runnable {

        /**
         * Splash and privacy screens do nothing, not even action. MainActivity reads the clipboard
         * only when Constant.KEY_HAS_REQ_UPDATE is set and otherwise runs action directly. Every
         * other screen reads it.
         */
        override fun run() {
            when {
                activity.javaClass.simpleName == "SplashActivity" -> {
                }
                activity.javaClass.simpleName == "PrivacyStatementActivity" -> {
                }
                activity.javaClass.simpleName == "MainActivity" -> {
                    if (Constant.KEY_HAS_REQ_UPDATE) {
                        readClipboard(activity) {
                            action()
                        }
                    } else {
                        action()
                    }
                }
                else -> readClipboard(activity) {
                    action()
                }
            }
        }

    }


    /**
     * Wraps the caller's action so that any completion path frees the pending flag before the
     * action runs, letting a later check start a new query.
     */
    private class ClearPendingAction(val action: () -> Unit) : () -> Unit {
        override fun invoke() {
            pending = false
            action()
        }
    }

    /**
     * Each empty case (no manager, no clip, no items, no text, nothing between markers) runs
     * action at once. While pending is true, a call starts no second query.
     */
    private fun readClipboard(activity: Activity?, action: () -> Unit) {
        val manager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return action()
        val clip = manager.primaryClip ?: return action()
        if (clip.itemCount == 0) {
            return action()
        }
        val s = clip.getItemAt(0)?.text?.toString() ?: return action()
        if (TextUtils.isEmpty(extractBetweenMarkers(s))) {
            return action()
        }
        if (!pending) {
            pending = true
            queryPassport(s, activity, ClearPendingAction(action))
        }
    }

    // 取出前两个 φ 之间的内容，没有则返回空串
    private fun extractBetweenMarkers(s: String): String {
        val MARKER = "φ"
        // Example: for "aφbcφd" first is 1, end is 4 and the result is "bc". Adjacent markers "φφ"
        // or a single marker give an empty string, which readClipboard treats as no passport.
        val first = s.indexOf(MARKER)
        val end = first.let {
            if (it != -1 && s.length >= it + 1) {
                s.indexOf(MARKER, it + 1)
            } else {
                -1
            }
        }
        return if (end == -1) {
            ""
        } else {
            val start = first + 1
            s.substring(start, end)
        }
    }

    private object BaseModelMapper : rx.functions.Func1<String, BaseModel> {

        override fun call(t: String)= BaseModel(t)
    }

    /**
     * The whole clipboard text, markers included, is sent as the passport parameter, not only the
     * part between the markers.
     */
    private fun queryPassport(passport: String, activity: Activity?, action: () -> Unit) {
        HttpUtil.Builder("/pro/v1/home/resolve-passport")
                .Params("passport", passport)
                .Obget<String>()
                .applySchedulers()
                .map(BaseModelMapper)
                .subscribe(PassportResultAction(action, activity),
                        PassportErrorAction(action))
    }

    private class PassportErrorAction(val action: () -> Unit) : rx.functions.Action1<Throwable> {

        /**
         * A failed request leaves the clipboard as it is and only lets the caller continue.
         */
        override fun call(t: Throwable) {
            action()
            t.printStackTrace()
        }
    }

    private class PassportResultAction(val action: () -> Unit, val activity: Activity?) : rx.functions.Action1<BaseModel> {

        override fun call(t: BaseModel) {
            // A non-success status leaves the clipboard untouched, so the same text is checked
            // again next time.
            if (!t.status) {
                action()
                return
            }
            // The screen is gone, so no dialog is shown and the clipboard is kept for a later check.
            if (activity?.isFinishing != false) {
                action()
                return
            }

            val content = JsonUtil.getString(t.data, "content")
            val url = JsonUtil.getString(t.data, "url")
            val title = JsonUtil.getString(t.data, "title")
            val needLogin = JsonUtil.getBoolean(t.data, "need_login")

            // Clearing before the dialog means the same passport is not offered again, whichever
            // button is pressed.
            clearClipboard(activity)
            DialogBuilder2(activity)
                    .hideTitleBar()
                    .setMessageGravity(Gravity.CENTER)
                    .setMessage(content)
                    .setSureText2("去查看")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener({
                        if (needLogin) {
                            LoginUtils.checkLoginOnly(activity, object : LoginUtils.Callback {
                                override fun callBack() {
                                    Router.build(url).go(activity)
                                }
                            })
                        } else {
                            Router.build(url).go(activity)
                        }
                        // action runs as soon as navigation or the login check starts, without
                        // waiting for the login callback.
                        action()
                    })
                    .setCancelText("取消")
                    .setCancelListener({
                        action()
                    })
                    .create()
                    .show()
        }
    }
}
