/*
 * Extends SpannableStringBuilder with chainable appends that attach spans only to the newly added
 * text, then puts the result on a TextView, optionally with link clicks enabled.
 */
package com.ralrevel.kotlin.help

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.widget.TextView

class SpanBuilder : SpannableStringBuilder {
    /**
     * With inclusive-exclusive flags, text appended after a span's end falls outside it, so later
     * appends do not inherit earlier styling.
     */
    private val spanFlags = Spanned.SPAN_INCLUSIVE_EXCLUSIVE

    constructor() : super()
    constructor(text: CharSequence?) : super(text)

    /**
     * Append text with spans applied.
     */
    fun appendSpans(sequence: CharSequence?, vararg whats: Any): SpanBuilder {
        // Null or empty input is skipped, so no zero-length span is created; otherwise "cd" added
        // after "ab" gets each span over 2 to 4.
        if (sequence.isNullOrEmpty()) return this
        val start = length
        append(sequence)
        whats.forEach { span ->
            setSpan(span, start, length, spanFlags)
        }
        return this
    }

    fun appendText(sequence: CharSequence?): SpanBuilder {
        if (sequence.isNullOrEmpty()) return this
        append(sequence)
        return this
    }

    /**
     * Append a character.
     */
    fun appendChar(char: Char): SpanBuilder {
        append(char)
        return this
    }

    /**
     * Apply the built text to a TextView.
     */
    fun applyTo(view: TextView?) {
        if (view == null) return
        view.text = this
    }

    /**
     * Apply to TextView and make clickable.
     */
    fun applyToClickable(view: TextView?) {
        applyTo(view)
        // LinkMovementMethod lets ClickableSpans react to taps, and the transparent highlight
        // removes the tint shown on a tapped link.
        view?.movementMethod = LinkMovementMethod.getInstance()
        view?.highlightColor = Color.TRANSPARENT
    }

}
