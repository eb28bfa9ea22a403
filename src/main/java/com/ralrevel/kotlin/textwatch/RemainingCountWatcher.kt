package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * A text change listener which displays remaining count of characters to input.
 * Whenever the watched text changes, it displays
 * remaining count of characters to input in [num].
 *
 * An instance of this class with proper arguments can be set as an [android.text.TextWatcher]
 * of an [android.widget.EditText] so as to display remaining count of characters in [num].
 *
 */
class RemainingCountWatcher(private val num: TextView) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // Above 256 characters the label keeps its last value instead of showing a negative count.
        if(s.length <= 256) {
            // For example, 250 characters gives 6 remaining.
            val remainingLength = 256 - s.length
            num.text = "还可输入${remainingLength}字"
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }
}
