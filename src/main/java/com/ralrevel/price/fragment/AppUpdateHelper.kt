/*
 * Checks the server for an app update and shows an image popup for promotions. checkUpdate posts
 * an app sub-type to the version endpoint on an IO thread, waits half a second, then parses the
 * reply on the main thread and hands it to success or fail. showPopup inflates the popup layout
 * and wires its close and image taps. It starts the image load last, and the window is shown only
 * when PopupImageLoadCallback hears that the image loaded. The caller's f runs when the popup is
 * skipped, closed or tapped, so it acts as the follow-up step after the popup.
 */
package com.ralrevel.price.fragment

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.component.image.LoadCallback
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.UpdateInfo
import com.ralrevel.price.data.home.PopupInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.peldevia.dialglibrary.PopupBuilder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.OpenModel
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.fromJson5
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import java.util.concurrent.TimeUnit

object AppUpdateHelper {

    private val downloadDir: String = "${getCacheDirPath()}/download"

    /**
     * downloadDir is built from this when the object is first initialised, so the application's
     * cache directory is read at that moment.
     */
    private fun getCacheDirPath(): String {
        return DingjiaApplication.application.cacheDir.path
    }

    fun checkUpdate(
        context: Context,
        success: (updateInfo: UpdateInfo) -> Unit,
        fail: () -> Unit
    ) {
        val params = HashMap<String, String>()

        val channelId = Util.getChannelId(context)
        // The two listed channel ids select "android_price_jiehe"; every other channel id,
        // including an unknown one, sends "android_price".
        when (channelId) {
            "taoche", "taoche_fortest" -> params["app_sub_type"] = "android_price_jiehe"
            else -> params["app_sub_type"] = "android_price"
        }

        // The reply is delayed 500 ms and then delivered on the main thread, so both callbacks may
        // touch views.
        HttpUtil.Builder("api/app/version")
            .Params(params)
            .Open()
            .Obpost()
            .map { OpenModel(it) }
            .subscribeOn(Schedulers.io())
            .delay(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UpdateSuccessCallback(success, fail), UpdateErrorCallback(fail))
    }

    private class UpdateSuccessCallback(
        private val success: (updateInfo: UpdateInfo) -> Unit,
        private val fail: () -> Unit
    ) : Action1<OpenModel> {
        override fun call(model: OpenModel) {
            val updateInfo = model.data.fromJson5(UpdateInfo::class.java)

            // Only a positive update_status counts as an update. A status of 0, a negative status,
            // or data that fromJson5 cannot turn into UpdateInfo (null) all go to fail.
            if (updateInfo != null && updateInfo.update_status > 0) {
                success.invoke(updateInfo)
            } else {
                fail.invoke()
            }
        }
    }

    /**
     * Any error in the request chain ends here and is reported through fail, with the Throwable
     * dropped.
     */
    private class UpdateErrorCallback(
        private val fail: () -> Unit
    ) : Action1<Throwable> {
        override fun call(error: Throwable) {
            fail.invoke()
        }
    }

    /**
     * The window is shown only from onLoadSuccess, so it does not appear before its picture has
     * loaded.
     */
    class PopupImageLoadCallback(
        private val activity: Activity,
        private val window: PopupWindow,
        private val baseView: View,
        private val onDismiss: () -> Unit
    ) : LoadCallback {
        override fun onLoadSuccess() {
            // The window is centred over baseView, and 0.5f is passed to PopupHelper3 as the
            // alpha.
            PopupHelper3.showPopupWithAlpha(
                activity,
                window,
                baseView,
                Gravity.CENTER,
                0.5f
            )
        }

        override fun onLoadStart() = false

        override fun isCancelled(): Boolean {
            "图片加载失败".ignore()
            onDismiss()
            return false
        }

    }

    /**
     * When popupInfo.popup is null, nothing is shown and f is not called.
     */
    fun showPopup(act: Activity, baseView: View, popupInfo: PopupInfo, f: () -> Unit) {
        val pop = popupInfo.popup

        if (pop != null) {
            // Rate "1" means show once. On the first call with nothing stored, the popup shows and
            // "1" is stored; on the next call with rate "1", the stored "1" makes it just run f.
            if (pop.rate == "1") {
                val popupRate = SharedUtil.getString(act, "popup_rate")
                if (!popupRate.isNullOrEmpty() && popupRate == "1") {
                    f()
                    return
                }
            }
            // This is stored before the image loads. Any rate other than "1" overwrites the stored
            // value, so a later popup with rate "1" is shown once more.
            SharedUtil.putString(act, "popup_rate", pop.rate)

            val popupView = LayoutInflater.from(act).inflate(R.layout.pop_layout_acti, null, false)

            val imageView = popupView.findViewById<View>(R.id.iv_pop_act_main) as ImageView
            val closeView = popupView.findViewById<View>(R.id.iv_pop_act_close) as ImageView

            val window = PopupBuilder(act)
                .setContentView(popupView)
                .setTransparentBackground(true)
                .build()

            // Closing dismisses the window first and then runs f.
            closeView.setSingleClickListener {
                window.dismiss()
                f()
            }

            imageView.setSingleClickListener{
                if (!pop.isEnable) {
                    f()
                    return@setSingleClickListener
                }
                window.dismiss()
                f()

                // When login is needed, navigation waits for LoginUtils.checkLogin's callback; by
                // then the window is closed and f has already run.
                val isLogin = pop.isNeed_login
                if (isLogin) {
                    LoginUtils.checkLogin(act, object : LoginUtils.Callback {
                        override fun callBack() {
                            // A url that does not resolve to an intent is skipped without calling
                            // go.
                            if (Router.build(pop.url).getIntent(act) == null) {
                                return
                            }
                            Router.build(pop.url).go(act)
                        }
                    })
                } else {
                    if (Router.build(pop.url).getIntent(act) == null) {
                        return@setSingleClickListener
                    }
                    Router.build(pop.url).go(act)
                }
            }

            // The load starts only after both listeners are set; f is passed through as the
            // callback's onDismiss.
            ImageLoaderProvider.getLoader()
                .loadWithCallback(act, pop.pic_url, imageView, PopupImageLoadCallback(act, window, baseView, f))
        }
    }

}
