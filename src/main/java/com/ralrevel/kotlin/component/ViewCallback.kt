package com.ralrevel.kotlin.component

import android.view.View

/**
 * Declares a listener notified with a view, with text, or to clear.
 */
interface ViewCallback {
    fun onView(view: View)

    fun onText(text: String)

    fun onClear()

}
