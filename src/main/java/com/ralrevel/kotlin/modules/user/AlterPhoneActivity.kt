/*
 * Lets the user change the account's bound phone number by requesting an SMS code and then
 * submitting the number and code for rebinding. The get-code listener validates the phone and
 * calls sendCode, which posts a signed request and starts a 120-second countdown on the button
 * once the server accepts it. The codeEnabled flag is shared between the listener and the
 * countdown. It blocks new sends from the moment the countdown subscribes until it completes. The
 * submit listener validates both fields and calls rebindPhone, which on success saves the new
 * phone and returned ids, refreshes tracking and push binding, and finishes with RESULT_OK.
 */
package com.ralrevel.kotlin.modules.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.help.UserPhoneHelper
import com.ralrevel.kotlin.modules.application.PushShareController
import com.ralrevel.kotlin.modules.application.ThirdPartySdkInitializer
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.bindDeleteWatcher
import com.ralrevel.kotlin.util.clearImage
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.common.crypt.Crypt
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_alter_phone.*
import org.jetbrains.anko.sdk27.coroutines.onFocusChange
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.internal.util.ActionSubscriber
import java.util.concurrent.TimeUnit

class AlterPhoneActivity : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_alter_phone

    /**
     * Holds the countdown subscriber; a new one replaces it on every startCountdown call.
     */
    var timerSubscription: ActionSubscriber<Long>? = null

    /**
     * Guards sendCode: false while a countdown runs, true again when it completes, so repeated
     * taps cannot send a second code mid-countdown.
     */
    var codeEnabled = true

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("修改绑定手机")

        et_phone.bindDeleteWatcher(iv_phone_clear)
        // The clear icon follows focus: on gaining focus it is shown only if text exists, and the
        // delete watcher then keeps it in sync with edits.
        et_code.onFocusChange { _, hasFocus ->
            if (hasFocus) {
                // not blank then clear image to show
                if (et_code.text.isNotBlank()) iv_code_clear.clearImage()
                // bind clear image
                et_code.bindDeleteWatcher(iv_code_clear)
            } else {
                // focus loss then hide clear image
                iv_code_clear.hideView()
            }
        }

        tv_get_code.setSingleClickListener(GetCodeClickListener())

        tv_sure.setSingleClickListener(SubmitClickListener())
    }

    override fun initData() {
    }

    private inner class GetCodeClickListener : (View) -> Unit {
        override fun invoke(v: View) {

            val phone = et_phone.text.toString().trim()

            when {
                phone.isEmpty() -> {
                    showToast("请输入手机号")
                    UIUtil.shake(et_phone)
                    return
                }
                // Only short numbers are rejected here; e.g. a 7-character entry gives 11 - 7 = 4
                // > 0 and shakes the field, while 11 or more characters pass.
                11 - phone.length > 0 -> {
                    showToast("请输入正确的手机号")
                    UIUtil.shake(et_phone)
                    return
                }
            }

            // click protection
            if (codeEnabled) sendCode(phone)

        }
    }

    private fun sendCode(phone: String) {

        val user = SharedUtil.getString(context, "username")
        val deviceCode = Util.collectDeviceInfo(2, context)

        // The signed string embeds the same phone and "type" value 2 that are sent as params, so
        // changing either param means changing this string too.
        val sign = Crypt.b(context, "tel" + user + "device_id" + deviceCode + "receive_tel" + phone + "type2")

        HttpUtil.Builder("pro/v1/home/send-code").Params("receive_tel", phone).Params("type", "2").Params("sign", sign)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { s -> BaseModel(s) }
                .subscribe({ s ->
                    showToast(s.msg)
                    // The countdown starts only on a successful status; on a failed status
                    // codeEnabled stays true, so the user can retry at once.
                    if (s.status) startCountdown()
                }) { throwable ->
                    HttpUtil.showError(context)
                    // On a request error no countdown starts and the button stays usable.
                    throwable.printStackTrace()
                }

    }

    fun startCountdown() {

        // interval emits 0, 1, 2…; takeWhile keeps 0..120 (121 ticks) and map turns them into 120
        // down to 0, so the button reads "120秒后再试" first and "0秒后再试" last before completion
        // restores it.
        val totalSeconds = 120

        timerSubscription = ActionSubscriber<Long>(
                Action1 { aLong -> tv_get_code.text = "${aLong}秒后再试" },
                Action1<Throwable> { it.printStackTrace() },
                Action0 {
                    // click validate
                    codeEnabled = true
                    tv_get_code.text = "点击获取"
                }
        )

        // Initial delay 0 shows the first label immediately; ticks arrive on the main thread so
        // the TextView can be updated directly, and the stream is bound to end at DESTROY.
        Observable.interval(0L, 1L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .doOnSubscribe(Action0 {
                    // click protection
                    codeEnabled = false
                })
                .takeWhile { aLong -> aLong <= totalSeconds }
                .map { aLong -> totalSeconds - aLong }
                .subscribe(timerSubscription)
    }


    private inner class SubmitClickListener : (View) -> Unit {
        override fun invoke(v: View) {

            // Trimming every char <= ' ' also strips control characters, not just spaces.
            val phone = et_phone.text.toString().trim { it <= ' ' }
            val code = et_code.text.toString().trim { it <= ' ' }

            when {
                phone.isEmpty() -> {
                    showToast("请输入手机号")
                    UIUtil.shake(et_phone)
                    return
                }
                11 - phone.length > 0 -> {
                    showToast("请输入正确的手机号")
                    UIUtil.shake(et_phone)
                    return
                }
                code.isEmpty() -> {
                    showToast("请输入验证码")
                    UIUtil.shake(et_code)
                    return
                }
                // Codes shorter than 6 characters are rejected; longer codes are passed through
                // unchanged.
                code.length < 6 -> {
                    showToast("请输入正确的验证码")
                    UIUtil.shake(et_code)
                    return
                }
            }


            rebindPhone(phone, code)

        }
    }

    private fun rebindPhone(phone: String, code: String) {

        HttpUtil.Builder("pro/v1/home/rebind")
                .Params("rebind_tel", phone)
                .Params("code", code)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe(
                        { s ->
                            showToast(s.msg)
                            if (s.status) {
                                // Everything below runs only after the server confirms the rebind;
                                // a failed status just shows the message and keeps the screen
                                // open.
                                UserPhoneHelper.saveUserPhone(context, phone)

                                // Both ids come from the response data and are stored through two
                                // different helpers under separate keys.
                                val zgId = JsonUtils.getString2(s.data, "zhuge_id")
                                SharedUtil.putString(context, "zhuge_id", zgId)
                                putSharedString("common_id", JsonUtils.getString2(s.data, "common_id"))
                                EventTracker(context)
                                        .addProperty("来源", "系统设置")
                                        .track("成功修改绑定手机号")
                                // Analytics and the push alias are re-initialised after the new
                                // ids have been stored.
                                ThirdPartySdkInitializer.initAnalytics(this@AlterPhoneActivity)
                                PushShareController.instance.bindAlias()

                                // The empty result Intent only signals success to the caller; no
                                // data is passed back.
                                setResult(Activity.RESULT_OK, Intent())
                                finish()
                            }
                        }) { throwable ->
                    HttpUtil.showError(context)
                    throwable.printStackTrace()
                }

    }

}
