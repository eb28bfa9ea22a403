package com.ralrevel.kotlin.modules.mix_plate

import android.widget.PopupWindow

/** Dismiss callback that does nothing. */
internal object NoOpDismissListener : PopupWindow.OnDismissListener {
    /**
     * Dismissal triggers no follow-up action.
     */
    override fun onDismiss() {
        // no-op
    }
}
