package com.ralrevel.kotlin.modules.im

import com.tencent.imsdk.TIMMessage

/** Posted on the EventBus when IM state changes; msgs are the messages concerned (may be null). */
class IMEvent(val imStatus: IMManager.IMEventType, val msgs: List<TIMMessage>?)
