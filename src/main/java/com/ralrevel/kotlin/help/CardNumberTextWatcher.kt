/*
 * Formats card-number input in an EditText into groups of four characters separated by spaces,
 * rewriting the whole text after each edit and moving the cursor. beforeTextChanged records
 * whether the edit removes characters, afterTextChanged reads that flag to choose the cursor
 * shift, and selfChanging keeps the watcher from reacting to its own setText.
 */
package com.ralrevel.kotlin.help

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale

open class CardNumberTextWatcher(private val editText: EditText) : TextWatcher {
    private var isDeleting = false
    var selfChanging = true


    override fun afterTextChanged(s: Editable?) {
        if (selfChanging) {
            val pos = editText.selectionStart
            // When the cursor is at 17 and the text has no spaces yet, the reformatted text grows
            // longer, so the cursor goes to the end instead of to a shifted position.
            val needAtEnd = pos == 17 && !s.toString().contains(" ")

            //去空格
            val s1 = s.toString().replace(" ", "").uppercase(Locale.CHINA)
            var s2 = ""
            var newPos = pos
            val chars = s1.toCharArray()
            for (i in chars.indices) {
                // A space goes before indexes 4, 8 and 12 only, so "1234567890123456" becomes
                // "1234 5678 9012 3456", and anything past the sixteenth character stays
                // ungrouped.
                s2 += (if (1 <= i && 15 >= i && i % 4 == 0) " " else "") + chars[i]
            }
            if (isDeleting) {
                newPos = pos - (if (pos % 5 == 0 && pos > 0) 1 else 0)
            } else {
                // Positions 5, 10 and 15 sit at a group boundary, so the cursor steps over the
                // space inserted there.
                newPos = pos + (if (pos % 5 == 0 && pos > 0 && pos < 16) 1 else 0)
            }
            //避免setText再次触发本监听
            selfChanging = false
            editText.setText(s2)
            try {
                editText.setSelection(if (needAtEnd) s2.length else newPos)
            } catch (e: IndexOutOfBoundsException) {

            }
            selfChanging = true
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        isDeleting = after == 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
