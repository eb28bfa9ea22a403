/*
 * Limits an EditText to a number with up to four integer digits and two decimals by rewriting the
 * text inside onTextChanged.
 */
package com.ralrevel.kotlin.textwatch

import android.text.TextUtils
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 限制四位整数，两位小数

 */
open class FourDigitDecimalWatcher(private val editText: EditText) : BaseTextWatcher() {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s.toString()) || s.toString() == "0") {
            return
        }
        // A leading dot is rewritten to "0." with the cursor after it, which the regex accepts on
        // the re-entrant call that setText triggers.
        if (s[0] == '.') {
            editText.setText("0.")
            editText.setSelection(2)
            return
        }
        val p =
                Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,3}(?:\\.\\d{0,2})?)$")
        val m = p.matcher(s.toString())

        if (!m.matches()) {
            val latestText =
                    s.toString().substring(0, s.toString().length - 1)
            editText.setText(latestText)
            editText.setSelection(editText.text.toString().length)
        }
    }
}
