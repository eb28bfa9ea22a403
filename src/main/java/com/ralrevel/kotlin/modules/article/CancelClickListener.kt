/*
 * Dismisses the given popup on every click of its view, the same way the back listener does.
 */
package com.ralrevel.kotlin.modules.article

import android.view.View
import android.widget.PopupWindow

internal class CancelClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
    }
}
