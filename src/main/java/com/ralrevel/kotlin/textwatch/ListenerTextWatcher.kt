/*
 * Adapts a lambda to TextWatcher: after every change the possibly null Editable goes to listener,
 * while the other two callbacks do nothing.
 */
package com.ralrevel.kotlin.textwatch

import android.text.Editable
import android.text.TextWatcher

/**
 *
 *  只实现了afterTextChanged方法，交给监听处理
 *
 */
class ListenerTextWatcher(val listener: (data: Editable?) -> Unit) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        listener.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
