@file:JvmName("ViewExtKt")
@file:JvmMultifileClass

package com.ralrevel.kotlin.util

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.SparseArray
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

fun ImageView.clear() {
    this.setImageDrawable(BitmapDrawable())
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.hide() {
    this.visibility = View.INVISIBLE
}

/**
 * false uses GONE, freeing layout space; isShowHide uses INVISIBLE and keeps it.
 */
inline fun View.isShow(flag: Boolean){
    if (flag) {
        show()
    } else {
        gone()
    }
}

inline fun View.isShowHide(flag: Boolean){
    if (flag) {
        show()
    } else {
        hide()
    }
}

/**
 * 防多重点击
 */
fun View.singleClick(listener: (View) -> (Unit)) {
    // The flag is captured per call, so each view keeps its own lock: after a click, later clicks
    // are ignored until the reset posted 1500 ms later runs.
    var clickable = true
    this.setOnClickListener {
        if (clickable) {
            clickable = false
            listener(it)
            postDelayed({ clickable = true }, 1500)
        }
    }
}

inline fun Any?.ignore(){}

fun <T : View> View.getView(id: Int): T {

    // Found child views are cached in a SparseArray kept in this view's tag; any other object
    // already in the tag is replaced by a new cache.
    var viewSparse = this.tag as? SparseArray<View> ?: SparseArray()
    var childView = viewSparse.get(id)
    // An id that isn't found stores null, which reads back as a miss, so findViewById runs again
    // on the next call.
    if (childView == null) {
        childView = findViewById(id)
        viewSparse.put(id, childView)
    }
    this.tag = viewSparse
    // Unchecked cast: asking for the wrong T throws ClassCastException where the caller uses the
    // result.
    return childView as T
}

fun Context.hideKeyboard(view: View){
    // Looks up the service through the given view's context, not this receiver.
    view.context
        .getSystemService(Context.INPUT_METHOD_SERVICE)
        ?.let { it as InputMethodManager }
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun View.showView() = show()

fun View.goneView() = gone()

fun View.hideView() = hide()

fun View.showOrGone(flag: Boolean) = isShow(flag)

fun View.visible(flag: Boolean = true) = isShow(flag)

@JvmName("showViewOf")
fun showView(view: View) = view.show()

@JvmName("goneViewOf")
fun goneView(view: View) = view.gone()

@JvmName("showOrGoneOf")
fun showOrGone(view: View, flag: Boolean) = view.isShow(flag)

fun View.setSingleClickListener(listener: View.OnClickListener) = singleClick { listener.onClick(it) }

fun setSingleClickListener(view: View, listener: (View) -> Unit) = view.singleClick(listener)

fun View.onSingleClick(listener: (View) -> Unit) = singleClick(listener)

fun <T : View> View.findChild(id: Int): T = getView(id)
