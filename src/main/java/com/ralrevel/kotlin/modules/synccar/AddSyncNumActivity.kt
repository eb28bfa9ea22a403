/*
 * Lets the user link a phone number by requesting a verification code and then submitting it. A
 * successful code request starts a countdown that disables the phone field and the get-code button
 * until it ends. Submitting a 6-character code posts a refresh event and closes the screen.
 */
package com.ralrevel.kotlin.modules.synccar

import android.os.Bundle
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.getString
import com.ralrevel.kotlin.util.isMobile
import com.ralrevel.kotlin.util.isValidPhone
import com.ralrevel.price.R
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.MVPActivity
import com.jakewharton.rxbinding.widget.RxTextView
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import kotlinx.android.synthetic.main.acitity_add_sync_num.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func1
import rx.internal.util.ActionSubscriber
import java.util.concurrent.TimeUnit

class AddSyncNumActivity : MVPActivity() {
    /**
     * Built once in initViews. Each subscribe starts a fresh countdown from totalSeconds.
     */
    private lateinit var observable: Observable<Long>
    /**
     * Holds the countdown's UI callbacks. sendSyncCode forwards each run's events to it through
     * new actions instead of subscribing it directly.
     */
    private lateinit var subscriber: ActionSubscriber<Long>
    /**
     * Kept so onDestroy can stop the ticks before the views go away.
     */
    private var countdown: Subscription? = null
    /**
     * With 120, interval emits 0 to 119 before takeWhile stops at 120. map then yields 120 down to
     * 1, so the label ends at 1s before completion re-enables the inputs.
     */
    val totalSeconds: Long = 120

    override fun getLayoutId(): Int = R.layout.acitity_add_sync_num

    override fun onDestroy() {
        countdown?.unsubscribe()
        super.onDestroy()
    }

    fun initPresenter() {}

    override fun initData() {}

    override fun initViews(savedInstanceState: Bundle?) {
        initPresenter()
        titleBar.setTitle("同步我的全网车源")
        // The get-code button is enabled only while the typed number passes isMobile.
        RxTextView.textChanges(et_phone_num).subscribe(Action1 {
            tv_get_code.apply {
                isEnabled = it.toString().isMobile()
            }
        })
        // Ticks once per second on the main thread and emits the seconds left
        observable = Observable.interval(0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .takeWhile(Func1 { it < totalSeconds })
                .map(Func1 { (totalSeconds - it) })
                .doOnSubscribe(Action0 {
                    // Runs on every countdown subscription, locking the number and blocking
                    // another code request until completion or error unlocks them.
                    et_phone_num.isEnabled = false
                    tv_get_code.isEnabled = false
                })
        // Ticks update the label. The error and completion callbacks both restore the inputs and
        // reset the label so the user can request again.
        subscriber = ActionSubscriber(Action1<Long> {
            tv_get_code.text = "重新获取（${it}s）"
        }, Action1<Throwable> {
            it.printStackTrace()
            et_phone_num.isEnabled = true
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        }, Action0 {
            et_phone_num.isEnabled = true
            tv_get_code.text = "重新获取"
            tv_get_code.isEnabled = true
        })
        tv_get_code.onClick {
            sendSyncCode(et_phone_num.getString())
        }
        RxTextView.textChanges(et_auth_code).subscribe(Action1<CharSequence> {
            tv_add_num_sure.apply {
                // Re-evaluated only when the code text changes. It requires exactly 6 characters
                // plus a phone that passes isValidPhone.
                isEnabled = it.length == 6 && et_phone_num.isValidPhone()
            }
        })
        tv_add_num_sure.onClick {
            submitSyncNum(et_phone_num.getString(), et_auth_code.getString())
        }
    }


    private fun submitSyncNum(phoneNum: String, code: String) {
        // Sends the number and code. On success it posts REFERSH_PHONE_LIST so listeners refresh,
        // then closes the screen.
        HttpUtil.Builder("/demo/customer/sync_pool_sources")
                .Params("sync_tel", phoneNum)
                .Params("code", code)
                .Obget()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe(Action1<String> {
                    EventBus.getDefault().post(EventBusEvent.REFERSH_PHONE_LIST)
                    finish()
                }, Action1<Throwable> {
                    it.printStackTrace()
                    // Every failure shows the same network message.
                    showError("网络开小差，请检查网络！")
                })
    }

    private fun sendSyncCode(phoneNum: String) {
        // The raw response string becomes a BaseModel through BaseModelMapper. status true starts
        // the countdown; false shows the server's msg.
        HttpUtil.Builder("/demo/customer/send_sync_code")
                .Params("sync_tel", phoneNum)
                .Obget()
                .applySchedulersLifeLoading(this@AddSyncNumActivity)
                .map(BaseModelMapper)
                .subscribe(Action1<BaseModel> {
                    if (it.status) {
                        countdown = observable.subscribe(Action1<Long> { subscriber.onNext(it) },
                                Action1<Throwable> { subscriber.onError(it) },
                                Action0 { subscriber.onCompleted() })
                    } else {
                        showError(it.msg)
                        // Only the label is reset here, and the button's enabled state is left as
                        // it was.
                        tv_get_code.text = "重新获取"
                    }
                }, Action1<Throwable> {
                    tv_get_code.text = "重新获取"
                    it.printStackTrace()
                    showError("网络开小差，请检查网络！")
                })
    }

    /**
     * A stateless singleton used as the map step, wrapping each response string in BaseModel.
     */
    private object BaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel = BaseModel(t)
    }
}
