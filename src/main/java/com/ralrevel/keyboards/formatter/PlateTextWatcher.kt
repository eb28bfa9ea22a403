/*
 * Keeps only the plate characters listed in the pattern, plus ASCII letters and digits, in the
 * watched EditText. It removes everything else after each edit and writes the result back with the
 * cursor at the end. No state is kept. The write-back runs only when the cleaned text differs, so
 * the nested afterTextChanged caused by setText has nothing left to change.
 */
package com.ralrevel.keyboards.formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 仅 车牌省份简称、数字与字母组合
 */
class PlateTextWatcher(var editText: EditText) : TextWatcher {


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


    override fun afterTextChanged(s: Editable?) {
        // Any single character outside the listed set matches, so "京A·12 3" becomes "京A123".
        val regex: String = "[^京津沪渝冀豫云辽晋湘皖鲁鄂苏浙赣新桂甘黑蒙陕吉闽贵粤青藏川宁琼使领警学港澳" +
                "A-Za-z0-9]"
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(s.toString())
        /* 如果输入字符为非法字符，则将非法字符全部替换为空字符*/
        val out: String = matcher.replaceAll("")

        // 去除首尾空白字符
        var endIndex = out.length - 1
        var isCode = false
        var startIndex = 0
        // The loop trims from the front first, then from the back, skipping characters at or below
        // space.
        while (startIndex <= endIndex) {
            val c = if (!isCode) out[startIndex] else out[endIndex]
            val isBlank = c <= ' '
            if (!isBlank) {
                if (!isCode) {
                    isCode = true
                } else {
                    break
                }
            } else {
                if (!isCode) startIndex++ else endIndex--
            }
        }
        val trimmed = out.substring(startIndex, endIndex + 1)

        if (s.toString() != trimmed){
            editText.setText(trimmed)
            editText.setSelection(trimmed.length)
        }
    }
}
