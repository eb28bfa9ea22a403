/*
 * Rx error action whose empty body discards every Throwable it receives.
 */
package com.ralrevel.kotlin.modules.dealer

import rx.functions.Action1

object SelectedPathsErrorHandler : Action1<Throwable> {
    override fun call(error: Throwable?) {
    }
}
