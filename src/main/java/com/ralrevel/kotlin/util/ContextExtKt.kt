/*
 * Kotlin extensions for Android contexts: color lookup, dialing, starting activities with extras,
 * and gating an action behind a login check. The three checkLogin overloads differ only in their
 * receiver, and each hands its lambda to LoginUtils, which decides when the action runs.
 */
package com.ralrevel.kotlin.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.branerio.result.ActivityResultLauncher
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.LoginUtils
import org.jetbrains.anko.internals.AnkoInternals
import rx.Observable

fun Context.color(@ColorRes colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Activity.call(number: String) {
    ClipboardUtils.dial(this, number)
}

//region start Activity
inline fun <reified T : Activity> View.startActivity(vararg params: Pair<String, Any?>) {
    // Each Pair becomes an Intent extra under its key.
    AnkoInternals.internalStartActivity(context, T::class.java, params)
}

inline fun <reified T : Activity> Fragment.startActivityForResult(vararg params: Pair<String, Any?>): Observable<Intent> {

    // context!! throws if the fragment is not attached. The Observable emits the result Intent,
    // and params are passed on as extras.
    return ActivityResultLauncher.get(context!!).startForResult(Intent(context, T::class.java), *params)
}
//endregion

//region check login
fun Context.checkLogin(action: () -> Unit) {
    LoginUtils.checkLogin(this, object : LoginUtils.Callback {
        override fun callBack() {
            action.invoke()
        }
    })
}


fun Activity.checkLogin(action: () -> Unit) {
    // The cast selects the Context form of LoginUtils.checkLogin for an Activity receiver.
    LoginUtils.checkLogin(this as Context, object : LoginUtils.Callback {
        override fun callBack() {
            action.invoke()
        }
    })
}

fun Fragment.checkLogin(action: () -> Unit) {
    // A fragment's context is nullable and is passed on unchanged.
    LoginUtils.checkLogin(context, object : LoginUtils.Callback {
        override fun callBack() {
            action.invoke()
        }
    })
}
//endregion
