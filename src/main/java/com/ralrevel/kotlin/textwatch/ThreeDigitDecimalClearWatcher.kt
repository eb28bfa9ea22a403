/*
 * Restricts an EditText to at most three integer digits and two decimals, while the inherited
 * afterTextChanged toggles the delete view between gone and visible.
 */
package com.ralrevel.kotlin.textwatch

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import java.util.regex.Pattern

/**
 * 限制三位整数，两位小数。需要删除键
 */
class ThreeDigitDecimalClearWatcher(private val editText: EditText, private val delete: View) :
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
        val p =
                Pattern.compile("^(?:0\\.\\d{0,2}|[1-9]\\d{0,2}(?:\\.\\d{0,2})?)$")
        val m = p.matcher(s.toString())

        // A failing text loses its last character, e.g. "1234" becomes "123" and "05" becomes "0";
        // the setText call re-enters this method to check the result.
        if (!m.matches()) {
            val latestText =
                    s.toString().substring(0, s.toString().length - 1)
            editText.setText(latestText)
            editText.setSelection(editText.text.toString().length)
        }
    }
}
