/*
 * Lets an order row binding be passed around as a three-argument function. Each invocation
 * forwards the holder, the order and the position to the activity's bindOrderItem.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.price.data.MortgageInfoOrder
import com.peldevia.adapterlibrary.interfaces.Holder

private class BindViewDataSourceRef(private val activity: MortgageQueryActivity) : Function3<Holder, MortgageInfoOrder, Int, Unit> {
    override fun invoke(p1: Holder, p2: MortgageInfoOrder, p3: Int) {
        bindItem(p1,p2,p3)
    }

    fun bindItem(p1: Holder, p2: MortgageInfoOrder, p3: Int) {
        activity.bindOrderItem(p1, p2, p3)
    }
}
