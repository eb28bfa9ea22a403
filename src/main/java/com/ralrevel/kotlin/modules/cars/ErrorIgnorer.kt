/*
 * A Throwable callback that drops every error it receives without reporting it.
 */
package com.ralrevel.kotlin.modules.cars

import rx.functions.Action1

object ErrorIgnorer : Action1<Throwable> {
    override fun call(e: Throwable) {

    }
}
