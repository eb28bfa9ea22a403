/*
 * Closes the given popup whenever the view it is attached to is clicked.
 */
package com.ralrevel.kotlin.modules.article

import android.view.View
import android.widget.PopupWindow

internal class BackClickListener(private val popupWindow: PopupWindow) : View.OnClickListener {
    override fun onClick(v: View?) {
        popupWindow.dismiss()
    }
}
