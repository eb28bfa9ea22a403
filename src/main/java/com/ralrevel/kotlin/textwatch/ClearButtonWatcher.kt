package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher
import android.view.View

/**
 * A text change listener which monitors [delete] of [android.widget.EditText].
 * Whenever the [android.widget.EditText] text changes it checks whether the text is empty.
 * If it is empty it hides the [delete] view otherwise shows it.
 *
 * An instance of this class with proper arguments can be set as an [android.text.TextWatcher]
 * of [android.widget.EditText] monitoring the text and showing/hiding [delete].
 */
open class ClearButtonWatcher(private val delete: View) : TextWatcher {
    /**
     * Runs after every change, so clearing the text from code also hides the delete view.
     */
    override fun afterTextChanged(s: Editable) {
        if (s.isEmpty()) {
            delete.visibility = View.GONE
        } else {
            delete.visibility = View.VISIBLE
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

}
