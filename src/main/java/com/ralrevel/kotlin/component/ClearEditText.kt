/*
 * An EditText that shows a clear icon in its right compound drawable slot while it has focus and
 * holds text, and empties its text when that icon is tapped. applyAttributes registers the view
 * itself as its own focus listener and text watcher. Both of those paths toggle the icon by
 * rewriting only the right drawable, while onTouchEvent tests the tap position before passing the
 * event on.
 */
package com.ralrevel.kotlin.component

import org.jetbrains.anko.dip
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

/**
 * 带删除按钮的EditText
 */
class ClearEditText : EditText, TextWatcher, View.OnFocusChangeListener {
    private var clearIcon: Drawable? = null  //删除按钮的图标
    /**
     * Mirrors the focus state from onFocusChange, so text changes only show the icon while the
     * field is being edited.
     */
    private var focused = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        android.R.attr.editTextStyle
    )

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attributeSet, defStyleAttr) {
        applyAttributes(attributeSet)
    }

    private fun applyAttributes(attributeSet: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attributeSet,
            R.styleable.ClearEditText
        )
        // The icon size in dp comes from the first ClearEditText attribute and is 18 when unset;
        // dip converts it to pixels for the bounds.
        val iconRes = typedArray.getInt(0, 18)
        typedArray.recycle()

        // A right drawable set in XML is reused as the icon; otherwise the default drawable is
        // loaded. Bounds must be set, because setCompoundDrawables draws with the drawable's
        // existing bounds.
        clearIcon = compoundDrawables[2]
        if (clearIcon == null) {
            clearIcon = resources.getDrawable(R.drawable.ic_clear_edit_text)
        }
        clearIcon?.setBounds(0, 0, context.dip(iconRes), context.dip(iconRes))

        //默认设置隐藏图标
        setClearIconVisible(false)
        //设置焦点改变的监听
        onFocusChangeListener = this
        //添加 textChanges监听
        addTextChangedListener(this)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (focused) {
            setClearIconVisible(text.isNotEmpty())
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * 设置删除图片
     */
    private fun setClearIconVisible(isVisible: Boolean) {
        val right = if (isVisible) clearIcon else null
        setCompoundDrawables(
            compoundDrawables[0],
            compoundDrawables[1], right, compoundDrawables[3]
        )
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        this.focused = hasFocus
        if (focused) {
            setClearIconVisible(text.isNotEmpty())
        } else {
            setClearIconVisible(false)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            if (compoundDrawables[2] != null) {
                // The hit zone is the strip between the end of the text area and the right
                // padding. For example, width 300, totalPaddingEnd 60 and paddingRight 12 accept x
                // from 240 to 288, exclusive.
                val touchable = event.x > width - totalPaddingEnd && event.x < width - paddingRight
                if (touchable) {
                    setText("")
                }
            }
        }
        // The event still reaches EditText's own handling, so the tap also moves focus and the
        // cursor as usual.
        return super.onTouchEvent(event)
    }
}
