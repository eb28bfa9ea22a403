/*
 * Builds bottom-sheet style PopupWindows around a wheel picker, each with cancel, title and sure
 * views. Callers configure the picker through a lambda before the click handlers are attached. The
 * window is returned without being shown, so the caller must display it. Cancel only dismisses the
 * popup. Sure runs the caller's callback first and then dismisses.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.ralrevel.price.R
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Date

object WheelPickerPopups {

    fun showDatePickerPopup(context: Context, title: String, initDatePicker: (CustomMaxDateWheelDatePicker) -> Unit,
                            sureClick: (date: Date, dateStr: String) -> Unit): PopupWindow {
        val dateWheelPopWindow: PopupWindow
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_pop_wheel_picker, null)
        // The true argument makes the popup focusable.
        dateWheelPopWindow = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        dateWheelPopWindow.isOutsideTouchable = true
        dateWheelPopWindow.animationStyle = R.style.pop_bottom_vertical
        // A background drawable is set because on older Android versions PopupWindow needs one for
        // outside touches to dismiss it.
        dateWheelPopWindow.setBackgroundDrawable(ColorDrawable())
        val wheelDatePicker = inflate.findViewById<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker)
        // The caller's setup runs before the listeners exist, so it can set limits or the initial
        // selection but cannot see clicks.
        initDatePicker(wheelDatePicker)
        inflate.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel).onClick { dateWheelPopWindow.dismiss() }
        inflate.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title).text = title
        inflate.findViewById<View>(com.peldevia.amoycar.R.id.tv_sure).onClick {
            // The selected Date and the picker's format2 string are both read at click time, so
            // they reflect the final wheel position.
            sureClick(wheelDatePicker.getSelectedDate(), wheelDatePicker.format2())
            dateWheelPopWindow.dismiss()
        }
        return dateWheelPopWindow
    }

    fun showSingleWheelPopup(context: Context, title: String, initPicker: (WheelPicker) -> Unit,
                             sureClick: () -> Unit): PopupWindow {
        val pop: PopupWindow
        val inflate = LayoutInflater.from(context).inflate(R.layout.layout_pop_single_wheel_picker, null)
        pop = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        pop.isOutsideTouchable = true
        pop.animationStyle = R.style.pop_bottom_vertical
        pop.setBackgroundDrawable(ColorDrawable())
        val wheelPicker = inflate.findViewById<WheelPicker>(R.id.wheel_picker)
        initPicker(wheelPicker)
        inflate.findViewById<View>(com.ralrevel.commonepc.R.id.tv_cancel).onClick { pop.dismiss() }
        inflate.findViewById<TextView>(com.peldevia.amoycar.R.id.tv_title).text = title
        inflate.findViewById<View>(com.peldevia.amoycar.R.id.tv_sure).onClick {
            // No value is passed, so a caller that needs the selection must keep the WheelPicker
            // from initPicker and read it here.
            sureClick()
            pop.dismiss()
        }
        return pop
    }
}
