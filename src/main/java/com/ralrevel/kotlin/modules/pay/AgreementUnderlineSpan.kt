/*
 * Span that turns underlining off for the text it covers, despite extending UnderlineSpan.
 */
package com.ralrevel.kotlin.modules.pay

import android.text.TextPaint
import android.text.style.UnderlineSpan

class AgreementUnderlineSpan : UnderlineSpan() {

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
    }
}
