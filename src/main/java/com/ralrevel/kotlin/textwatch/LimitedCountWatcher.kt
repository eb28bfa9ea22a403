/*
 * After each change, writes count minus the current length into num, e.g. count 100 with 30 typed
 * gives 70.
 */
package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class LimitedCountWatcher(private val num: TextView,val count:Int) : TextWatcher {
    override fun afterTextChanged(s: Editable) {
        // Past the limit the label keeps the last value written.
        if(s.length <= count) {
            val remainingLength = count - s.length
            num.text = "还可输入${remainingLength}字"
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }
}
