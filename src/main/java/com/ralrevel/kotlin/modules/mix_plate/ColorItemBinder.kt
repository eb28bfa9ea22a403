/*
 * Binds ConfigInfo items into the colour popup's grid cells. The list adapter calls convert for
 * each row, which casts the item and renders it, marks the cell equal to the preselected info, and
 * makes a tap report the item and close the shared window.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.data.ConfigInfo
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.peldevia.adapterlibrary.api.PositionItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

internal class ColorItemBinder(
        private val info: ConfigInfo?,
        private val function: (ConfigInfo) -> Unit,
        private val window: PopupWindow
) : PositionItemConverter<Any?> {

    /**
     * Throws ClassCastException if the list holds anything other than ConfigInfo; position is
     * passed along but never read.
     */
    override fun convert(holder: ViewHelper, item: Any?, position: Int) =
            bindItem(holder, item as ConfigInfo, position)

    /** Renders a single colour cell, highlighting the selected one; a click passes the item to [function] and dismisses the popup. */
    private fun bindItem(holder: ViewHelper, item: ConfigInfo, position: Int) {
        val tv = holder.findView<TextView>(R.id.tv_color_name)!!
        tv.text = item.name
        // Uses equals, so a null info highlights no cell.
        if (info == item) {
            tv.setTextColor(0xff009eff.toInt())
            tv.setBackgroundResource(R.drawable.radiob)
        } else {
            tv.setTextColor(0xff666666.toInt())
            tv.setBackgroundResource(R.drawable.radio_default)
        }
        holder.itemView.setSingleClickListener {
            function.invoke(item)
            window.dismiss()
        }
    }
}
