package com.ralrevel.kotlin.modules.mix_plate

import android.view.View
import android.widget.PopupWindow

/** Closes the popup when the cancel button is tapped. */
internal class CancelClickListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Only dismisses, so the selection callback never runs and nothing is chosen.
        window.dismiss()
    }
}
