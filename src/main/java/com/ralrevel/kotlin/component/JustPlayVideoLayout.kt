/*
 * A compound LinearLayout that inflates a video widget layout into itself and keeps references to
 * its VideoView and two ImageViews, plus a lazy id-to-view cache. Every constructor chains to the
 * three-argument one, so initViews runs exactly once per instance.
 */
package com.ralrevel.kotlin.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView

import com.ralrevel.price.R

import java.util.HashMap

class JustPlayVideoLayout : LinearLayout {
    private lateinit var videoView: VideoView
    private lateinit var playButton: ImageView
    private lateinit var progressView: ImageView

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        initViews()
    }

    private fun initViews() {
        // Passing this as root attaches the inflated children to this layout, so the returned view
        // is this layout and the lookups below search its new children.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_just_play_video_widget, this)
        videoView = rootView.findViewById(R.id.jvv)
        playButton = rootView.findViewById(R.id.j_iv_play)
        progressView = rootView.findViewById(R.id.j_progress_bar)
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun getCachedView(viewId: Int): View? {
        viewCache = viewCache ?: HashMap()
        var childView = viewCache!![viewId]
        if (null == childView) {
            childView = findViewById(viewId)
            viewCache!![viewId] = childView
        }
        return childView
    }

    fun clearCachedViews() {
        viewCache?.clear()
    }
}
