package com.branerio.qqresult

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.util.SparseArray

/**
 * Headless fragment that starts activities for result and hands each result (resultCode, data)
 * to the callback registered with its request code.
 */
class ResultFragment : Fragment() {
    private val callbacks = SparseArray<(Int, Intent?) -> Unit>()
    private var nextCode = 1

    fun launch(intent: Intent, callback: (Int, Intent?) -> Unit) {
        val code = nextCode++ and 0xffff
        callbacks.put(code, callback)
        startActivityForResult(intent, code)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = callbacks.get(requestCode) ?: return
        callbacks.remove(requestCode)
        callback(resultCode, data)
    }

    companion object {
        private const val TAG = "com.branerio.qqresult.ResultFragment"

        fun findActivity(context: Context?): Activity? {
            var c = context
            while (c is ContextWrapper) {
                if (c is Activity) return c
                c = c.baseContext
            }
            return null
        }

        /** Starts [intent] from the activity behind [context]; without one it starts it plainly. */
        @JvmStatic
        fun start(context: Context, intent: Intent, callback: (Int, Intent?) -> Unit) {
            val activity = findActivity(context)
            if (activity == null) {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                return
            }
            val fm = activity.fragmentManager
            var fragment = fm.findFragmentByTag(TAG) as ResultFragment?
            if (fragment == null) {
                fragment = ResultFragment()
                fragment.retainInstance = true
                fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
                fm.executePendingTransactions()
            }
            fragment.launch(intent, callback)
        }
    }
}
