/*
 * Builds bottom popups for picking a date and for choosing between camera and album. Each factory
 * inflates a layout, wraps it in a focusable, full-width PopupWindow, wires its buttons to dismiss
 * the popup and call the caller's lambdas, and returns the popup without showing it, so the caller
 * must show it.
 */
package com.ralrevel.kotlin.modules.operatinglife

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.price.R
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import com.ralrevel.price.util.UIUtil
import org.jetbrains.anko.textColor
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.Date

object PopupWindowFactory {

    /**
     * Returns the popup. initDatePicker gets the wheel before any button is wired, so the caller
     * can configure it. sureClick receives the picker's selected date and its format2 text before
     * the popup closes.
     */
    fun createDatePickerPopup(
        context: Context,
        initDatePicker: (CustomMaxDateWheelDatePicker) -> Unit,
        sureClick:(Date,String)->Unit
    ) = let {

        val mView = LayoutInflater.from(context).inflate(R.layout.layout_pop_wheel_picker, null)
        val mPopupWindow = PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.animationStyle = R.style.pop_bottom_vertical
        // With outside touch enabled, a background drawable is set so a tap outside the popup
        // dismisses it.
        mPopupWindow.setBackgroundDrawable(ColorDrawable())

        mView.find<CustomMaxDateWheelDatePicker>(R.id.wheel_date_picker).also { picker ->
            initDatePicker(picker)

            mView.find<View>(com.ralrevel.commonepc.R.id.tv_cancel).onClick {
                mPopupWindow.dismiss()
            }
            mView.find<View>(com.peldevia.amoycar.R.id.tv_sure).onClick {
                sureClick(picker.getSelectedDate(),picker.format2())
                mPopupWindow.dismiss()
            }
        }
        mPopupWindow
    }


    /**
     * Description - 相机弹窗
     */
    fun createCameraPopup(
        context: Context,
        camera: () -> Unit,
        album: () -> Unit
    ) = let {
        val mView = LayoutInflater.from(context).inflate(R.layout.camera_popwindow_loyout, null)
        val mPopupWindow = PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        mPopupWindow.animationStyle = R.style.assess_dialog_anim
        mPopupWindow.isOutsideTouchable = true
        // Dims the activity window to half alpha as soon as the popup is built, not when it is
        // shown; context must be an Activity or this cast throws.
        UIUtil.setBackgroundAlpha(context as Activity, 0.5f)
        mPopupWindow.setBackgroundDrawable(ColorDrawable())

        mView.find<TextView>(R.id.tv_take_pic).textColor = ContextCompat.getColor(context, R.color.gray333333)
        // Each option dismisses the popup first and then runs its lambda.
        mView.find<View>(R.id.ll_takepic).onClick {
            mPopupWindow.dismiss()
            camera()
        }

        mView.find<TextView>(R.id.tv_from_album).textColor = ContextCompat.getColor(context, R.color.gray333333)
        mView.find<View>(R.id.ll_from_album).onClick {
            mPopupWindow.dismiss()
            album()
        }

        mView.find<TextView>(com.ralrevel.commonepc.R.id.tv_cancel).textColor = ContextCompat.getColor(context, R.color.gray333333)
        mView.find<View>(R.id.ll_cancle).onClick {
            mPopupWindow.dismiss()
        }
        mPopupWindow
    }
}
