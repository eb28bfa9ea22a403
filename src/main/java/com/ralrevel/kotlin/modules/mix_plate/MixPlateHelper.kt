/*
 * Helpers for the mix-plate screen. One builds a layered background with a rounded solid colour
 * under a bitmap resource; the other assembles a full-screen colour-picker popup. The popup's grid
 * adapter gets a ColorItemBinder that shares the same PopupWindow, so tapping a cell runs the
 * callback and then dismisses the window. The cancel and back listeners only dismiss it. The
 * window is returned unshown, so the caller must display it.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.PopupWindow
import android.widget.TextView
import com.ralrevel.kotlin.data.ConfigInfo
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.price.R
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.viewlibrary.mvp.BaseView
import org.jetbrains.anko.dip

object MixPlateHelper {

    /** Builds a rounded colour drawable layered under the mix-plate background bitmap. */
    fun createBackgroundDrawable(mContext: Context, color: Int): LayerDrawable {
        val colorDrawable = GradientDrawable()
        colorDrawable.setColor(color)
        // Corner radius and stroke width are given in dp and converted to pixels through dip;
        // stroke colour 0 is fully transparent.
        colorDrawable.cornerRadius = mContext.dip(6).toFloat()
        colorDrawable.setStroke(mContext.dip(4), 0)
        val mask = BitmapFactory.decodeResource(mContext.resources, R.drawable.bg_mix_plate)
        val bitmapDrawable = BitmapDrawable(mContext.resources, mask)
        // Layers draw in array order, so the bitmap is painted over the colour fill, and both
        // cover the same bounds.
        return LayerDrawable(
                arrayOf(colorDrawable, bitmapDrawable)
        )
    }

    /** Builds a popup with a grid of colour options; the chosen item is passed to [function]. */
    fun createColorPopup(
            mView: BaseView,
            title: String,
            info: ConfigInfo?,
            list: List<ConfigInfo>,
            function: (ConfigInfo) -> Unit): PopupWindow {
        val inflate = LayoutInflater.from(mView.activity2).inflate(R.layout.pop_color_layout, null)
        inflate.isFocusable = true
        inflate.isFocusableInTouchMode = true
        inflate.findViewById<TextView>(R.id.title).text = title
        // Passing true makes the window focusable, so it receives key events such as back.
        val window = PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        window.isOutsideTouchable = true
        window.setBackgroundDrawable(ColorDrawable(0))
        window.setOnDismissListener(NoOpDismissListener)
        inflate.findViewById<TextView>(R.id.title).text = title
        inflate.findViewById<GridView>(R.id.gv_pop).adapter = PositionListViewAdapter<Any?>(mView.activity2)
                .setLayoutId(R.layout.pop_car_color_item)
                .withData(list)
                .setConverter(ColorItemBinder(info, function, window))
        // The confirm button is hidden because tapping a cell already applies the choice.
        inflate.findViewById<TextView>(R.id.sure).goneView()
        inflate.findViewById<View>(R.id.cancel).setOnClickListener(CancelClickListener(window))
        inflate.findViewById<View>(R.id.back).setOnClickListener(BackClickListener(window))
        return window
    }
}
