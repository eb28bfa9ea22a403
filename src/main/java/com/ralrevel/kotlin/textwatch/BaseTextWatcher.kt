/*
 * Gives each TextWatcher callback an empty body, so subclasses such as FourDigitDecimalWatcher and
 * RangeTextWatcher override only the callbacks they need.
 */
package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher

/**
 *
 *  只实现了TextWatcher 方法，不做额外处理。
 *
 */
abstract class BaseTextWatcher : TextWatcher {
    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
