/*
 * Turns a view click into a call that shows the selector's car type dialog; the clicked view is
 * ignored.
 */
package com.ralrevel.kotlin.modules.mortgage

import android.view.View

private class ClickHandler(private val selector: CarTypeSelector) : (View) -> Unit {
    override fun invoke(view: View) {
        handleClick(view)
    }

    fun handleClick(view: View) {
        selector.showCarTypeDialog()
    }
}
