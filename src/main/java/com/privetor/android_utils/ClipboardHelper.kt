/*
 * Waits until the activity's window gains focus, then reads the first item of the primary clip as
 * text and passes it to the callback. The listener removes itself on the first focus gain, so one
 * registration leads to one read. Every path that finds no text passes "" to the callback, never
 * null.
 */
package com.privetor.android_utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.ViewTreeObserver

object ClipboardHelper {

    /**
     * 当窗口获取焦点时 读取剪切板内容
     *
     * @param onRead    若剪切板无内容 回调的str为 ""
     */
    fun readClipboardOnFocus(activity: Activity, onRead: ((String) -> Unit)) {
        // The listener is declared as a nullable var before it is assigned, so the lambda can
        // refer to itself when it unregisters.
        var onWindowFocusChangeListener:ViewTreeObserver.OnWindowFocusChangeListener? = null
        onWindowFocusChangeListener = ViewTreeObserver.OnWindowFocusChangeListener { hasFocus ->
            if (hasFocus) {
                // 只读取一次
                activity.window.decorView.viewTreeObserver.removeOnWindowFocusChangeListener(onWindowFocusChangeListener)
                readClipboardText(activity, onRead)
            }
        }
        activity.window.decorView.viewTreeObserver.addOnWindowFocusChangeListener(onWindowFocusChangeListener)
    }


    private fun readClipboardText(context: Context, onRead: ((String) -> Unit)) {
        val clipboard: ClipboardManager? =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // If the clipboard service is missing, the callback still runs once, with "".
        if (clipboard == null) {
            onRead("")
            return//返回数据
        }
        val clip: ClipData? = clipboard.primaryClip
        // A missing clip and a clip with zero items both take the else branch below and report "".
        if (clip != null && clip.itemCount > 0) { // 从数据集中获取（粘贴）第一条文本数据
            val item: ClipData.Item? = clip.getItemAt(0)
            if (item == null) {
                onRead("")
                return
            }
            // An item whose text is null, for example one that holds only a URI or an intent,
            // reports "". The return passes on onRead's Unit result.
            val content = item.text ?: return onRead("")
            // toString turns a styled CharSequence into a plain String, so any spans are dropped.
            onRead(content.toString())//返回数据
        } else {
            onRead("")
        }
    }


}
