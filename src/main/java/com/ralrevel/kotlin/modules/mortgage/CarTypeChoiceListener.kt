/*
 * Receives the car type picked in the popup and writes it into the activity's car type text view.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.price.R
import com.ralrevel.price.component.DrawableTextView
import com.ralrevel.price.help.PopupHelper3

internal class CarTypeChoiceListener(private val selector: CarTypeSelector) : PopupHelper3.OnChoseListener {
    /**
     * A null choice is written as-is.
     */
    override fun chose(s: String?) {
        val tv = selector.activity.findViewById(R.id.tv_car_type) as DrawableTextView
        tv.text = s
    }
}
