/*
 * A ContentProvider that the platform creates early in the app's process, used only to capture the
 * application context. As registered activity lifecycle callbacks, it also remembers the most
 * recently resumed activity. getContext prefers that activity, which is held weakly, then falls
 * back to the application context, and throws when neither is available. The provider's data
 * operations serve nothing.
 */
package com.ralrevel.core

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import java.lang.ref.WeakReference

class ContextGetter : ContentProvider(), Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Set in onCreate, so getInstance throws before the provider has been created.
         */
        private lateinit var instance: ContextGetter
        private var appContext: Context? = null
        /**
         * Weak so that a finished activity can be collected. It is never cleared on pause or
         * destroy, so it may point to an activity no longer in front until the next resume or
         * garbage collection.
         */
        private var activeContext: WeakReference<Context?>? = null

        fun getContext(): Context {
            val activeContext = activeContext
            // For example, while a resumed activity is still alive, that activity is returned.
            // Once its reference is cleared, the application context is used instead.
            return (if (activeContext != null) activeContext.get() else null) ?: appContext
            ?: throw IllegalStateException("ContextGetter context == null")
        }

        fun getInstance(): ContextGetter = instance
    }

    override fun onCreate(): Boolean {
        appContext = this.context
        instance = this
        return false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {
        // Each resume replaces the previous reference.
        activeContext = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    /**
     * Queries, getType and insert all return null. Delete and update return -1.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        return -1
    }
}
