/*
 * Builds popup windows that fill the screen and let the user pick a color or a state from a list
 * of strings. It also has helpers that join city names and map grade text to codes and back. Each
 * create function inflates a layout, gives the window focus, outside-touch and a transparent
 * background, and wires the nested listener classes. These listeners hold the window and dismiss
 * it after a choice or a cancel. The window is returned without being shown, so the caller must
 * display it.
 */
package com.ralrevel.price.help

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.price.R
import com.ralrevel.price.adapter.CommonAdapter
import com.ralrevel.price.component.CheckGroup
import com.ralrevel.price.data.City
import com.ralrevel.price.util.Util

object PopupHelper2 {

    /**
     * A single entry with city_id 0 yields "全国". Otherwise each name is appended with a full-width
     * comma and the last comma is cut off, so ids 1 and 2 give "name1，name2".
     */
    fun formatCityNames(location: List<City>): String {
        if (location.size == 1 && location[0].city_id == 0) return "全国"
        var s = ""
        location.forEach {
            s += "${CityHelp.getCityNameById(it.city_id)}，"
        }
        val i = s.length - 1
        return s.substring(0, i)
    }


    fun createColorPopup(
        context: Context,
        title: String,
        list: List<String>,
        sp: String,
        check: (String) -> Unit
    ): PopupWindow {
        val popWindow: PopupWindow
        val convertViewFinish = LayoutInflater.from(context).inflate(R.layout.pop_color, null)
        convertViewFinish.isFocusable = true
        convertViewFinish.isFocusableInTouchMode = true
        convertViewFinish.findViewById<TextView>(R.id.title).text = title
        // -1 is MATCH_PARENT for both width and height, and the final true makes the window
        // focusable so it receives key and touch input.
        popWindow = PopupWindow(convertViewFinish, -1, -1, true)
        //点击外部popueWindow消失
        popWindow.isOutsideTouchable = true
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        val gv = convertViewFinish.findViewById(R.id.gv_pop) as GridView
        // sp is the currently chosen value, which the adapter highlights. The context and list are
        // passed twice: once for the adapter's own fields and once for the CommonAdapter base.
        gv.adapter = ColorAdapter(sp, context, list, context, list, R.layout.pop_car_color_item)
        gv.onItemClickListener = ColorItemClickListener(sp, list, popWindow, check)
        convertViewFinish.findViewById<View>(R.id.cancel).setOnClickListener(DismissClickListener(popWindow))
        return popWindow
    }

    fun createStatePopup(
        context: Context,
        title: String,
        state: Int,
        list: ArrayList<String>,
        choseBack: (String, Int) -> Unit
    ): PopupWindow {
        val popWindow: PopupWindow
        val convertViewFinish = LayoutInflater.from(context).inflate(R.layout.pop_work, null)
        // The window is built before the listeners below so that they can hold it and dismiss it.
        popWindow = PopupWindow(convertViewFinish, -1, -1, true)
        convertViewFinish.isFocusable = true
        convertViewFinish.isFocusableInTouchMode = true
        convertViewFinish.findViewById<View>(R.id.cancel).setOnClickListener(CancelClickListener(popWindow))
        convertViewFinish.findViewById<TextView>(R.id.title).text = title
        popWindow.isOutsideTouchable = true
        popWindow.setBackgroundDrawable(ColorDrawable(0))
        val selectWorkGroup = convertViewFinish.findViewById<CheckGroup>(R.id.group)
        selectWorkGroup.setItems(list)
        selectWorkGroup.setState(state)
        selectWorkGroup.setCheckChangeListener(CheckChangeListener(choseBack, popWindow))
        return popWindow
    }

    /**
     * Maps a grade character to its code, and toText below reverses it. For example "良" becomes
     * "level_b" and back. Any other input gives "".
     */
    fun          toCode(levelText: String) = when (levelText) {
        "优" -> "level_a"
        "良" -> "level_b"
        "中" -> "level_c"
        "差" -> "level_d"
        else -> ""
    }

    fun toText(levelText: String) = when (levelText) {
        "level_a" -> "优"
        "level_b" -> "良"
        "level_c" -> "中"
        "level_d" -> "差"
        else -> ""
    }

    class CancelClickListener(private val popWindow: PopupWindow) : View.OnClickListener {

        override fun onClick(v: View) {
            popWindow.dismiss()
        }
    }

    class CheckChangeListener(private val choseBack: (String, Int) -> Unit, private val popWindow: PopupWindow) :
        CheckGroup.OnItemSelectedListener {

        override fun onItemSelected(s: String, position: Int) {
            // The callback receives only the first character of the selected item plus its
            // position. It runs before the window closes.
            choseBack(s.substring(0, 1), position)
            popWindow.dismiss()
        }

    }

    class DismissClickListener(private val popWindow: PopupWindow) : View.OnClickListener {

        override fun onClick(v: View) {
            popWindow.dismiss()
        }
    }

    class ColorItemClickListener(
        private val sp: String,
        private val list: List<String>,
        private val popWindow: PopupWindow,
        private val check: (String) -> Unit
    ) : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            // Picking the value that is already selected only closes the window. check is called
            // only for a new value, and only after the dismiss.
            if (list.get(position) == sp) {
                popWindow.dismiss()
                return
            }
            popWindow.dismiss()
            check.invoke(list[position])
        }

    }

    class ColorAdapter(
        private val sp: String,
        private val context: Context,
        private val list: List<String>,
        context1: Context,
        list1: List<String>,
        layoutId: Int
    ) : CommonAdapter<String>(context1, list1, layoutId) {
        /**
         * The base class passes nullable arguments, so they are asserted non-null before binding.
         */
        override fun bindViewAndData(holder: CommonAdapter.CommonViewHolder?, position: Int, itemT: String?) {
            bindItem(holder!!, position, itemT!!)
        }

        fun bindItem(holder: CommonAdapter.CommonViewHolder, position: Int, item: String) {
            val tv = holder.findView<TextView>(R.id.tv)
            tv.text = item
            // The highlight is applied only when sp is non-empty and equal to this item. Every
            // other cell is reset to the default color and background, because recycled views may
            // still carry the highlight.
            if (Util.isNotEmpty(sp) && item == sp) {
                tv.setTextColor(context.resources.getColor(R.color.blue_009eff))
                tv.setBackgroundResource(R.drawable.radiob)
            } else {
                tv.setTextColor(context.resources.getColor(R.color.text2))
                tv.setBackgroundResource(R.drawable.radio_default)
            }
        }

    }
}
