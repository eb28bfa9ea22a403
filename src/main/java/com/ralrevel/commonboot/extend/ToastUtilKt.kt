/*
 * Context and Fragment toast shortcuts that forward to ToastUtil and ignore their receiver.
 */
package com.ralrevel.commonboot.extend

import android.content.Context
import androidx.fragment.app.Fragment

fun Context.toast(msg:CharSequence?) {
    ToastUtil.toast(msg)
}

fun Fragment.toast(msg:CharSequence?) {
    ToastUtil.toast(msg)
}
