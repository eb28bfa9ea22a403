/*
 * An EditText that shows a clear icon at its end only while it has focus and holds text, and
 * empties the text when that icon is tapped. Construction picks the icon and registers the view as
 * its own focus and text listener. Focus and text changes then toggle the icon by swapping the
 * right compound drawable, and the touch handler tests whether a release lands in that drawable's
 * strip.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.ralrevel.price.R
import org.jetbrains.anko.dip

class ClearEditText2 : EditText, TextWatcher, View.OnFocusChangeListener {

    private var clearIcon: Drawable? = null

    /**
     * Holds the last focus state so that text edits show the icon only while the field is focused.
     */
    private var focused: Boolean = false

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attributeSet: AttributeSet?
    ) : this(context, attributeSet, android.R.attr.editTextStyle)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        setupClearIcon()
    }

    private fun setupClearIcon() {
        // Index 2 is the right-hand drawable, so an icon set in XML takes precedence over the
        // default one.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.drawable.ic_clear_edit_text)
        }

        // setCompoundDrawables draws with the drawable's existing bounds, so they must be set
        // here, to an 18 dp square.
        clearIcon?.setBounds(0, 0, context.dip(18), context.dip(18))
        setClearIconVisible(false)

        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // totalPaddingEnd covers the drawable plus its padding, so with width 300,
                // totalPaddingEnd 60 and paddingRight 10 a release between x 240 and 290 clears
                // the text.
                val touchable = event.x > width - totalPaddingEnd
                        && event.x < width - paddingRight
                if (touchable) {
                    this.setText("")
                }
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        focused = hasFocus
        if (focused) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (focused) {
            setClearIconVisible(text.isNotEmpty())
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun afterTextChanged(s: Editable?) {}

    private fun setClearIconVisible(visible: Boolean) {
        val clearIcon = if (visible) clearIcon else null
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            clearIcon,
            compoundDrawables[3]
        )
    }
}
