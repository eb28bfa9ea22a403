/*
 * When the EditText loses focus, copies its text into the plateNo of the activity's OfflineOrder
 * and assigns the order back to the activity.
 */
package com.ralrevel.kotlin.modules.offline_check

import android.view.View
import android.widget.EditText

import com.ralrevel.price.data.db.OfflineOrder

private class PlateNoFocusListener : View.OnFocusChangeListener {

    private val text: EditText
    private val activity: OfflineBasicActivity

    constructor(text: EditText, activity: OfflineBasicActivity) {
        this.text = text
        this.activity = activity
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // An empty field leaves the stored plateNo as it was, so clearing the text never erases
        // it.
        if (!hasFocus && text.text.isNotEmpty()) {
            val order: OfflineOrder = activity.order
            order.plateNo = text.text.toString()
            activity.order = order
        }
    }
}
