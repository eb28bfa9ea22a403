package com.ralrevel.kotlin.ext

import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.showOrGone as utilShowOrGone
import com.ralrevel.kotlin.util.singleClick

fun View.show() { visibility = View.VISIBLE }

fun View.showView() = show()

fun View.gone() = goneView()

fun View.hide() = hideView()

fun View.invisible() = hideView()

fun View.visible(flag: Boolean = true) = utilShowOrGone(flag)

fun View.visibleOrGone(flag: Boolean) = utilShowOrGone(flag)

fun View.visibleIf(flag: Boolean) = utilShowOrGone(flag)

fun View.showOrGone(flag: Boolean) = utilShowOrGone(flag)

fun View.click(listener: (View) -> Unit) = setOnClickListener { listener(it) }

fun View.news(listener: (View) -> Unit) = singleClick(listener)

fun View.setSingleClickListener(listener: (View) -> Unit) = singleClick(listener)

fun Fragment.postDelayedView(delayMillis: Long, action: () -> Unit) {
    view?.postDelayed({ action() }, delayMillis)
}

fun Any.logD(msg: String?) {
    Log.d(javaClass.simpleName, msg.orEmpty())
}

object CommonExt {
    @JvmStatic fun show(view: View) = view.show()
    @JvmStatic fun gone(view: View) = view.gone()
}
