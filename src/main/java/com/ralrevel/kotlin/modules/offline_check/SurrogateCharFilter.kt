/*
 * Rejects an entire inserted chunk when any of its characters is a UTF-16 surrogate or in the
 * other-symbol category.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.text.InputFilter
import android.text.Spanned

/**
 * 拦截emoji输入（代理字符及其他符号）
 */
class SurrogateCharFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {

        for (i in start until end) {
            val type = Character.getType(source[i])
            if (type == Character.SURROGATE.toInt() ||
                    type == Character.OTHER_SYMBOL.toInt()) {
                // Returning an empty string drops the whole insertion, including any valid
                // characters around the blocked one.
                return ""
            }
        }

        // A null return keeps the inserted text unchanged.
        return null

    }
}
