// Stand-in for ExoPlayer 2's player core (Player, ExoPlayerFactory and the factories it takes).
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

interface Player {
    interface EventListener {
        fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
    }

    companion object {
        const val STATE_IDLE = 1
        const val STATE_BUFFERING = 2
        const val STATE_READY = 3
        const val STATE_ENDED = 4
    }
}

class DefaultRenderersFactory(val context: Context)

class DefaultLoadControl

object ExoPlayerFactory {
    @JvmStatic
    fun newSimpleInstance(context: Context, renderersFactory: DefaultRenderersFactory, trackSelector: DefaultTrackSelector, loadControl: DefaultLoadControl) = SimpleExoPlayer()
}
