package com.ralrevel.price.component

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText
import androidx.appcompat.widget.AppCompatEditText

/** An input for a VIN: the text is kept upper case, letters and digits only, at most 17 characters. */
class VinEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {

    /** The VIN as typed, without surrounding blanks. */
    fun getVin(): String = text?.toString()?.trim() ?: ""

    fun addFormatWatcher(watcher: VinFormatWatcher) = addTextChangedListener(watcher)

    fun addVinWatcher(watcher: VinFormatWatcher) = addFormatWatcher(watcher)

    fun setVinWatcher(watcher: VinFormatWatcher) = addFormatWatcher(watcher)

    /** Rewrites the text into VIN form, then hands each change on to [watcher]. */
    class VinFormatWatcher(private val editText: EditText, private val watcher: TextWatcher?) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            watcher?.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            watcher?.onTextChanged(s, start, before, count)
        }

        override fun afterTextChanged(s: Editable) {
            val vin = format(s.toString())
            if (vin != s.toString()) {
                // Setting the text calls this watcher again, which then finds it already formatted.
                editText.setText(vin)
                editText.setSelection(vin.length)
                return
            }
            watcher?.afterTextChanged(s)
        }
    }

    companion object {
        const val VIN_LENGTH = 17

        fun format(text: String): String = text.toUpperCase().filter { it in 'A'..'Z' || it in '0'..'9' }.take(VIN_LENGTH)
    }
}
