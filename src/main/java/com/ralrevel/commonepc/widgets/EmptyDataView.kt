/*
 * A LinearLayout that inflates the no-data layout into itself and keeps its tv_no_data_content
 * TextView. setContent replaces that text and returns the view, so calls can be chained.
 */
package com.ralrevel.commonepc.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.commonepc.R

class EmptyDataView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr) {

    private val contentView: TextView

    init {
        contentView = LayoutInflater.from(context)
            .inflate(R.layout.epc_layout_list_no_data, this, true)
            .findViewById(R.id.tv_no_data_content)
    }

    fun setContent(content: String): EmptyDataView {
        contentView.text = content
        return this
    }
}
