/*
 * Lists the device's videos in a three-column grid and returns the one the user picks, subject to
 * checks. initViews shows the loading dialog and reads the duration limits and the path already in
 * use. initData queries the videos on an IO thread, then, on the main thread, dismisses the dialog
 * and installs a SelectVideoAdapter. A tap is rejected with a toast if it repeats the current path
 * or its duration falls outside the limits; otherwise the path and any non-empty thumbnail are
 * returned with RESULT_OK. The query subscription is dropped in onDestroy.
 */
package com.ralrevel.kotlin.modules.record_video.select_video

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.ralrevel.kotlin.data.VideoItem
import com.ralrevel.kotlin.help.VideoQueryHelper
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import rx.android.schedulers.AndroidSchedulers
import rx.Observable
import rx.schedulers.Schedulers
import rx.Subscription
import kotlinx.android.synthetic.main.layout_select_video.*

class SelectVideoActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.layout_select_video

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("选择视频")
        loadingDialog.show()
        val layoutManager = GridLayoutManager(this, 3)
        rv_select_video.layoutManager = layoutManager
        videoDuration = intent.getIntExtra(KEY_DURATION, 45)
        videoMinimum = intent.getIntExtra(KEY_MINIMUM, 5)
        selectedPath = intent.getStringExtra(KEY_SELECTED_PATH) ?: ""
    }

    override fun initData() {
        loadVideos()
    }

    var videoDuration = 45// 视频可选最大时长 默认45s
    var videoMinimum = 5// 视频可选最小时长 默认5s
    private var selectedPath = ""
    private var loadSubscription: Subscription? = null

    private fun loadVideos() {
        // The observable emits a single list and never calls onCompleted, so only one emission
        // reaches the subscriber.
        loadSubscription = Observable.create<ArrayList<VideoItem>> {
            it.onNext(VideoQueryHelper.queryVideos(mContext))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ videos ->
                    if (loadingDialog.isShowing()) loadingDialog.dismiss()
                    val adapter = SelectVideoAdapter(mContext, videos, object : OnVideoSelectListener {
                        override fun onVideoSelected(path: String, thumb: String, duration: Int) {
                            // Checks run in order: same path, then too long, then too short, and
                            // durations equal to either limit pass; with limits 5 and 45, a
                            // duration of 45 is accepted while 46 and 4 are rejected.
                            if (path == selectedPath) {
                                showToast("请勿选择相同的视频")
                                return
                            }
                            if (duration > videoDuration) {
                                showToast("请选择时长在${videoDuration}秒内的视频")
                                return
                            }
                            if (duration < videoMinimum) {
                                showToast("请选择时长超过${videoMinimum}秒的视频")
                                return
                            }
                            // The thumbnail extra is added only when non-empty, so otherwise the
                            // caller reads null for KEY_THUMB_PATH.
                            setResult(Activity.RESULT_OK, Intent()
                                    .putExtra(KEY_PATH, path)
                                    .let {
                                        if (thumb.isNotEmpty()) {
                                            it.putExtra(KEY_THUMB_PATH, thumb)
                                        } else {
                                            it
                                        }
                                    })
                            finish()
                        }
                    })
                    rv_select_video.adapter = adapter
                    rv_select_video.adapter?.notifyDataSetChanged()
                }, {
                    // On a query error the dialog is closed, a toast is shown and the list stays empty.
                    if (loadingDialog.isShowing()) loadingDialog.dismiss()
                    showToast("出错了")
                })
    }

    override fun onDestroy() {
        // Unsubscribing keeps a pending query result from being delivered to views after the
        // activity is destroyed.
        loadSubscription?.unsubscribe()
        super.onDestroy()
    }

    companion object {
        const val KEY_DURATION = "video_duration"
        const val KEY_MINIMUM = "video_minimum"
        const val KEY_SELECTED_PATH = "video_selected_path"

        /**
         * KEY_PATH has the same value as VideoPlayActivity.KEY_VIDEO_PATH.
         */
        const val KEY_PATH = "video_path"
        const val KEY_THUMB_PATH = "thumb_path"
    }
}
