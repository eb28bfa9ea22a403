/*
 * On click, posts the order's VIN as a sticky VinDivisionEvent to the default EventBus. Because it
 * is sticky, subscribers that register later still get the latest event.
 */
package com.ralrevel.kotlin.modules.vin

import android.view.View
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.event.VinDivisionEvent
import org.greenrobot.eventbus.EventBus

internal class VinEventClickListenerAlt(private val orderInfo: VinOrderInfo) : View.OnClickListener {
    override fun onClick(view: View) {
        EventBus.getDefault().postSticky(VinDivisionEvent(orderInfo.vin))
    }
}
