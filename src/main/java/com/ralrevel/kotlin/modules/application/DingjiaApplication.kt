/*
 * Application entry point that publishes its own instance, runs the startup task chain in a fixed
 * order, and then subscribes itself on EventBus. Tasks are added to InitTaskRegistry one by one
 * and started together by runAll. Other code reaches the app through the companion's application,
 * getInstance() or instance, and all three return the same object. A LoginClearEvent posted
 * anywhere leads to LoginHelper.logoutIfPermitted on the main thread.
 */
package com.ralrevel.kotlin.modules.application

import android.content.Context
import android.util.Log
import androidx.multidex.MultiDexApplication
import com.ralrevel.kotlin.modules.application.startup.ActivityCallbackTask
import com.ralrevel.kotlin.modules.application.startup.CityInfoTask
import com.ralrevel.kotlin.modules.application.startup.ComponentInitTask
import com.ralrevel.kotlin.modules.application.startup.DataLoaderTask
import com.ralrevel.kotlin.modules.application.startup.HelpInitTask
import com.ralrevel.kotlin.modules.application.startup.HomeInitTask
import com.ralrevel.kotlin.modules.application.startup.InitTaskRegistry
import com.ralrevel.kotlin.modules.application.startup.LocationInitTask
import com.ralrevel.kotlin.modules.application.startup.LoginStartupTask
import com.ralrevel.kotlin.modules.application.startup.MainStartupTask
import com.ralrevel.kotlin.modules.application.startup.NoOpTask
import com.ralrevel.kotlin.modules.application.startup.SdkInitTask
import com.ralrevel.kotlin.modules.application.startup.ServiceStartupTask
import com.ralrevel.kotlin.modules.application.startup.ToastStartupTask
import com.ralrevel.kotlin.modules.login.LoginHelper
import com.ralrevel.price.util.ApplicationUtil
import com.peldevia.retrofit.LoginClearEvent
import java.io.Serializable
import me.weishu.reflection.Reflection
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description 入口，初始化工作基本在这边进行
 */
class DingjiaApplication : MultiDexApplication(), Serializable {


    companion object AppCompanion {

        private val TAG = DingjiaApplication::class.java.name


        /**
         * Assigned at the start of onCreate. Because it is lateinit, reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var application: DingjiaApplication

        /** The same instance, under the two names the startup tasks and helpers read it by. */
        fun getInstance(): DingjiaApplication = application

        val instance: DingjiaApplication @JvmName("instance") get() = application
    }

    override fun getSystemService(name: String): Any? {
        // If the helper's wrap returns null, the elvis falls back to a second, unwrapped
        // super.getSystemService call.
        return com.ralrevel.toc.helper.SystemServiceHelper.wrap(super.getSystemService(name)) ?: return super.getSystemService(name)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Runs on the base context before onCreate, so its effect is already in place for every
        // startup task.
        Reflection.unseal(base)
    }


    override fun onCreate() {
        // Assigned before anything else, so startup tasks and helpers that read the companion
        // during init already see this instance.
        application = this

        try {
            super.onCreate()

            ApplicationUtil.init(this)

            // Tasks are handed to the registry in the order written here. A throw from any task
            // constructor or from runAll skips the rest of this block and is only logged below.
            InitTaskRegistry.register(DataLoaderTask())
                    .register(ServiceStartupTask())
                    .register(LoginStartupTask())
                    .register(LocationInitTask())
                    .register(CityInfoTask())
                    .register(HomeInitTask())
                    .register(ComponentInitTask())
                    .register(NoOpTask())
                    .register(ToastStartupTask())
                    .register(ActivityCallbackTask())
                    .register(SdkInitTask())
                    .register(MainStartupTask())
                    .register(HelpInitTask())
                    .runAll()

        } catch (e: Throwable) {
            Log.e("YoujiApp", "Error when init YoujiApp.", e)
        }
        // This sits outside the try, so the subscription still happens if startup failed. The
        // isRegistered check avoids the EventBus error raised when the same subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginClearEvent(event: LoginClearEvent) {
        /** 清信息退出登录 */
        LoginHelper.logoutIfPermitted(this)
    }
}
