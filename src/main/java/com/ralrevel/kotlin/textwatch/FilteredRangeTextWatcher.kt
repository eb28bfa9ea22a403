/*
 * Keeps a price range valid. Typing in the watched box is filtered through
 * FourDigitDecimalWatcher. After each change both bounds are re-read and compared, and the two
 * boxes and errorView are flagged when the lower bound exceeds the upper. The optional callback is
 * then notified whatever the comparison gave.
 */
package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.view.View
import android.widget.EditText
import com.ralrevel.price.R
import com.ralrevel.price.interfaces.FilterCheckCallback

/**
 *
 *  过滤小数点后2位的范围输入框
 *
 */
open class FilteredRangeTextWatcher(editText: EditText,
                                    private val lowerEditText: EditText,//低价格输入框
                                    private val upperEditText: EditText,//高价格输入框
                                    private val errorView: View,
                                    private val checkCallback: FilterCheckCallback?

) :
        FourDigitDecimalWatcher(editText) {

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)
    }

    override fun afterTextChanged(s: Editable) {
        val lowerText = lowerEditText.text.toString()
        val upperText = upperEditText.text.toString()

        val lower = lowerText.toFloatOrNull()
        val upper = upperText.toFloatOrNull()

        // Backgrounds are reset first so a previous error clears once the range is fixed or a
        // bound is emptied; an empty or unparsable bound yields null and skips the comparison.
        lowerEditText.setBackgroundResource(R.drawable.mine_shape)
        upperEditText.setBackgroundResource(R.drawable.mine_shape)
        errorView.visibility = View.GONE
        if (lower != null && upper != null) {
            if (lower > upper) {
                lowerEditText.setBackgroundResource(R.drawable.et_error_shape)
                upperEditText.setBackgroundResource(R.drawable.et_error_shape)
                errorView.visibility = View.VISIBLE
            }
        }

        checkCallback?.onCheckSuccess()
    }


}
