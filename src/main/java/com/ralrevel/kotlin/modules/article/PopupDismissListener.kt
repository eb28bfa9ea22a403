/*
 * Restores full window alpha when a popup is dismissed, undoing the dimming that MediaPopup
 * applies.
 */
package com.ralrevel.kotlin.modules.article

import android.widget.PopupWindow
import com.ralrevel.kotlin.help.MorePopupHelper
import com.ralrevel.kotlin.util.isNotNull
import com.peldevia.viewlibrary.mvp.BaseView

internal class PopupDismissListener(private val baseView: BaseView) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // If the view has no activity left, the alpha reset is skipped.
        if (isNotNull(baseView.activity())) {
            MorePopupHelper.setWindowAlpha(baseView.activity(), 1f)
        }
    }
}
