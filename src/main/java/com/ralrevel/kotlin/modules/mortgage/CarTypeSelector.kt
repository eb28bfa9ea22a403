/*
 * Shows a bottom popup listing the activity's car type names, with the text view's current value
 * passed as the current choice. When fewer than two types are loaded, it asks the activity to load
 * configs instead.
 */
package com.ralrevel.kotlin.modules.mortgage

import android.view.Gravity
import com.ralrevel.price.R
import com.ralrevel.price.component.DrawableTextView
import com.ralrevel.price.help.PopupHelper3

internal class CarTypeSelector(val activity: MortgageQueryActivity) : () -> Unit {
    override fun invoke() {
        showCarTypeDialog()
    }

    // 显示车辆类型选择框
    fun showCarTypeDialog() {
        activity.hideKeyboard()
        // The size < 2 check already covers the empty case. With zero or one type, this call shows
        // no popup.
        if (activity.carTypeList.isEmpty() || activity.carTypeList.size < 2) {
            activity.loadConfigs()
            return
        }
        val list = ArrayList<String>(activity.carTypeList.map { it -> it.name })
        val tv = activity.findViewById(R.id.tv_car_type) as DrawableTextView
        PopupHelper3.showPopupWithBack(activity, "选择车辆类型", tv.text.toString(), list, CarTypeChoiceListener(this)
        ).showAtLocation(activity.findViewById<android.view.View>(R.id.sv_container), Gravity.BOTTOM, 0, 0)
    }
}
