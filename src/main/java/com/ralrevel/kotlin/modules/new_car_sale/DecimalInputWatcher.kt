/*
 * Keeps an EditText holding a decimal number while the user types. Fraction digits beyond
 * decimalPlaces (default 2) are cut off, and a lone "." becomes "0.". A leading zero that is not
 * followed by "." leaves just "0".
 */
package com.ralrevel.kotlin.modules.new_car_sale

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 小数位监听
 */
class DecimalInputWatcher(private val editText: EditText)
    : TextWatcher {
    private var decimalPlaces = 2
    fun setDecimalPlaces(decimalPlaces: Int): DecimalInputWatcher {
        this.decimalPlaces = decimalPlaces
        return this
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (s.toString().contains(".")) {
            // Example with 2 places: "1.234" has 3 digits after the point at index 1, so it is cut
            // to subSequence(0, 4), which is "1.23". setText fires this watcher again on the
            // shortened text.
            if (s.length - 1 - s.toString().indexOf(".") > decimalPlaces) {
                val sequence = s.toString().subSequence(0,
                        s.toString().indexOf(".") + decimalPlaces + 1)
                editText.setText(sequence)
                editText.setSelection(sequence.length)
            }
        }
        if (s.toString().trim() == ".") {
            editText.setText("0$s")
            editText.setSelection(2)
        }
        if (s.toString().startsWith("0")
                && s.toString().trim().length > 1) {
            val vice = s.toString().substring(1, 2)
            if (vice != ".") {
                editText.setText(s.subSequence(0, 1))
                editText.setSelection(1)
                return
            }
        }
    }
}
