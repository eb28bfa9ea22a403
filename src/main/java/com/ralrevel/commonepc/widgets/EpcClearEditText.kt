/*
 * An EditText that shows a clear icon in the right compound drawable slot only while it is focused
 * and holds text, and empties itself when a tap is released over that icon. The view registers
 * itself as its own focus listener and text watcher, and both paths end in setClearIconVisible,
 * which swaps only the right-hand drawable and keeps the other three.
 */
package com.ralrevel.commonepc.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import com.ralrevel.commonepc.R
import org.jetbrains.anko.dip

class EpcClearEditText @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) :
    EditText(context, attributeSet, defStyleAttr),
    TextWatcher,
    View.OnFocusChangeListener {

    private var clearIcon: Drawable? = null

    init {
        initClearIcon()
    }

    private fun initClearIcon() {
        // An icon already placed in the right slot, for example from XML, is reused; the bundled
        // drawable is used only when that slot is empty.
        clearIcon = compoundDrawables[2]
        if (null == clearIcon) {
            clearIcon = resources.getDrawable(R.drawable.epc_ic_clear_edit_text)
        }
        clearIcon?.setBounds(0, 0, context.dip(18), context.dip(18))
        setClearIconVisible(false)
        // Assigning a different focus listener later would replace this one, and the icon would no
        // longer appear on focus.
        onFocusChangeListener = this
        addTextChangedListener(this)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                // a tap released over the right-hand clear icon empties the field
                if (compoundDrawables[2] != null) {
                    // The hit area covers the drawable and its padding: with width 300,
                    // paddingRight 10 and totalPaddingEnd 64, a release at x between 236 and 290
                    // clears the text.
                    val leftEdge = width - totalPaddingEnd
                    val rightEdge = width - paddingRight
                    if (event.x > leftEdge && event.x < rightEdge) {
                        // Clearing fires onTextChanged, which hides the icon while focused; the
                        // event still reaches super so normal cursor handling runs.
                        setText("")
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private var focused = false

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        this.focused = hasFocus
        if (this.focused) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (focused) {
            setClearIconVisible(text.isNotEmpty())
        }
    }

    private fun setClearIconVisible(visible: Boolean) {
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1],
            if (visible) clearIcon else null,
            compoundDrawables[3]
        )
    }
}
