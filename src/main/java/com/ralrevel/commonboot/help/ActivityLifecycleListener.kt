package com.ralrevel.commonboot.help

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the live activities in the order they were created: the last one is on top. */
class ActivityLifecycleListener private constructor() : Application.ActivityLifecycleCallbacks {
    val activityList = mutableListOf<Activity>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityList.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityList.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        @get:JvmName("instanceValue")
        val instance = ActivityLifecycleListener()

        @JvmStatic
        fun getInstance() = instance
    }
}
