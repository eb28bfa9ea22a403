package com.ralrevel.kotlin.modules.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import com.ralrevel.kotlin.modules.record_video.VideoPlayActivity
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The camera screen hands back the picture taken; the video player hands back a delete. */
@RunWith(HostRunner::class)
class CameraVideoTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun portraitCameraReturnsThePictureTaken() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, CameraPortraitActivity::class.java).putExtra("maskRes", -1)
        val activity = Robolectric.buildActivity(CameraPortraitActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.v_take)!!.performClick()
        val finish = activity.findViewById<View>(R.id.tv_finish)!!
        waitFor(Duration.ofMillis(100)) { finish.visibility == View.VISIBLE }
        finish.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val paths = shadowOf(activity).resultIntent.getStringArrayListExtra("pathList")!!
        assertEquals(1, paths.size)
        assertTrue(File(paths[0]).length() > 0)
    }

    @Test
    fun playerDeletesTheVideo() {
        val intent = Intent(app, VideoPlayActivity::class.java).putExtra("video_path", "/sdcard/a.mp4")
            .putExtra("video_url", "http://127.0.0.1/v/a.mp4")
        val activity = Robolectric.buildActivity(VideoPlayActivity::class.java, intent).setup().get()
        activity.findViewById<View>(R.id.tv_pv_delete)!!.performClick()
        assertTrue(activity.isFinishing)
        assertTrue(shadowOf(activity).resultIntent.getBooleanExtra(VideoPlayActivity.KEY_VIDEO_DELETE, false))
    }
}
