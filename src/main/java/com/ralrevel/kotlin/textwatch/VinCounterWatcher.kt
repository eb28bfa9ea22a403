/*
 * Shows how many of 17 VIN characters are entered, e.g. "5/17", then hands afterTextChanged on to
 * formatter, whose default wraps a ClearButtonWatcher on delete.
 */
package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.ralrevel.price.component.VinEditText

/**
 *
 *  输入17个字符的Vin码。显示数量
 *
 */
class VinCounterWatcher(private val vin: VinEditText,
                        private val num: TextView,
                        private val delete: View,
                        private val formatter: VinEditText.VinFormatWatcher = VinEditText.VinFormatWatcher(vin, object : ClearButtonWatcher(delete) {})
) : TextWatcher by formatter {

    override fun afterTextChanged(s: Editable) {
        num.text = "${vin.getVin().length}/17"
        formatter.afterTextChanged(s)
    }

    // Because these are overridden as empty, the formatter's beforeTextChanged and onTextChanged
    // are not called despite the delegation.
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
