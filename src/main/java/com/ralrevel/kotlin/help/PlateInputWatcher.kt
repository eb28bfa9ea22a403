/*
 * Filters an EditText as the user types, so that it keeps only the listed province and special
 * plate characters, ASCII letters and digits.
 */
package com.ralrevel.kotlin.help

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Pattern

open class PlateInputWatcher(var et: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Keeps province characters, letters and digits, then trims the result
        val pattern = Pattern.compile("[^京津沪渝冀豫云辽晋湘皖鲁鄂苏浙赣新桂甘黑蒙陕吉闽贵粤青藏川宁琼使领警学港澳A-Za-z0-9]")
        val p = pattern.matcher(s.toString())
        val temp = p.replaceAll("")

        val text = temp.trim { it <= ' ' }
        // The text is rewritten only when filtering changed it. setText fires this method again,
        // and on that second pass the text already matches, so nothing is set twice. The cursor is
        // then moved to the end.
        if (s.toString() != text) {
            et.setText(text)
            et.setSelection(text.length)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
