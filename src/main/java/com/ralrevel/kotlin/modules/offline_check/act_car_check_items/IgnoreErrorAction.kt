/*
 * Rx error handler with an empty body, so any Throwable reaching it is dropped.
 */
package com.ralrevel.kotlin.modules.offline_check.act_car_check_items

import rx.functions.Action1

internal object IgnoreErrorAction : Action1<Throwable> {
    override fun call(throwable: Throwable?) {
        // ignore
    }
}
