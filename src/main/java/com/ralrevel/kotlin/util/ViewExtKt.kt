package com.ralrevel.kotlin.util

import android.app.Activity
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.component.image.LoadCallback
import com.ralrevel.kotlin.textwatch.ClearButtonWatcher
import com.ralrevel.price.R
import com.ralrevel.price.util.UIUtil
import com.branerio.library.RefreshLayout
import org.jetbrains.anko.sdk27.coroutines.onClick

fun ImageView.load(url: String?) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, R.drawable.image_replace, this)
    } else {
        ImageLoaderProvider.getLoader().loadImage(context, url, R.drawable.image_replace, this)
    }
}

fun ImageView.loadOrigin(url: String?) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, R.drawable.image_replace, this)
    } else {
        ImageLoaderProvider.getLoader().loadImage(context, url, R.drawable.image_replace, this)
    }
}

fun ImageView.load(url: String?, f: () -> (Unit)) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, R.drawable.image_replace, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithCallback(context, url, this, object : LoadCallback {

            override fun onLoadStart(): Boolean {
                return true
            }

            override fun onLoadSuccess() {
                f()
            }

            override fun isCancelled(): Boolean {
                return true
            }
        } )
    }
}

fun ImageView.loading(url: String?, placeholder: Int = R.drawable.image_replace) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithPlaceholder(context, url, placeholder, this)
    }
}

fun ImageView.loading(url: String?, error: Int, placeholder: Int = R.drawable.image_replace) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithError(context, url, placeholder, error, this)
    }
}

fun ImageView.loading(url: String?, placeholder: Int = R.drawable.image_replace, f: () -> (Unit)) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithCallback(context, url, this, object : LoadCallback{

            override fun onLoadStart(): Boolean {
                return true
            }

            override fun onLoadSuccess() {
                f()
            }

            override fun isCancelled(): Boolean {
                return true
            }
        } )
    }
}

fun ImageView.loadCircle(url: String?, placeholder: Int = R.drawable.image_replace) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        // The placeholder is passed twice, so it also serves as the error image.
        ImageLoaderProvider.getLoader().loadCircle(context, url, placeholder, placeholder, this)
    }
}

fun ImageView.load(url: String?, error: Int) {
    if (url.isNullOrEmpty()) {
        // Unlike the other loaders, an empty url shows the error drawable, not the placeholder.
        ImageLoaderProvider.getLoader().loadResource(context, error, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithError(context, url, R.drawable.image_replace, error, this)
    }
}

fun ImageView.load(resId: Int) {
    ImageLoaderProvider.getLoader().loadResource(context, resId, this)
}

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

/**
 * 输入框双清功能
 */
fun EditText.setDeleteWatcher(deleteView: View) {
    addTextChangedListener(ClearButtonWatcher(deleteView))
    deleteView.onClick { this@setDeleteWatcher.setText("") }
}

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

/**
 * 显示背景渐变
 */
fun PopupWindow.showAtLocationWithBg(
    activity: Activity,
    onDismiss: () -> Unit,
    parent: View,
    gravity: Int,
    x: Int = 0,
    y: Int = 0
) {
    // Dims the activity to 0.5 before showing; the dismiss listener restores 1 and only then calls
    // onDismiss.
    UIUtil.setBackgroundAlpha(activity, 0.5f)
    showAtLocation(parent, gravity, x, y)
    setOnDismissListener {
        UIUtil.setBackgroundAlpha(activity, 1f)
        onDismiss()
    }
}

fun RefreshLayout.badNet(): RefreshLayout {
    val view = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, failureView as ViewGroup, false)
    view.visibility = View.VISIBLE
    a(view)
    return this
}

private fun getCallerLocation(): String {
    val trace = Thread.currentThread().stackTrace
    val element = trace[4]
    // Gives "(File.kt:42) method" for the frame at index 4 of the current stack.
    val fileNameLine = "(${element.fileName}:${element.lineNumber})"
    return "$fileNameLine ${element.methodName}"
}
fun Context.hideKeyboard(view: View){
    // Looks up the service through the given view's context, not this receiver.
    view.context
        .getSystemService(Context.INPUT_METHOD_SERVICE)
        ?.let { it as InputMethodManager }
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
