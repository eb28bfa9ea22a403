/*
 * Gives empty bodies for all three TextWatcher callbacks, so subclasses override only the ones
 * they need.
 */
package com.ralrevel.commonboot.widgets

import android.text.Editable
import android.text.TextWatcher

open class TextWatcherImpl : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
