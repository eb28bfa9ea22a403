/*
 * Removes every character that is not an ASCII letter or digit from the watched EditText after
 * each edit, then writes the cleaned text back with the cursor at its end. The watcher keeps no
 * state. It writes back only when the cleaned text differs, so the nested afterTextChanged that
 * setText triggers sees equal strings and stops.
 */
package com.ralrevel.keyboards.formatter

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * 仅 数字与字母组合
 */
class AlnumTextWatcher(var editText: EditText) : TextWatcher {


    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }


    override fun afterTextChanged(s: Editable?) {
        //如果不包含字母或者数字则忽略
        val regex: String = "[^a-zA-Z0-9]"
        // Any single character outside a-z, A-Z and 0-9 matches, so "a b-1" becomes "ab1".
        val pattern: Pattern = Pattern.compile(regex)
        val matcher: Matcher = pattern.matcher(s.toString())
        /* 如果输入字符为非法字符，则将非法字符全部替换为空字符*/
        val out: String = matcher.replaceAll("")

        // 去除首尾空白字符
        var endIndex = out.length - 1
        var isCode = false
        var startIndex = 0
        // The loop scans inward: it advances startIndex past characters at or below space, then
        // pulls endIndex back the same way.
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
