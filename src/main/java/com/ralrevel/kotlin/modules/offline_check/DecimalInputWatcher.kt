/*
 * Limits an EditText to a number below 100 with at most two decimal places, removing the last
 * typed character whenever the text breaks that rule.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.ralrevel.commonboot.extend.safeToFloat
import com.ralrevel.kotlin.textwatch.ClearButtonWatcher
import com.ralrevel.price.modules.MVPActivity
import java.util.regex.Pattern

class DecimalInputWatcher(private val editText: EditText, private val delete: View, private val activity: MVPActivity) : ClearButtonWatcher(delete) {


    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Empty text and a lone "0" are accepted as they are, because either one can still grow
        // into a valid value.
        if (TextUtils.isEmpty(s.toString()) || s.toString() == "0")
            return
        
        // A leading dot becomes "0." with the cursor after it. The setText call fires this watcher
        // again, and "0." then passes the pattern.
        if (s[0] == '.') {
            editText.setText("0.")
            editText.setSelection(2)
            return
        }

        //只允许小于100且最多两位小数的数字
        val regex = """^(?:0\.\d{0,2}|[1-9]\d?(?:\.\d{0,2})?)$"""
        val p = Pattern.compile(regex)
        val m = p.matcher(s.toString())
        // This only drops the last character, not the one just typed. For example "00" fails and
        // is cut back to "0", which then returns early on the re-triggered call.
        if (!m.matches()) {
            editText.setText(s.toString().substring(0, s.toString().length - 1))
            editText.setSelection(editText.text.toString().length)
            // The message only appears when an over-limit whole number causes the rejection. "123"
            // is cut to "12" and shows it, while "0.123" becomes "0.12" silently.
            if (s.toString().length > 2 && s.toString().safeToFloat() >= 100)
                activity.showMessage("公里数小于100万")
        }
    }
}
