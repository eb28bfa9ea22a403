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
        activity.dismissKeyboard()
        // With fewer than two types there is nothing to choose from, so configs are reloaded and
        // no popup is shown.
        if (activity.carTypes.isEmpty() || activity.carTypes.size < 2) {
            activity.loadConfigs()
            return
        }
        // Entries are shown in the same order as carTypes.
        val list = ArrayList<String>(activity.carTypes.map { it -> it.name })
        val tv = activity.findViewById(R.id.tv_car_type) as DrawableTextView
        // The current label is passed as the preselected entry.
        PopupHelper3.showColorPopupWithBack(activity, "选择车辆类型", tv.text.toString(), list, CarTypeChoiceListener(this)
        ).showAtLocation(activity.findViewById(R.id.sv_container), Gravity.BOTTOM, 0, 0)
    }
}
