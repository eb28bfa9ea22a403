/*
 * Kotlin extension helpers for Android views, compiled together with other files into one Java
 * facade class. Every image helper takes the shared loader from ImageLoaderProvider and sends a
 * null or empty URL straight to loadResource with a drawable id; a non-empty URL goes to a loader
 * method chosen by the variant. Other helpers wire a clear button to an EditText, dim the activity
 * behind a popup and give a RefreshLayout its bad-network view. The wrappers at the end only
 * forward to these, and @JvmName gives Java callers distinct static names.
 */
@file:JvmName("ViewExtKt")
@file:JvmMultifileClass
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
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Shows R.drawable.image_replace for a null or empty URL; otherwise that drawable is passed as the
 * placeholder while the URL loads.
 */
fun ImageView.load(url: String?) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, R.drawable.image_replace, this)
    } else {
        ImageLoaderProvider.getLoader().loadImage(context, url, R.drawable.image_replace, this)
    }
}

/**
 * Makes the same loader calls, with the same arguments, as load(url).
 */
fun ImageView.loadOrigin(url: String?) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, R.drawable.image_replace, this)
    } else {
        ImageLoaderProvider.getLoader().loadImage(context, url, R.drawable.image_replace, this)
    }
}

/**
 * f runs only from onLoadSuccess, so it is never called for an empty URL, where the fallback
 * drawable is set through loadResource instead.
 */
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

/**
 * The placeholder also serves as the image for an empty URL; for example, loading(null,
 * R.drawable.x) shows R.drawable.x.
 */
fun ImageView.loading(url: String?, placeholder: Int = R.drawable.image_replace) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithSize(context, url, placeholder, this)
    }
}

/**
 * With a null or empty URL this shows placeholder, not error; error reaches the loader only with a
 * real URL.
 */
fun ImageView.loading(url: String?, error: Int, placeholder: Int = R.drawable.image_replace) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, placeholder, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithSizeAndError(context, url, error, placeholder, this)
    }
}

/**
 * Unlike the other loading variants, placeholder is used here only for the empty-URL case and is
 * not passed to loadWithCallback.
 */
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
        // placeholder fills both drawable arguments of loadCircle.
        ImageLoaderProvider.getLoader().loadCircle(context, url, placeholder, placeholder, this)
    }
}

/**
 * Here an empty URL shows error rather than image_replace, which remains the placeholder for a
 * real URL.
 */
fun ImageView.load(url: String?, error: Int) {
    if (url.isNullOrEmpty()) {
        ImageLoaderProvider.getLoader().loadResource(context, error, this)
    } else {
        ImageLoaderProvider.getLoader().loadWithSizeAndError(context, url, error, R.drawable.image_replace, this)
    }
}

fun ImageView.load(resId: Int) {
    ImageLoaderProvider.getLoader().loadResource(context, resId, this)
}

/**
 * 输入框双清功能
 */
fun EditText.setDeleteWatcher(deleteView: View) {
    addTextChangedListener(ClearButtonWatcher(deleteView))
    // The qualified this is needed because the onClick lambda has its own receiver; setText("")
    // also fires the text watcher added above.
    deleteView.onClick { this@setDeleteWatcher.setText("") }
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
    // Dims the activity before the popup appears; the listener set below restores full alpha 1f.
    UIUtil.setBackgroundAlpha(activity, 0.5f)
    showAtLocation(parent, gravity, x, y)
    // PopupWindow keeps a single dismiss listener, so this replaces any set earlier; onDismiss
    // runs after the alpha is restored.
    setOnDismissListener {
        UIUtil.setBackgroundAlpha(activity, 1f)
        onDismiss()
    }
}

fun RefreshLayout.badNet(): RefreshLayout {
    // attachToRoot is false, so the view gets this layout's params but is not added as a child;
    // setBadNetworkView receives it instead.
    val view = LayoutInflater.from(context).inflate(R.layout.layout_bad_network1, this, false)
    view.visibility = View.VISIBLE
    setBadNetworkView(view)
    // Returning the layout lets calls chain.
    return this
}

/**
 * Builds a string such as "(Main.kt:12) onCreate" from the frame at index 4 of the current
 * thread's stack trace; the index throws if the stack has fewer than five frames.
 */
private fun getCallerLocation(): String {
    val trace = Thread.currentThread().stackTrace
    val element = trace[4]
    val fileNameLine = "(${element.fileName}:${element.lineNumber})"
    return "$fileNameLine ${element.methodName}"
}

fun EditText.bindDeleteWatcher(deleteView: View) = setDeleteWatcher(deleteView)

/**
 * The JvmName prevents a clash with the extension above, which compiles to the same static
 * signature (EditText, View).
 */
@JvmName("bindDeleteWatcherOf")
fun bindDeleteWatcher(editText: EditText, deleteView: View) = editText.setDeleteWatcher(deleteView)

fun EditText.bindClear(deleteView: View) = setDeleteWatcher(deleteView)

fun ImageView.loadImage(url: String?) = load(url)

@JvmName("loadImageOf")
fun loadImage(imageView: ImageView, url: String?) = imageView.load(url)

fun ImageView.loadImageOrigin(url: String?) = loadOrigin(url)

@JvmName("loadImageOriginOf")
fun loadImageOrigin(imageView: ImageView, url: String?) = imageView.loadOrigin(url)

fun ImageView.loadImageWithError(url: String?, error: Int) = load(url, error)

@JvmName("loadImageWithErrorOf")
fun loadImageWithError(imageView: ImageView, url: String?, error: Int) = imageView.load(url, error)

fun ImageView.loadImageWithPlaceholder(url: String?, placeholder: Int = R.drawable.image_replace) = loading(url, placeholder)

/**
 * The named argument f = f selects the loading overload that takes a callback and leaves
 * placeholder at its default.
 */
fun ImageView.loadImageWithPlaceholderAndCallback(url: String?, f: () -> Unit) = loading(url, f = f)

fun ImageView.loadImageResource(resId: Int) = load(resId)

@JvmName("loadImageResourceOf")
fun loadImageResource(imageView: ImageView, resId: Int) = imageView.load(resId)

fun ImageView.loadCircleImage(url: String?, placeholder: Int = R.drawable.image_replace) = loadCircle(url, placeholder)

/**
 * Unlike the extension form, placeholder has no default here, and the JvmName avoids the identical
 * (ImageView, String, int) signature.
 */
@JvmName("loadCircleImageOf")
fun loadCircleImage(imageView: ImageView, url: String?, placeholder: Int) = imageView.loadCircle(url, placeholder)

fun ImageView.clearImage() = clear()
