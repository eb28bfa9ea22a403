package com.ralrevel.kotlin.help

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import java.util.regex.Pattern

open class PlateInputWatcher(var et: EditText) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Keeps province characters, letters and digits, then trims the result
        val pattern = Pattern.compile("[^(京|津|沪|渝|冀|豫|云|辽|晋|湘|皖|鲁|鄂|苏|浙|赣|新|桂|甘|黑|蒙|陕|吉|闽|贵|粤|青|藏|川|宁|琼|使|领|警|学|港|澳),^A-Za-z0-9]")
        val p = pattern.matcher(s.toString())
        val temp = p.replaceAll("")

        val text = temp.trim { it <= ' ' }
        // setText fires afterTextChanged again; this check ends that loop once the text is already
        // filtered.
        if (s.toString() != text) {
            et.setText(text)
            // Replacing the text resets the cursor, so it goes back to the end.
            et.setSelection(text.length)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
