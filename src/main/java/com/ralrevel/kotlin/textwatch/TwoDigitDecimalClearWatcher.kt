/*
 * Restricts an EditText to at most two integer digits and two decimals, while the inherited
 * afterTextChanged hides the delete view when the text is empty and shows it otherwise.
 */
package com.ralrevel.kotlin.textwatch

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 限制两位整数，只允许两位小数。且显示删除按钮
 */
class TwoDigitDecimalClearWatcher(private val editText: EditText, private val delete: View) :
        ClearButtonWatcher(delete) {
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (TextUtils.isEmpty(s.toString()) || s.toString() == "0") {
            return
        }
        if (s[0] == '.') {
            editText.setText("0.")
            editText.setSelection(2)
            return
        }
        // Accepts "0." to "0.99" and 1 to 99 with up to two decimals, so "100" fails and is cut
        // back to "10".
        val p =
                Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d?(?:\\.\\d{0,2})?)$")
        val m = p.matcher(s.toString())

        if (!m.matches()) {
            val latestText =
                    s.toString().substring(0, s.toString().length - 1)
            editText.setText(latestText)
            editText.setSelection(editText.text.toString().length)
        }
    }
}
