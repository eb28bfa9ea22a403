/*
 * Counts started activities across the whole app to tell when it moves between foreground and
 * background. It is registered as an Application.ActivityLifecycleCallbacks through the single
 * lazily created instance. Only onActivityStarted and onActivityStopped change state, and
 * isInBackground is the result other code reads.
 */
package com.ralrevel.kotlin.modules.application

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ralrevel.kotlin.help.ClipboardHelper
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import me.leolin.shortcutbadger.ShortcutBadger

/**
 * @description :整个Application声明周期的跟踪器，跟踪Activity的变化
 */

class ActivityLifecycleTracker private constructor() : Application.ActivityLifecycleCallbacks {

    /**
     * 是否调用过 onActivityStarted() 函数，只有当第一次调用过 onActivityStarted() 函数时，让 hasStarted = true
     */
    private var hasStarted = false
    /**
     * 统计所有 Activity 的 onStart() 函数被调用次数，调用一次 onActivityStarted() 其值 ++ ，调用一次 onActivityStopped() 其值 --
     */
    private var startedActivityCount = 0

    /**
     * 整个App是否处于后台的标识
     */
    var isInBackground = false

    /** APP 内的所有 activity 中只要有任意一个 activity 跳到前台，就会调用该函数  */
    override fun onActivityStarted(activity: Activity) {

        // Zero started activities means the app is coming up from the background or launching. The
        // launcher badge is cleared then, unless the privacy prompt still needs to be shown.
        if (startedActivityCount == 0) {
            isInBackground = false
            activity?.let { safeActivity ->
                if (!PrivacyConstants.isNeedShowPrivacy(safeActivity)) {
                    ShortcutBadger.removeCount(safeActivity)
                }
            }
        }
        // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1 and never
        // reaches 0 in between. The check below therefore sees 1 only on a real 0 to 1 change.
        // Since hasStarted is still false at the very first start, the clipboard work runs on each
        // return from the background but not at cold launch.
        startedActivityCount++
        if (startedActivityCount == 1 && hasStarted) {
            ClipboardHelper.runWhenReady(activity)

        }
        hasStarted = true
    }

    /** APP 内的所有 activity 中只要有任意一个 activity 跳到后台，就会调用该函数  */
    override fun onActivityStopped(activity: Activity) {
        startedActivityCount--
        if (startedActivityCount == 0) {
            //当startedActivityCount减至0时，表示整个App切换到后台(即App处于不可见状态)
            isInBackground = true

        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }


    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {}


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }


    override fun onActivityDestroyed(activity: Activity) {

    }

    companion object TrackerCompanion {

        /**
         * The lazy block runs once on first access, so every caller shares this one tracker.
         */
        val instance: ActivityLifecycleTracker by lazy {
            ActivityLifecycleTracker()
        }
    }

}
