/*
 * Decides whether a share through the UMeng share SDK counts as done by timing how long the user
 * stayed away from the host screen. The SDK's onStart records the media and start time, and for
 * WeChat and WeChat Moments it also attaches an observer to the host fragment's or activity's
 * lifecycle. When the host resumes, the observer posts a message delayed by 500 ms to
 * ShareHandler. Depending on ShareStage, either that message or the SDK's onResult compares the
 * elapsed time with the media's limit in shareTimeMap. The outcome goes to ShareResultCallback,
 * then reset clears the state, pending messages and observer.
 */
package com.ralrevel.kotlin.modules.pay

import android.os.Handler
import android.os.Message
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.ralrevel.kotlin.util.isNull
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

class ShareCompute : UMShareListener {
    /**
     * NORMAL marks an outcome from compute that fell short of the time limit. DELAY marks the
     * CALLBACK-stage timer firing before the SDK result arrived.
     */
    enum class ShareMode {
        NORMAL,
        DELAY
    }

    private var lifecycle: Lifecycle

    /**
     * Both constructors store the same values and differ only in where the observed lifecycle
     * comes from.
     */
    constructor(
        fragment: Fragment,
        shareType: ShareStage,
        shareTimeMap: HashMap<SHARE_MEDIA, Int>,
        result: ShareResultCallback
    ) {
        this.lifecycle = fragment.lifecycle
        this.shareStage = shareType
        this.shareTimeMap = shareTimeMap
        this.callback = result
    }

    constructor(
        activity: FragmentActivity,
        shareType: ShareStage,
        shareTimeMap: HashMap<SHARE_MEDIA, Int>,
        result: ShareResultCallback
    ) {
        this.lifecycle = activity.lifecycle
        this.shareStage = shareType
        this.shareTimeMap = shareTimeMap
        this.callback = result
    }

    /**
     * The constructors overwrite this default, and the stage then stays fixed for the instance.
     */
    private var shareStage = ShareStage.CALLBACK
    private var callback: ShareResultCallback

    /**
     * Holds the minimum time away in milliseconds for each media. A media with no entry makes
     * compute return without any callback or reset.
     */
    private var shareTimeMap = HashMap<SHARE_MEDIA, Int>()
    private var currentMedia: SHARE_MEDIA? = null
    /**
     * This is true from shareStart until reset, and it stops late resume or result events from
     * reporting a share twice.
     */
    private var isShare = false
    private var startTime = 0L
    private lateinit var lifecycleObserver: ResumeLifecycleEventObserver
    /**
     * Only these media attach the resume observer. For any other media, only onResult in the
     * CALLBACK stage can reach compute.
     */
    private val needDelayShare = arrayOf(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
    private val handler = ShareHandler()

    private fun removeHandlerMessage() {
        // Message codes are the ShareStage ordinals, so these two calls clear every kind of
        // pending message.
        handler.removeMessages(ShareStage.RESUME.ordinal)
        handler.removeMessages(ShareStage.CALLBACK.ordinal)
    }

    private fun shareStart(media: SHARE_MEDIA?): Unit {
        startTime = System.currentTimeMillis()
        isShare = true
        currentMedia = media
        // A null media is not in the list, so it also returns here and attaches no observer.
        if (!needDelayShare.contains(media)) return
        lifecycleObserver = ResumeLifecycleEventObserver()
        lifecycle.addObserver(lifecycleObserver)

    }

    private fun shareCallback() {
        // In the RESUME stage the SDK result is ignored, and the delayed RESUME message decides
        // the outcome instead.
        if (shareStage == ShareStage.CALLBACK && isShare) {
            compute(System.currentTimeMillis())
        }
    }

    override fun onStart(shareMedia: SHARE_MEDIA?) {
        callback.onShareStarted(shareMedia)
        shareStart(shareMedia)
    }

    override fun onCancel(shareMedia: SHARE_MEDIA?) {
    }

    override fun onResult(shareMedia: SHARE_MEDIA?) {
        shareCallback()
    }

    override fun onError(shareMedia: SHARE_MEDIA?, throwable: Throwable?) {
    }

    private fun compute(resumeTime: Long): Unit {
        // Example: with a limit of 3000 and a resume 5000 ms after the start, onShareSuccess
        // fires. A resume after 1200 ms gives onShareFinished with NORMAL instead.
        var media = currentMedia ?: return
        var timeLimit = shareTimeMap[media] ?: return
        if (resumeTime - startTime >= timeLimit) {
            callback.onShareSuccess(media)
        } else {
            callback.onShareFinished(media, ShareMode.NORMAL)
        }
        reset()
    }

    //延时分享算法 resume 近似算法
    inner class ResumeLifecycleEventObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // A pause within 500 ms of a resume cancels the pending message, so only a resume that
            // lasts that long is counted.
            if (event == Lifecycle.Event.ON_PAUSE) {
                removeHandlerMessage()
            }
            if (event == Lifecycle.Event.ON_RESUME) {
                if (!isShare) {
                    removeHandlerMessage()
                    return
                }
                if (shareStage == ShareStage.RESUME) {
                    var msg = Message.obtain()
                    msg.what = ShareStage.RESUME.ordinal
                    // The resume time is captured now, so the 500 ms delay before handling does
                    // not add to the measured time away.
                    msg.obj = System.currentTimeMillis()
                    handler.sendMessageDelayed(msg, 500)
                } else if (shareStage == ShareStage.CALLBACK) {
                    // This gives onResult 500 ms to arrive. If it does, compute calls reset, which
                    // removes this message before it fires.
                    handler.sendEmptyMessageDelayed(ShareStage.CALLBACK.ordinal, 500)
                }
            }
            if (event == Lifecycle.Event.ON_DESTROY) {
                removeHandlerMessage()
                // Detaching on destroy keeps the observer and its pending messages from outliving
                // the host.
                lifecycle.removeObserver(this)
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates ShareCompute, so that
     * thread needs a Looper.
     */
    private inner class ShareHandler : Handler() {
        override fun handleMessage(msg: Message?) {
            if (isNull(msg)) return
            when (msg?.what) {
                ShareStage.CALLBACK.ordinal -> {
                    if (isShare) {
                        callback.onShareFinished(currentMedia, ShareMode.DELAY)
                        reset()
                    }
                }
                ShareStage.RESUME.ordinal -> {
                    // obj is the Long timestamp stored when the RESUME message was posted.
                    compute(msg?.obj as Long)
                }
            }
        }
    }

    private fun reset() {
        isShare = false
        currentMedia = null
        removeHandlerMessage()
        // The observer is only created for delayed-share media, so the lateinit field may never
        // have been set.
        if (::lifecycleObserver.isInitialized) lifecycle.removeObserver(lifecycleObserver)
    }

    interface ShareResultCallback {
        fun onShareStarted(media: SHARE_MEDIA?)
        fun onShareFinished(media: SHARE_MEDIA?, shareMode: ShareMode)
        fun onShareSuccess(media: SHARE_MEDIA?)
    }

    /**
     * The ordinals double as the Handler message codes, so reordering the constants changes which
     * message means which stage.
     */
    enum class ShareStage {
        RESUME,
        CALLBACK
    }

}
