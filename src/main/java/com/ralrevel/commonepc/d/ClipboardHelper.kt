/*
 * Puts plain text on the system clipboard as the primary clip, under the label "Label".
 */
package com.ralrevel.commonepc.d

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {
    /**
     * 使用系统剪贴板
     *
     * @param context
     * @param str    要复制的文本
     */
    fun copyToClipboard(context: Context, str: String) {
        val clipboard =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
        val clip = ClipData.newPlainText("Label", str)
        // If the clipboard service is unavailable, nothing is copied and no error is raised.
        clipboard?.setPrimaryClip(clip)
    }
}
