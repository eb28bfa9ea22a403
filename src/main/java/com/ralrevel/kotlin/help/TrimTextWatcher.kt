/*
 * Keeps an EditText limited to ASCII letters and digits by stripping everything else after each
 * edit.
 */
package com.ralrevel.kotlin.help

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.regex.Pattern

open class TrimTextWatcher : TextWatcher {

    var editText: EditText

    constructor(editText: EditText) {
        this.editText = editText
    }

    override fun afterTextChanged(s: Editable?) {
        val regex = "[^a-zA-Z0-9]"
        var str = Pattern.compile(regex).matcher(s.toString()).replaceAll("").trim({ it <= ' ' })
        // Writing back triggers afterTextChanged again, but the second pass finds nothing to strip
        // and stops. The cursor then moves to the end. Example: "a b-1" becomes "ab1".
        if (s.toString() != str) {
            editText.setText(str)
            editText.setSelection(str.length)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
}
