package com.peldevia.utillibrary

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/** Short toasts; a null context or an empty message shows nothing. */
object ToastUtil2 {
    @JvmStatic
    @JvmOverloads
    fun show(context: Context?, msg: CharSequence?, gravity: Int = Gravity.NO_GRAVITY) {
        if (context == null || msg.isNullOrEmpty()) return
        val toast = Toast.makeText(context.applicationContext, msg, Toast.LENGTH_SHORT)
        if (gravity != Gravity.NO_GRAVITY) toast.setGravity(gravity, 0, 0)
        toast.show()
    }

    @JvmStatic fun showToast(context: Context?, msg: CharSequence?) = show(context, msg)
    @JvmStatic fun showMessage(context: Context?, msg: CharSequence?) = show(context, msg)

    @JvmStatic
    @JvmOverloads
    fun showSuccess(context: Context?, msg: CharSequence?, gravity: Int = Gravity.NO_GRAVITY) = show(context, msg, gravity)

    @JvmStatic
    @JvmOverloads
    fun showFailure(context: Context?, msg: CharSequence?, gravity: Int = Gravity.NO_GRAVITY) = show(context, msg, gravity)
}

object ToastUtil {
    @JvmStatic
    @JvmOverloads
    fun show(context: Context?, msg: CharSequence?, gravity: Int = Gravity.NO_GRAVITY) = ToastUtil2.show(context, msg, gravity)

    @JvmStatic fun showToast(context: Context?, msg: CharSequence?) = ToastUtil2.show(context, msg)
}
