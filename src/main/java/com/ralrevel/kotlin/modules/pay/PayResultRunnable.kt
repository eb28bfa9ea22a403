/*
 * Delayed follow-up to a shown pay result. It gives the activity's launch a block that dismisses
 * the dialog and, only on success, posts REGET_PAYMENT, sets result data and finishes the
 * activity. It also passes an error handler that prints the stack trace.
 */
package com.ralrevel.kotlin.modules.pay

import com.privetor.retrofit.launch
import com.ralrevel.price.event.EventBusEvent
import org.greenrobot.eventbus.EventBus

class PayResultRunnable constructor(
    private val observer: PayResultObserver,
    private val dialog: PayResultDialogFragment,
    private val success: Boolean
) : Runnable {
    override fun run() {
        observer.activity.launch({
            // Allowing state loss avoids a failure if the activity saved its state during the
            // delay.
            dialog.dismissAllowingStateLoss()
            if (success) {
                EventBus.getDefault().post(EventBusEvent.REGET_PAYMENT)
                observer.activity.setResultData()
                observer.activity.finish()
            }
        }, {
            it.printStackTrace()
        })
    }

}
