package com.ralrevel.kotlin.modules.pay

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** A share counts as done only when the user stayed away at least the media's time limit. */
@RunWith(HostRunner::class)
class ShareComputeTest {

    private val events = ArrayList<String>()
    private val callback = object : ShareCompute.ShareResultCallback {
        override fun onShareStarted(media: SHARE_MEDIA?) { events.add("start $media") }
        override fun onShareFinished(media: SHARE_MEDIA?, shareMode: ShareCompute.ShareMode) { events.add("finish $media $shareMode") }
        override fun onShareSuccess(media: SHARE_MEDIA?) { events.add("success $media") }
    }

    private fun compute(stage: ShareCompute.ShareStage, limitMs: Int): ShareCompute {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        return ShareCompute(activity, stage, hashMapOf(SHARE_MEDIA.WEIXIN to limitMs), callback)
    }

    @Test
    fun aShareReportedAfterTheLimitSucceeds() {
        val share = compute(ShareCompute.ShareStage.CALLBACK, 0)
        share.onStart(SHARE_MEDIA.WEIXIN)
        share.onResult(SHARE_MEDIA.WEIXIN)
        assertEquals(listOf("start WEIXIN", "success WEIXIN"), events)
    }

    @Test
    fun aShareReportedBeforeTheLimitOnlyFinishes() {
        val share = compute(ShareCompute.ShareStage.CALLBACK, 60_000)
        share.onStart(SHARE_MEDIA.WEIXIN)
        share.onResult(SHARE_MEDIA.WEIXIN)
        assertEquals(listOf("start WEIXIN", "finish WEIXIN NORMAL"), events)
        share.onResult(SHARE_MEDIA.WEIXIN)
        assertEquals(2, events.size)
    }

    @Test
    fun inResumeStageOnlyTheReturnToTheAppCounts() {
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val share = ShareCompute(controller.get(), ShareCompute.ShareStage.RESUME, hashMapOf(SHARE_MEDIA.WEIXIN to 0), callback)
        share.onStart(SHARE_MEDIA.WEIXIN)
        share.onResult(SHARE_MEDIA.WEIXIN)
        assertEquals(listOf("start WEIXIN"), events)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        assertEquals(listOf("start WEIXIN", "success WEIXIN"), events)
    }

    @Test
    fun aMediaWithoutLimitReportsNothing() {
        val share = compute(ShareCompute.ShareStage.CALLBACK, 0)
        share.onStart(SHARE_MEDIA.QQ)
        share.onResult(SHARE_MEDIA.QQ)
        assertEquals(listOf("start QQ"), events)
    }
}
