/*
 * Handles each pay result delivered through LiveData observation. It skips null results, clears
 * the activity's order number, refreshes its model and tracks an event naming the payment channel.
 * It then shows a result dialog. Two seconds later a PayResultRunnable, given this observer for
 * access to the activity, dismisses the dialog and, on success, closes the screen.
 */
package com.ralrevel.kotlin.modules.pay

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.ralrevel.kotlin.data.PayResult
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.R
import com.peldevia.utillibrary.EventTracker

class PayResultObserver constructor(val activity: OrderSureActivity) : Observer<PayResult> {
    override fun onChanged(t: PayResult?) {
        onPayResult(t)
    }

    private fun onPayResult(result: PayResult?) {
        // A null result returns before any state is touched, so no event or dialog appears.
        if (result.isNull()) {
            return
        }
        activity.order_number = ""
        activity.model.refresh()
        val tracker = EventTracker(activity)
            .put("来源", activity.getPayPageTitle())
        tracker.put("支付渠道",
            with(result!!) {
                // A "+" is added only when both names are non-blank: discount "A" with pay "B"
                // gives "A+B"; a blank discount gives just "B".
                val type = if (discountTypeName.isNotBlank()) discountTypeName else ""
                "$type${if (type.isNotBlank() && payTypeName.isNotBlank()) "+$payTypeName" else payTypeName}"
            })
        tracker.track(activity.getPaySuccessText())

        val success = result.result
        val fragment = PayResultDialogFragment.newInstance(success)
        fragment.show(activity.supportFragmentManager, PayResultDialogFragment.tag)

        // Posting on the tv_pay view runs the follow-up on the UI thread after 2000 ms without
        // blocking it.
        activity.findViewById<AppCompatTextView>(R.id.tv_pay)
            .postDelayed(PayResultRunnable(this, fragment, success), 2000)
    }
}
