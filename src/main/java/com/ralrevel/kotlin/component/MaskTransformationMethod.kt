package com.ralrevel.kotlin.component

import android.text.method.ReplacementTransformationMethod

/** Shows typed letters in upper case (or in lower case when upperCase is false); the text itself is kept. */
class MaskTransformationMethod(private val upperCase: Boolean) : ReplacementTransformationMethod() {
    private val lower = CharArray(26) { 'a' + it }
    private val upper = CharArray(26) { 'A' + it }

    override fun getOriginal(): CharArray = if (upperCase) lower else upper

    override fun getReplacement(): CharArray = if (upperCase) upper else lower
}

typealias AsteriskPasswordTransformationMethod = MaskTransformationMethod
