/*
 * Starts the reified Activity type T with an intent whose extras Anko builds from the key-value
 * pairs. Each overload returns the QQResult.Builder from ResultStarter, which is used to handle
 * the result. The three overloads differ only in the receiver they pass as the starter.
 */
package com.ralrevel.commonboot.extend

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.ResultStarter
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivityResult(vararg params: Pair<String, Any?>): QQResult.Builder {
    return ResultStarter.startForResult(this, AnkoInternals.createIntent(this, T::class.java, params))
}

inline fun <reified T : Activity> Activity.startActivityResult(vararg params: Pair<String, Any?>): QQResult.Builder {
    return ResultStarter.startForResult(this, AnkoInternals.createIntent(this, T::class.java, params))
}


inline fun <reified T : Activity> Fragment.startActivityResult(vararg params: Pair<String, Any?>): QQResult.Builder {
    // requireActivity throws when the fragment is not attached, so call this only while it is
    // attached.
    return ResultStarter.startForResult(requireActivity(), AnkoInternals.createIntent(requireActivity(), T::class.java, params))
}
