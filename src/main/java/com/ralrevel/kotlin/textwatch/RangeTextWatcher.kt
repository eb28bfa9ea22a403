package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.ralrevel.price.R
import com.ralrevel.price.interfaces.FilterCheckCallback

/**
 * A text change listener which monitors range editors.
 * Whenever the range editor texts change it checks whether specified range is valid.
 * If it is invalid it shows the error view setting proper editor backgrounds otherwise
 * hides it.
 *
 * An instance of this class with proper arguments can be set as an [android.text.TextWatcher]
 * of range editors monitoring them.
 *
 */
open class RangeTextWatcher(private val lowerEditText: EditText,//低价格输入框
                            private val upperEditText: EditText,//高价格输入框
                            private val errorView: View,
                            private val checkCallback: FilterCheckCallback) :
        BaseTextWatcher() {

    /**
     * Reads both editors rather than s, so one instance can watch either editor.
     */
    override fun afterTextChanged(s: Editable) {
        val lowerText = lowerEditText.text.toString()
        val upperText = upperEditText.text.toString()

        val lower = lowerText.toFloatOrNull()
        val upper = upperText.toFloatOrNull()

        // Resets both editors and hides the error first, so correcting the range clears an earlier
        // error state.
        lowerEditText.setBackgroundResource(R.drawable.mine_shape)
        upperEditText.setBackgroundResource(R.drawable.mine_shape)
        errorView.visibility = View.GONE
        if (lower != null && upper != null) {
            if (lower > upper) {
                lowerEditText.setBackgroundResource(R.drawable.et_error_shape)
                upperEditText.setBackgroundResource(R.drawable.et_error_shape)
                errorView.visibility = View.VISIBLE
            } else {
                // Success is reported only for a valid range other than 0 to 0. Empty or
                // non-numeric text reports nothing.
                if (0f != lower || 0f != upper) {
                    checkCallback.onCheckSuccess()
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
}
