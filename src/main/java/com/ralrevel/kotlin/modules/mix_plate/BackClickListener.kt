package com.ralrevel.kotlin.modules.mix_plate

import android.view.View
import android.widget.PopupWindow

/** Closes the popup when the back button is tapped. */
internal class BackClickListener(private val window: PopupWindow) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Same as cancel: dismisses without calling the selection callback.
        window.dismiss()
    }
}
