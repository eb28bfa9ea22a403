/*
 * A startup task that branches on the privacy prompt. While PrivacyConstants still reports that
 * the prompt is needed, it only calls PushShareController.preInit and returns. Otherwise it calls
 * BuglyInitializer and runs a one-time PushShareController.initAll. In the main process it then
 * initializes ShareInstall and calls the controller's onUserLogin. Last, it starts a thread for
 * IMManager2.init, so that call does not block execute.
 */
package com.ralrevel.kotlin.modules.application.startup

import android.content.Context
import android.os.Process
import com.ralrevel.kotlin.modules.application.BuglyInitializer
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.modules.application.PushShareController
import com.ralrevel.kotlin.modules.im.IMManager2
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.sh.sdk.shareinstall.ShareInstall
import com.tencent.imsdk.session.SessionWrapper

class MainStartupTask : InitTask {

    override fun execute() {
        val context: Context = DingjiaApplication.instance
        if (PrivacyConstants.isNeedShowPrivacy(context)) {
            PushShareController.preInit(context)
            return
        }
        BuglyInitializer.initBugly(isTestOnly)
        // initAll runs only when the controller reports that it is not yet initialized, so
        // repeated executions skip it.
        if (!PushShareController.isInitialized())
            PushShareController(context).initAll()
        // SessionWrapper decides whether this is the main process, and this check keeps the
        // install SDK and the login hook out of any other process.
        if (SessionWrapper.isMainProcess(context)) {
            ShareInstall.getInstance().init(context)
            PushShareController.instance.onUserLogin()
        }

        object : Thread() {
            override fun run() {
                super.run()
                if (SessionWrapper.isMainProcess(context)) {
                    IMManager2.init(context)
                }
                // The priority drops only after IMManager2.init has returned, so the init itself
                // runs at the thread's starting priority.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            }
        }.start()
    }

}
