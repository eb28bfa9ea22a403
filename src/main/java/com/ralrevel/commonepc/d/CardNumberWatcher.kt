/*
 * Reformats an EditText as the user types into upper-case groups of four separated by spaces, and
 * moves the cursor past added or removed spaces. beforeTextChanged records whether the edit
 * deleted text, and afterTextChanged uses that flag.
 */
package com.ralrevel.commonepc.d

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale

class CardNumberWatcher(private val editText: EditText) : TextWatcher {

    private var deleting = false
    private var selfChanging = true

    override fun afterTextChanged(s: Editable?) {
        if (selfChanging) {
            val position = editText.selectionStart
            val atEnd = position == 17 && !s.toString().contains(" ")
            var real = ""
            //把所以的空格先删除了，然后再把真实位置对应的补上
            var text = s.toString().replace(" ", "")
            text = text.toUpperCase(Locale.CHINA)
            text.toCharArray().forEachIndexed { index, c ->
                real += (if (1 <= index && 15 >= index && index % 4 == 0) " " else "") + c
            }


            //刷新后真实位置
            var realPosition = if (deleting)
                // Positions 5, 10 and 15 sit just after a space: typing a fifth character moves
                // the cursor from 5 to 6, and deleting back to 5 gives 4.
                position - if (position % 5 == 0 && position > 0) 1 else 0
            else
                position + if (position % 5 == 0 && position > 0 && position < 16) 1 else 0

            // setText calls afterTextChanged again, and clearing the flag makes that nested call
            // skip.
            selfChanging = false
            editText.setText(real)

            try {
                editText.setSelection(if (atEnd) (real.length) else realPosition)
            } catch (e: IndexOutOfBoundsException) {

            }
            selfChanging = true
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        deleting = after == 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
