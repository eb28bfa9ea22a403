package com.ralrevel.kotlin.help

import android.app.Activity
import com.peldevia.dialglibrary.DialogBuilder2
import com.ralrevel.kotlin.data.BusinessType
import com.ralrevel.price.event.PayCancelEvent
import org.greenrobot.eventbus.EventBus

/** Asks before the payment page is left unpaid; leaving posts the cancel event and closes the page. Every business type gets the same question. */
object PayCancelDialogHelper {
    fun show(activity: Activity, type: BusinessType, event: PayCancelEvent) {
        DialogBuilder2(activity).hideTitleBar()
            .setMessage("订单尚未支付，确定离开吗？")
            .setCancelText("继续支付").setSureText("确定离开")
            .setSureListener {
                EventBus.getDefault().post(event)
                activity.finish()
            }
            .create().show()
    }
}
