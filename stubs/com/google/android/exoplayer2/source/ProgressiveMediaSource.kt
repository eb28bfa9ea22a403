// Stand-in for ExoPlayer 2's media sources: a source is the URI it plays.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

open class MediaSource(val uri: Uri) {
    /** Not known until played; the stand-in plays nothing. */
    open val durationMs = 0L
}

class ProgressiveMediaSource(uri: Uri) : MediaSource(uri) {
    class Factory(val dataSourceFactory: DefaultDataSourceFactory, val extractorsFactory: DefaultExtractorsFactory) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(uri)
    }
}
