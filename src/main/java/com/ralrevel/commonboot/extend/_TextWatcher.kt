/*
 * Adapts TextWatcher to lambdas. Each setter stores a callback in a nullable field, and the
 * matching override forwards to it. Callbacks that were never set do nothing, and setting one
 * again replaces the earlier one.
 */
package com.ralrevel.commonboot.extend

import android.text.Editable
import android.text.TextWatcher

class _TextWatcher : TextWatcher {

    private var afterTextChanged: ((Editable?) -> Unit)? = null
    private var beforeTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null
    private var onTextChanged: ((CharSequence?, Int, Int, Int) -> Unit)? = null

    fun afterTextChanged(afterTextChanged: (Editable?) -> Unit) {
        this.afterTextChanged = afterTextChanged
    }

    override fun afterTextChanged(s: Editable?) {
        this.afterTextChanged?.invoke(s)
    }

    fun beforeTextChanged(beforeTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        this.beforeTextChanged = beforeTextChanged
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        this.beforeTextChanged?.invoke(s, start, count, after)
    }


    fun onTextChanged(onTextChanged: (CharSequence?, Int, Int, Int) -> Unit) {
        this.onTextChanged = onTextChanged
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        this.onTextChanged?.invoke(s, start, before, count)
    }
}
