/*
 * Shows a white vertical list, indented 15 dip from the left, of label/value rows separated by
 * one-dip lines. addItems appends a row and a divider for each item, then removes the divider
 * after the last row. addInfoRow and addDivider can also be called on their own; each appends its
 * view as the last child and returns it. Earlier children are never cleared, so each call adds to
 * what is already shown.
 */
package com.ralrevel.kotlin.modules.auth

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import com.ralrevel.price.R
import com.ralrevel.price.data.Item

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.view

class AuthInfoView : LinearLayout {

    /**
     * All three constructors apply the same orientation, background and padding, so a style change
     * must be made in each one.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = VERTICAL
        backgroundColor = resources.getColor(R.color.white)

        setPadding(dip(15), 0, 0, 0)
    }

    constructor(context: Context) : super(context) {
        orientation = VERTICAL
        backgroundColor = resources.getColor(R.color.white)

        setPadding(dip(15), 0, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = VERTICAL
        backgroundColor = resources.getColor(R.color.white)

        setPadding(dip(15), 0, 0, 0)
    }

    fun addInfoRow(label: String, text: String): LinearLayout {
        // The Anko builder, called inside this view, adds the new row as a child of this layout.
        val rowLayout = linearLayout {
            orientation = HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(44f))
            gravity = Gravity.CENTER_VERTICAL
            textView(label) {
                setPadding(0, 0, dip(15), 0)
                textColor = resources.getColor(R.color.gray_333333)
                textSize = 16f
            }

            textView(text) {
                textColor = resources.getColor(R.color.gray_333333)
                textSize = 16f
            }
        }
        return rowLayout
    }

    fun addDivider(): View {
        return view {
            backgroundColor = resources.getColor(R.color.line)
            layoutParams = LinearLayout.LayoutParams(matchParent, dip(1f))
        }
    }

    fun addItems(infos: List<Item>) {

        infos.forEach {
            val name = it.name
            val value = it.value

            addInfoRow(name, value)
            addDivider()
        }

        // 删除最后一条分割线
        val childCount = childCount
        // Here the last child is the divider added in the final loop pass. With an empty list, no
        // divider was added, so nothing is removed and earlier rows stay.
        if (infos.isNotEmpty()) {
            removeViewAt(childCount - 1)
        }
    }
}
