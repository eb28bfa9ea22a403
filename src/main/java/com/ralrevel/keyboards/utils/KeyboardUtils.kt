package com.ralrevel.keyboards.utils

object KeyboardUtils {
    interface OnKeyboardStateListener {
        fun onKeyboardStateChanged(isShow: Boolean)
    }

    /** The same listener, told through onVisibilityChanged. */
    interface KeyboardVisibilityListener : OnKeyboardStateListener {
        fun onVisibilityChanged(isVisible: Boolean)

        override fun onKeyboardStateChanged(isShow: Boolean) = onVisibilityChanged(isShow)
    }
}
