package com.ralrevel.commonboot.base.rx

import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.android.FragmentEvent

/** A screen whose streams can be ended at one of its lifecycle events. */
interface RxView {
    fun <T> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<T>

    fun <T> bindUntilEvent(event: FragmentEvent): LifecycleTransformer<T>
}
