/*
 * Formats the watched EditText as an uppercase card number grouped in fours, such as "1234 5678
 * 9". beforeTextChanged records whether the edit deletes. afterTextChanged uses that flag to shift
 * the cursor around spaces, then rebuilds the text. selfChanging is off during setText, so the
 * nested callback leaves the text alone.
 */
package com.ralrevel.keyboards.formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.Locale

/**
 * 说明： 用于银行卡号格式化
 */
class BankCardTextWatcher constructor(
        private val editText: EditText
): TextWatcher {


    private var deleting  = false
    private var selfChanging = true

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        deleting = after == 0
    }


    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (selfChanging) {
            var cursorIndex = editText.selectionStart
            // A cursor at 17 with no spaces in the text means a run of plain characters was
            // entered at once, and the cursor is then sent to the end.
            val hasSpace = (cursorIndex == 17)
                    && !s.toString().contains(" ")
            //去除空格
            val textStr = s.toString().replace(" ", "").uppercase(Locale.CHINA)
            //在需要添加空格的地方添加空格，不用的都是空字符串,最容易出现问题的地方是：最后一位字符后面是否需要添加,所以这步可以放到最后
            val buffer = textStr.toCharArray()
            var spaceString = ""
            for (i in buffer.indices) {
                // Spaces go only before indices 4, 8 and 12, so characters past the sixteenth stay
                // ungrouped.
                val addString = if (i in 1..15 && i % 4 == 0) //如果是四的倍数就添加空格
                    " "
                else
                    ""
                spaceString = spaceString + addString + buffer[i]
            }
            // Typing a fifth digit into "1234" leaves the cursor at 5, and it moves to 6 in "1234
            // 5". Deleting "5" from "1234 5" leaves cursor 5, which drops to 4 in "1234".
            cursorIndex = if (deleting) { //如果是删除，再加它就会把字删掉
                cursorIndex -
                        if (cursorIndex % 5 == 0 && cursorIndex > 0)
                            1
                        else
                            0
            } else { //否则就会不允许输入，导致输入一个数字就添加一个空格
                cursorIndex +
                        if (cursorIndex % 5 == 0 && cursorIndex > 0 && cursorIndex < 16)
                            1
                        else
                            0
            }
            selfChanging = false
            editText.setText(spaceString)

            try {
                if (hasSpace){
                    spaceString.length
                }else{
                    cursorIndex
                }.apply {
                    editText.setSelection(this)
                }
            } catch (error: IndexOutOfBoundsException) {
                // 光标位置越界时忽略
            }
            selfChanging = true
        }
    }
}
