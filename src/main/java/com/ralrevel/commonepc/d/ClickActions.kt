/*
 * Finishes activities from the top of the tracked stack downward until it reaches one of three
 * home-screen classes, which stays open.
 */
package com.ralrevel.commonepc.d

import android.util.Log
import com.ralrevel.commonboot.help.ActivityLifecycleListener
import com.ralrevel.commonepc.epc.EpcHomeActivity
import com.ralrevel.commonepc.oem.OemSearchActivity

object ClickActions {

    /**
     * 从栈顶开始结束界面，直到遇到首页为止
     */
    fun finishActivitiesAboveHome() {
        val activityList =
            ActivityLifecycleListener.instance.activityList.reversed()
        Log.w("goBackQuery", activityList.size.toString() + "")
        for (activity in activityList) {
            val className = activity.componentName.className
            Log.w("goBackQuery", className)
            if (className == EpcHomeActivity::class.java.name ||
                className == OemSearchActivity::class.java.name ||
                className == "com.ralrevel.price.activity.MainActivity"
            ) {
                break
            }
            // If none of the listed classes is tracked, every activity in the list is finished.
            activity.finish()
        }
    }
}
