/*
 * Builds a full-screen popup that lists a map's keys in a grid, highlights the key equal to a
 * given text, and reports a tapped key with its mapped value to a CarColorSelectListener before
 * closing. The window is returned unshown, so the caller must display it. The cancel and back
 * views both close it without reporting anything.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.help.PopupHelper
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.textColor

object CarTypePopup {
    fun createPopup(context: Context, title: String, text: String, map: java.util.HashMap<String, String>, listener: CarColorSelectListener): PopupWindow {
        val popView = LayoutInflater.from(context).inflate(R.layout.pop_car_type, null)
        // A width and height of -1 mean MATCH_PARENT, and the true flag makes the window focusable
        // so it takes key and touch input.
        val popupWindow = PopupWindow(popView, -1, -1, true)
        popView.isFocusable = true
        popView.isFocusableInTouchMode = true
        popView.findViewById<TextView>(R.id.cancel).setSingleClickListener { popupWindow.dismiss() }
        // The preselected text is stored once here and read by every bound cell; an empty text
        // highlights no cell.
        val check = PopupHelper.PopupState().apply { this.text = text }
        popupWindow.isOutsideTouchable = true
        // A transparent background is set alongside isOutsideTouchable so that taps outside the
        // content can close the popup.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        val tvTitle = popView.findViewById<TextView>(butterknife.R.id.title)
        tvTitle.text = title
        // The title bar is hidden when the title is empty.
        tvTitle.showOrGone(title.isNotEmpty())
        val gridView = popView.findViewById<GridView>(R.id.gv_pop)
        // Keys are copied in the HashMap's iteration order, which is unspecified, so the grid
        // order may differ from the order the entries were added.
        val list = arrayListOf<String>()
        map.forEach {
            list.add(it.key)
        }
        val back = popView.findViewById<LinearLayout>(R.id.back)
        back.setSingleClickListener {
            popupWindow.dismiss()
        }
        gridView.adapter = object : CommonAdapter<String>(context, list, R.layout.pop_car_color_item) {
            override fun bindViewAndData(holder: CommonViewHolder?, position: Int, station: String?) {
                val configName = holder?.findView<TextView>(R.id.tv_pop)
                configName?.text = station
                // Only an exact match is highlighted: with text "Red", only the "Red" cell turns
                // blue and every other cell gets the default look.
                if (check.text.isNotEmpty() && check.text == station) {
                    configName?.textColor = context.resources.getColor(R.color.blue_009eff)
                    configName?.backgroundResource = R.drawable.radiob
                } else {
                    configName?.textColor = context.resources.getColor(R.color.text2)
                    configName?.backgroundResource = R.drawable.radio_default
                }
                configName?.setSingleClickListener {
                    // Station is one of the map's own keys, so the lookup finds its value; the
                    // listener runs before the popup closes.
                    listener.onSelect(station!!, map[station]!!)
                    popupWindow.dismiss()
                }

            }
        }
        return popupWindow
    }
}
