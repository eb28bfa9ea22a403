package com.privetor.core.push.config

import com.privetor.core.push.api.PushCallback

/** Notification options of the push helper: icons, mute duration and the register callback. */
class PushOptions private constructor(builder: Builder) {
    val smallIconRes = builder.smallIconRes
    val largeIconRes = builder.largeIconRes
    val channelIconRes = builder.channelIconRes
    val muteDurationSeconds = builder.muteDurationSeconds
    val callback = builder.callback

    /** The device's push id, once a vendor channel has registered. */
    var pushId: String? = null

    companion object {
        @Volatile private var current: PushOptions? = null

        /** The options built last (defaults before any are built). */
        @JvmStatic
        fun getInstance(): PushOptions = current ?: Builder().build()
    }

    class Builder {
        var smallIconRes = -1L
        var largeIconRes = -1L
        var channelIconRes = -1L
        var muteDurationSeconds = -1L
        var callback: PushCallback? = null

        fun setSmallIconRes(res: Long) = apply { smallIconRes = res }
        fun setLargeIconRes(res: Long) = apply { largeIconRes = res }
        fun setChannelIconRes(res: Long) = apply { channelIconRes = res }
        fun setMuteDurationSeconds(seconds: Long) = apply { muteDurationSeconds = seconds }
        fun setCallback(callback: PushCallback) = apply { this.callback = callback }
        fun build() = PushOptions(this).also { current = it }
    }
}
