/*
 * Plays one video full-screen, taking its path and start position from the launching intent and
 * returning the last position as the result when the user leaves. The player is created in
 * initPlayer, which also wires the play button and double-tap gesture to togglePlayback after a
 * network check. togglePlayback picks one of the helpers based on the player's play flag and
 * state: start, restart, rebuild or pause. onPause and onResume share resumePosition through
 * savePlaybackState and restorePlaybackState, and onDestroy releases the player.
 */
package com.ralrevel.kotlin.modules.article

import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.Window
import android.view.WindowManager
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.NetworkUtil
import com.trello.rxlifecycle.components.RxActivity
import kotlinx.android.synthetic.main.activity_exoplayer_full.*
import kotlin.math.max

class FullExoPlayerActivity : RxActivity() {
    private val TAG: String = this.javaClass.name
    private var player: SimpleExoPlayer? = null

    /**
     * Written by savePlaybackState and restartPlayback. resumePosition is also seeded from the
     * intent in initPlayer and is the position restorePlaybackState seeks to.
     */
    private var resumeWindow: Int = 0
    private var resumePosition: Long = 0

    companion object {
        /**
         * The same seek key is read from the launching intent and written into the result intent,
         * so a caller can pass a position in and get one back.
         */
        var videoPathKey = "VIDEO_PATH"; private set
        var videoSeekKey = "VIDEO_SEEK"; private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_exoplayer_full)
        initPlayer()
    }

    fun initPlayer() {
        // A missing path extra becomes an empty string rather than null.
        val videoPath = intent.getStringExtra(videoPathKey) ?: ""
        player = PaidArticleHelper.createVideoPlayer(this@FullExoPlayerActivity, videoPath)
        play_view.setPlayer(player)

        mobile_hint.showOrGone(false)

        // Without a network connection the error is shown and playback is left untouched.
        exo_play.setSingleClickListener {
            if (NetworkUtil.isNetworkConnected(this@FullExoPlayerActivity).not()) {
                HttpUtil.showError(this@FullExoPlayerActivity)
                return@setSingleClickListener
            }
            togglePlayback()
        }

        val gestureDetector = GestureDetector(this@FullExoPlayerActivity, object : GestureDetector.SimpleOnGestureListener() {
            // Returning true consumes the double tap in both branches.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                if (NetworkUtil.isNetworkConnected(this@FullExoPlayerActivity).not()) {
                    HttpUtil.showError(this@FullExoPlayerActivity)
                    return true
                }
                togglePlayback()
                return true
            }
        })
        play_view.setOnTouchListener(GestureTouchListener(gestureDetector))

        // Defaults to 0, so a missing extra starts from the beginning; for example, 15000 starts
        // at 15 s.
        resumePosition = intent.getLongExtra(videoSeekKey, 0)
        player!!.seekTo(resumePosition)

        iv_close.setSingleClickListener {
            onBackPressed()
        }
    }

    /**
     * Branches are tested in order and the first match wins. Once the player is non-null, the two
     * play-flag branches cover every case, so else is reached only when player is null.
     */
    fun togglePlayback() {
        when {
            player.isNotNull() && !player!!.playWhenReady -> startPlayback()
            // playback state 4: ended
            player.isNotNull() && player!!.playWhenReady && player!!.playbackState == 4 -> restartPlayback()
            // playback state 1: idle
            player.isNotNull() && player!!.playWhenReady && player!!.playbackState == 1 -> {
                val position = max(0L, player!!.currentPosition)
                // The old player is stopped and released before initPlayer replaces it, rebinds
                // the view and resets resumePosition from the intent.
                player!!.stop()
                player!!.release()
                initPlayer()
                player!!.seekTo(position)
                // Resumes only if the new player already reports a positive duration.
                restorePlaybackState()
            }

            player.isNotNull() && player!!.playWhenReady -> savePlaybackState()
            else -> {
                initPlayer()
                startPlayback()
            }
        }
    }

    private fun showMobileHint() {
        if (NetworkUtil.isMobileNetwork(this@FullExoPlayerActivity)) {
            mobile_hint.showOrGone(true)
            mobile_hint.postDelayed({
                mobile_hint.showOrGone(false)
            }, 1000)
        }
    }

    private fun startPlayback() {
        // Repeats the caller's guard so a direct call does nothing unless the player exists and is
        // paused.
        player.takeIf { it.isNotNull() && !player!!.playWhenReady }?.apply {
            setPlayWhenReady(true)
        }
    }

    private fun restartPlayback() {
        player.takeIf { it.isNotNull() && player!!.playWhenReady && player!!.playbackState == 4 }?.apply {
            setPlayWhenReady(true)
            // Clearing the saved position stops a later restore from jumping back to where
            // playback ended.
            seekTo(0L)
            resumeWindow = 0
            resumePosition = 0
        }
    }

    private fun savePlaybackState() {
        if (player.isNotNull() && player!!.playWhenReady) {
            resumeWindow = player!!.currentWindowIndex
            // Clamped to 0, so a negative reported position is stored as 0.
            resumePosition = max(0L, player!!.currentPosition)
            player!!.setPlayWhenReady(false)
        }
    }

    private fun restorePlaybackState() {
        // ExoPlayer reports a negative duration until it is known, so restore does nothing before
        // the media is prepared.
        if (player.isNotNull() && player!!.duration > 0) {
            player!!.setPlayWhenReady(true)
            player!!.seekTo(resumePosition)
        }
    }

    override fun onResume() {
        super.onResume()
        restorePlaybackState()
    }

    override fun onPause() {
        super.onPause()
        savePlaybackState()

    }

    override fun onBackPressed() {
        val intent = Intent()
        // The position is clamped to 0, so the caller never receives a negative seek.
        intent.putExtra(videoSeekKey, max(0L, player!!.currentPosition))
        setResult(RESULT_OK, intent)
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mobile_hint.showOrGone(false)
        if (player.isNotNull()) {
            player!!.stop()
            player!!.release()
            // Nulling the field prevents a second release.
            player = null
        }
    }
}
