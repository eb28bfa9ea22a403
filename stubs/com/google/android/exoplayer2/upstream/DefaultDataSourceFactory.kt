// Stand-in for ExoPlayer 2's upstream data-source factory and bandwidth meter.
package com.google.android.exoplayer2.upstream

import android.content.Context

class DefaultBandwidthMeter {
    class Builder(val context: Context) {
        fun build() = DefaultBandwidthMeter()
    }
}

class DefaultDataSourceFactory(val context: Context, val userAgent: String, val bandwidthMeter: DefaultBandwidthMeter)
