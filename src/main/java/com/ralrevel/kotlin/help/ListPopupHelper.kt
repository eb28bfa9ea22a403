package com.ralrevel.kotlin.help

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.Fragment

/**
 * Bottom list popup of the price tool: a title, then one row per (name, summary) pair. The row at
 * selected is highlighted; a tap on a row passes its position to onSelect and closes the popup.
 */
object ListPopupHelper {
    fun showListPopup(fragment: Fragment, title: String, selected: Int, items: List<Pair<String, String>>,
                      onSelect: (Int) -> Unit): PopupWindow {
        val context = fragment.requireContext()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
        }
        val pop = PopupWindow(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        pop.isOutsideTouchable = true
        pop.setBackgroundDrawable(ColorDrawable(0))
        content.addView(TextView(context).apply { text = title; setPadding(32, 32, 32, 32) })
        items.forEachIndexed { position, item ->
            content.addView(TextView(context).apply {
                text = if (item.second.isEmpty()) item.first else "${item.first}  ${item.second}"
                setPadding(32, 24, 32, 24)
                setTextColor(if (position == selected) Color.parseColor("#009EFF") else Color.DKGRAY)
                setOnClickListener {
                    onSelect(position)
                    pop.dismiss()
                }
            })
        }
        return pop
    }
}
