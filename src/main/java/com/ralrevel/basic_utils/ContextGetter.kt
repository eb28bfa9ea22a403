/*
 * Supplies the application Context through static access. A content provider's onCreate stores its
 * context in a shared field. While that field is still null, reflection on
 * android.app.ActivityThread finds the current Application, which is then cached. The provider's
 * query, insert, update, delete and getType return null or -1, so it serves no data.
 */
package com.ralrevel.basic_utils

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.util.Log

class ContextGetter : ContentProvider() {
    companion object {
        /**
         * Shared cache read by getAppContext; written by onCreate and by the first successful
         * reflective lookup.
         */
        private var sContext: Context? = null

        @JvmStatic
        fun getAppContext(): Context {
            var context = sContext
            if (context == null) {
                context = findApplication()
                sContext = context
            }
            // Reached only when neither onCreate nor the reflective lookup supplied a context.
            if (context == null) throw IllegalStateException("ContextGetter context == null")
            return context
        }

        fun findApplication(): Application? {
            try {
                val activityThread = Class.forName("android.app.ActivityThread")
                val thread = getActivityThread()
                // Calls getApplication on the ActivityThread instance; any exception is printed
                // and null is returned.
                val app = activityThread.getMethod("getApplication").invoke(thread)
                return app as Application?
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        private fun getActivityThread(): Any? {
            val activityThread = getActivityThreadField()
            // The static field is tried first; the static currentActivityThread method is the
            // fallback when the field read fails or yields null.
            return activityThread ?: getActivityThreadMethod()
        }

        private fun getActivityThreadField(): Any? {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread")
                activityThreadField.isAccessible = true
                // Passing null as the receiver reads a static field.
                return activityThreadField[null]
            } catch (e: Exception) {
                Log.e("ContextGetter","getActivityThreadInActivityThreadStaticField: ${e.message}")
            }
            return null
        }

        private fun getActivityThreadMethod(): Any? {
            try {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
                return activityThread
            } catch (e: Exception) {
                Log.e("ContextGetter","getActivityThreadInActivityThreadStaticMethod: ${e.message}")
            }
            return null
        }
    }

    /**
     * Returning true reports successful creation; the stored value is this provider's context.
     */
    override fun onCreate(): Boolean {
        sContext = context
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = -1

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = -1

    override fun getType(uri: Uri): String? = null
}
