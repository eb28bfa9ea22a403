/*
 * Sets up instant messaging at app start and logs the user into it when needed. init configures
 * the TIM SDK, gives IMHelp its recorder, message builder and image displayer, registers a view
 * factory, enables offline push and calls IMManager.initIm, all before any login attempt. Logins
 * go through loginIfNeeded, whose ImLoginCallback posts a LOGIN_SUCCESS IMEvent on the default
 * EventBus. ImImageLoader and ImageLoadListener route IMHelp's image requests to ImageLoader2 and
 * report start, intercept, ready and error back to the DisplayListener.
 */
package com.ralrevel.kotlin.modules.im

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.privetor.imgloader.ImageLoader2
import com.privetor.imgloader.filter.Predicate
import com.ralrevel.kotlin.util.pick
import com.ralrevel.price.util.SharedUtil
import com.branerio.imlib.TIMMsgBuilder
import com.branerio.imlib.TIMViewFactory
import com.branerio.imlib.audio.TIMAudioRecorder
import com.branerio.imui.help.IMHelp
import com.branerio.imui.interfaces.DisplayListener
import com.branerio.imui.interfaces.ImImageDisplayer
import com.peldevia.utillibrary.LoginUtils
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.TIMMessage
import com.tencent.imsdk.TIMOfflinePushSettings
import com.tencent.imsdk.TIMSdkConfig
import org.greenrobot.eventbus.EventBus

object IMManager2 {
    fun init(applicationContext: Context) {
        // The is_test flag from shared storage defaults to false when unset and only affects the
        // log level chosen below.
        val isTest = SharedUtil.getBoolean(applicationContext, "is_test", false)
        //初始化SDK基本配置
        TIMManager.getInstance().init(
            applicationContext,
            TIMSdkConfig(1400205051)
                .enableLogPrint(true)
                //日志级别
                .setLogLevel(pick(isTest, 3, 6).toInt())
                //关闭日志打印
                .enableLogPrint(false)
                //本地日志存储路径
                .setLogPath("${applicationContext.cacheDir.absolutePath}/imtest/")
        )
        IMHelp.init(
            applicationContext,
            TIMAudioRecorder(),
            TIMMsgBuilder(),
            ImImageLoader(applicationContext)
        )
        IMHelp.addImViewFactory(TIMViewFactory())
        val settings = TIMOfflinePushSettings()
        settings.setEnabled(true)
        TIMManager.getInstance().setOfflinePushSettings(settings)
        IMManager.initIm(applicationContext)
        // Login is tried only when the app user is logged in but the IM session is not, and
        // loginIfNeeded checks the IM state again.
        if (LoginUtils.isLogin(applicationContext) && !IMLoginManager.isLoggedIn(applicationContext)) {
            loginIfNeeded(applicationContext)
        }
    }

    fun loginIfNeeded(context: Context) {
        if (IMLoginManager.isLoggedIn(context)) {
            return
        }
        IMLoginManager.autoLogin(context, ImLoginCallback())
    }

    class ImLoginCallback : IMLoginManager.LoginCallback {

        /**
         * The event carries an empty message list, so subscribers learn only that login succeeded.
         */
        override fun onSuccess() {
            EventBus.getDefault().post(
                IMEvent(
                    IMManager.IMEventType.LOGIN_SUCCESS,
                    ArrayList<TIMMessage>()
                )
            )
        }

        override fun onFailure(msg: String) {
        }

    }

    class ImImageLoader(private val imageLoader: Context) : ImImageDisplayer {

        override fun display(url: String, imageView: ImageView, displayListener: DisplayListener?) {


            displayListener?.start()
            ImageLoader2.asBitmap(imageLoader).model(url)
                .listener(ImageLoadListener(displayListener))
                .loadInto(imageView)


        }


    }

    class ImageLoadListener(val listener: DisplayListener?) :
        Predicate<Bitmap>() {
        /**
         * Returns true only when the listener intercepts the bitmap; otherwise ready is signalled
         * and false returned, which is also the result when there is no listener.
         */
        override fun test(t: Bitmap): Boolean {
            if (listener != null) {
                if (listener.onDrawableIntercept(t)) {
                    return true
                }
                listener.ready()
            }
            return false
        }

        /**
         * Reports error to the listener, if there is one, and returns false on every call.
         */
        override fun isAvailable(): Boolean {
            listener?.error()
            return false
        }
    }
}
