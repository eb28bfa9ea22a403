/*
 * Shows a video given by URL in a player and lets the user replace or delete it, handing the
 * outcome back to the caller as an activity result. initViews reads the current path, the URL and
 * the duration limits from the intent, wires the two buttons and starts playback. An empty URL
 * closes the screen instead. Replacing first asks for storage, camera and audio permissions, then
 * offers capture or gallery selection, and both routes end in finishWithResult with the new path.
 * Deleting returns KEY_VIDEO_DELETE set to true, players are released on pause, and back first
 * leaves full screen.
 */
package com.ralrevel.kotlin.modules.record_video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.ImageView
import com.ralrevel.kotlin.component.actionsheet.ActionSheet
import com.ralrevel.kotlin.modules.record_video.select_video.SelectVideoActivity
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ImageUtil
import com.branerio.permission.Permissions
import com.branerio.qqresult.ResultStarter
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity
import com.jmolsmobile.landscapevideocapture.configuration.CaptureConfiguration
import com.jmolsmobile.landscapevideocapture.configuration.PredefinedCaptureConfigurations
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import kotlinx.android.synthetic.main.layout_video_play.*
import java.io.File

/**
 * 视频预览
 */
class VideoPlayActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.layout_video_play

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("视频预览")
        // Missing string extras become empty strings, and missing limits fall back to 45 and 5
        // seconds; videoPath is later forwarded to the picker so the same file can be rejected
        // there.
        videoPath = intent.getStringExtra(KEY_VIDEO_PATH) ?: ""
        val videoUrl = intent.getStringExtra(KEY_VIDEO_URL) ?: ""
        videoDuration = intent.getIntExtra(Constant.VIDEO_DURATION, 45)
        videoMinimum = intent.getIntExtra(Constant.VIDEO_MINIMUM, 5)
        // setupActions runs before playVideo, which may return early on an empty URL.
        setupActions()
        playVideo(videoUrl)
    }

    override fun initData() {}

    private var videoDuration = 45// 视频可选最大时长 默认45s
    private var videoMinimum = 5// 视频可选最小时长 默认5s
    /**
     * Local path of the video currently shown; empty when the caller supplied none.
     */
    private var videoPath = ""

    private fun playVideo(videoUrl: String) {
        // An empty URL shows an error toast and finishes 500 ms later; setResult is not called on
        // this path, so the caller receives RESULT_CANCELED.
        if (videoUrl.isEmpty()) {
            showToast("视频地址出错")
            Handler().postDelayed({ finish() }, 500)
            return
        }
        GSYVideoType.setShowType(0)
        v_player.setUp(videoUrl, true, null)
        // The cover is the player's thumbImage view, fitted without cropping and loaded from the
        // video URL with a fixed query suffix appended.
        val thumbImageView = v_player
                .findViewById<ImageView>(R.id.thumbImage)
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        ImageUtil.getImageLoader(mContext)
                .displayImage(videoUrl + "?vframe/jpg/offset/1", thumbImageView)
    }

    private fun setupActions() {
        // Replace proceeds only once all four permissions are granted; the denial callback is
        // empty, so a refusal does nothing.
        tv_pv_replace.setSingleClickListener {
            Permissions.with(this, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO")
                    .ask({ selectVideoFrom() }, {})
        }
        tv_pv_delete.setSingleClickListener {
            // Delete returns RESULT_OK with KEY_VIDEO_DELETE true and no path, so callers must
            // check this flag before reading KEY_VIDEO_PATH.
            val data = Intent()
            data.putExtra(KEY_VIDEO_DELETE, true)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    /**
     * Both sheet items lead to finishWithResult; the failure callbacks are empty, so a cancelled
     * picker or capture leaves this screen open.
     */
    private fun selectVideoFrom() {
        ActionSheet(mContext).create()
                .addItem("拍视频") {
                    launchCapture()
                }
                .addItem("从相册选择") {
                    ResultStarter.startForResult(mContext, Intent(mContext, SelectVideoActivity::class.java)
                            .putExtra(SelectVideoActivity.KEY_SELECTED_PATH, videoPath)
                            .putExtra(SelectVideoActivity.KEY_DURATION, videoDuration)
                            .putExtra(SelectVideoActivity.KEY_MINIMUM, videoMinimum))
                            .launch({
                                // A missing path or thumbnail becomes an empty string rather than
                                // null.
                                var path = it.getStringExtra(SelectVideoActivity.KEY_PATH)
                                path = path ?: ""
                                var thumbPath = it.getStringExtra(SelectVideoActivity.KEY_THUMB_PATH)
                                thumbPath = thumbPath ?: ""
                                finishWithResult(path, thumbPath)
                            }, {
                            })
                }
                .show()
    }

    private fun launchCapture() {
        // Capture starts 200 ms after the sheet item is tapped; the output file is named from the
        // current time in milliseconds with an .mp4 extension.
        Handler().postDelayed({
            val videoFile = File(com.jmolsmobile.landscapevideocapture.d.d_2.a(this), "${System.currentTimeMillis()}.mp4")
            // videoMinimum and videoDuration go into the capture configuration, the same limits
            // the gallery picker checks.
            val config = CaptureConfiguration(
                    PredefinedCaptureConfigurations.CaptureResolution.RES_EDJ, PredefinedCaptureConfigurations.CaptureQuality.MEDIUM, videoMinimum, videoDuration, 30, true)
            val intent = Intent(mContext, VideoCaptureActivity::class.java)
                    .putExtra("com.jmolsmobile.extracaptureconfiguration", config)
                    .putExtra("com.jmolsmobile.extraoutputfilename", videoFile.absolutePath)
            ResultStarter.startForResult(mContext, intent)
                    .launch({
                        // The path is read back from the same output file name extra that was sent
                        // in the request.
                        var path = it.getStringExtra("com.jmolsmobile.extraoutputfilename")
                        path = path ?: ""
                        // Capture yields no thumbnail, so an empty thumbPath is passed.
                        finishWithResult(path, "")
                    }, {
                    })
        }, 200)
    }

    /**
     * The result carries only KEY_VIDEO_PATH, with RESULT_OK.
     */
    private fun finishWithResult(path: String, thumbPath: String) {
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(KEY_VIDEO_PATH, path)
        )
        finish()
    }

    override fun onBackPressed() {
        // When backFromWindowFull(this) returns true, back is consumed and the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // All players are released whenever the screen pauses, including when a picker or capture
        // screen opens on top.
        GSYVideoManager.releaseAllVideos()
    }

    companion object {
        /**
         * KEY_VIDEO_PATH serves both as the input path extra and as the result path extra.
         */
        const val KEY_VIDEO_PATH = "video_path"
        const val KEY_VIDEO_URL = "video_url"
        const val KEY_VIDEO_DELETE = "video_delete"
    }
}
