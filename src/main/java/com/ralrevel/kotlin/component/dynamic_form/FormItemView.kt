/*
 * Builds one row of a dynamic form from a FormData: a title, a single-line input and a clear
 * button laid out side by side, with a thin divider along the bottom edge. The FormData supplies
 * the text, colours, length limit and optional callbacks. If the FormData builds a watcher for the
 * input, that watcher is wrapped so it sees every text change before the clear button is shown or
 * hidden. Clearing empties the input and reports the item's type back through the FormData, and
 * isValid lets the owning form run the item's own check on the current text.
 */
package com.ralrevel.kotlin.component.dynamic_form

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class FormItemView(context: Context, private val formData: FormData) : RelativeLayout(context) {

    private var titleView = TextView(context)
    private var inputView = EditText(context)
    private var clearView = ImageView(context)

    /**
     * Items with isCheck false always pass; otherwise the result is whatever checkToast returns
     * for the current text, so an empty input is judged by that callback too.
     */
    fun isValid(): Boolean {
        return !formData.isCheck || formData.checkToast.invoke(inputView.text.toString())
    }

    init {
        titleView.apply {
            text = formData.title
            textColorResource = R.color.gray_333333
            textSize = 16f
            val titleLeftMargin = 15
            // With a blank title the right padding drops to 0, so the title keeps only its 15dp
            // left padding and the input starts right after it.
            val titleRightMargin = if (formData.title.isNotBlank()) 15 else 0
            setPadding(titleView.context.dip(titleLeftMargin), 0, titleView.context.dip(titleRightMargin), 0)
            gravity = Gravity.CENTER_VERTICAL
        }

        inputView.apply {
            hint = formData.hint
            textColorResource = formData.textColor
            setHintTextColor(ContextCompat.getColor(context, R.color.gray_cccccc))
            textSize = 16f
            maxLines = 1
            setSingleLine(true)
            // Replaces any existing filters with one length cap taken from formData.maxLength.
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(formData.maxLength))
            // Clearing the background lets the input sit flush on the row's white background.
            background = null
            setPadding(0, 0, inputView.context.dip(15), 0)
        }

        clearView.apply {
            setImageResource(R.drawable.delete)
            setPadding(
                0,
                clearView.context.dip(15),
                clearView.context.dip(15),
                clearView.context.dip(15)
            )
        }

        val line = View(context)
        line.backgroundColorResource = R.color.line

        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        content.backgroundColorResource = android.R.color.white

        val contentTitleParams = LinearLayout.LayoutParams(wrapContent, matchParent)
        contentTitleParams.gravity = Gravity.CENTER_VERTICAL

        content.addView(titleView, contentTitleParams)

        // Zero width with weight 1 gives the input all the width left after the title and the 36dp
        // clear button.
        val contentInputParams = LinearLayout.LayoutParams(0, matchParent)
        contentInputParams.weight = 1f

        content.addView(inputView, contentInputParams)

        val contentClearParams = LinearLayout.LayoutParams(context.dip(36), wrapContent)

        content.addView(clearView, contentClearParams)

        addView(content, LayoutParams(matchParent, matchParent))

        // The divider is added after the content, so it draws over it, pinned to the bottom and
        // inset 15dp from the start to match the title's left padding.
        val lineParams = LayoutParams(matchParent, context.dip(1))
        lineParams.marginStart = context.dip(15)
        lineParams.addRule(ALIGN_PARENT_BOTTOM)

        addView(line, lineParams)

        // The FormData may build its own watcher for this input; it is created once here and may
        // be null.
        val temp: TextWatcher? = formData.watcher?.invoke(inputView)

        // One wrapping listener is registered so the form's watcher always sees each change first.
        inputView.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                temp?.afterTextChanged(s)
                // the clear button is only visible while there is text to clear
                clearView.showOrGone((s?.length ?: 0) > 0)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                temp?.beforeTextChanged(s, start, count, after)
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                temp?.onTextChanged(s, start, before, count)
            }
        })

        // Hidden until a text change makes the input non-empty.
        clearView.goneView()
        clearView.setSingleClickListener {
            clearView.goneView()
            // setText fires afterTextChanged, so the form's watcher also sees the emptied text
            // before clearListener runs with the item's type.
            inputView.setText("")
            formData.clearListener?.invoke(formData.type)
        }
    }

    fun getInput() = inputView

    fun getData() = formData
}
