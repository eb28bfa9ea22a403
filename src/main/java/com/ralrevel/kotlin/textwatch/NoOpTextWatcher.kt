package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher

/**
 * A text change listener that does nothing.
 *
 * A no op implementation of [android.text.TextWatcher] to be used
 * when such an object is required but no changes are needed.
 */
open class NoOpTextWatcher : TextWatcher {
    /**
     * Open, so a subclass can override just the callback it needs.
     */
    override fun afterTextChanged(s: Editable) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }
}
