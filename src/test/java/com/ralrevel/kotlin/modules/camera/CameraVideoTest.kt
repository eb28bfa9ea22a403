package com.ralrevel.kotlin.modules.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.record_video.VideoPlayActivity
import com.ralrevel.kotlin.modules.record_video.select_video.SelectVideoActivity
import com.ralrevel.price.R
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The camera screen hands back the picture taken; the video player hands back a delete; a gallery video in its length is picked. */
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
        // the picture taken shows in the preview
        val preview = activity.findViewById<android.widget.ImageView>(R.id.iv_img)!!
        waitFor(Duration.ofMillis(100)) { (preview.drawable as? android.graphics.drawable.BitmapDrawable)?.bitmap != null }
        finish.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val paths = shadowOf(activity).resultIntent.getStringArrayListExtra("pathList")!!
        assertEquals(1, paths.size)
        assertTrue(File(paths[0]).length() > 0)
    }

    /** Opened, the camera lies uncovered: its shutter takes a touch. */
    @Test
    fun portraitCameraTakesATouchOnItsShutter() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(CameraPortraitActivity::class.java, Intent(app, CameraPortraitActivity::class.java)).setup().get()
        touch(activity.findViewById(R.id.v_take)!!)
        val finish = activity.findViewById<View>(R.id.tv_finish)!!
        waitFor(Duration.ofMillis(100)) { finish.visibility == View.VISIBLE }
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

    @Test
    fun aVideoOfTheGalleryInItsLengthIsPicked() {
        Robolectric.buildContentProvider(Gallery::class.java).create("media")
        val intent = Intent(app, SelectVideoActivity::class.java).putExtra("video_selected_path", "")
            .putExtra("video_duration", 45).putExtra("video_minimum", 5)
        val activity = Robolectric.buildActivity(SelectVideoActivity::class.java, intent).setup().get()
        val grid = activity.findViewById<RecyclerView>(R.id.rv_select_video)!!
        waitFor { grid.adapter?.itemCount == 2 }
        val tile = { p: Int -> grid.adapter!!.let { a -> a.createViewHolder(grid, 0).also { a.bindViewHolder(it, p) }.itemView } }
        assertEquals(listOf("1:05"), texts(tile(0)))
        tile(0).performClick()
        assertFalse(activity.isFinishing)
        tile(1).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("/sdcard/DCIM/b.mp4", shadowOf(activity).resultIntent.getStringExtra(SelectVideoActivity.KEY_PATH))
    }

    /** The device's media store: two videos, newest first (65 s, then 12 s), without thumbnails. */
    class Gallery : ContentProvider() {
        private val videos = listOf(listOf("/sdcard/DCIM/a.mp4", "2", "65432"), listOf("/sdcard/DCIM/b.mp4", "1", "12000"))

        override fun query(uri: Uri, columns: Array<String>?, where: String?, args: Array<String>?, order: String?): Cursor? {
            if (uri != MediaStore.Video.Media.EXTERNAL_CONTENT_URI) return null
            return MatrixCursor(columns).apply {
                for ((path, id, ms) in videos) addRow(columns!!.map {
                    mapOf(MediaStore.Video.Media.DATA to path, MediaStore.Video.Media._ID to id, MediaStore.Video.Media.DURATION to ms,
                        MediaStore.Video.Media.MIME_TYPE to "video/mp4")[it]
                })
            }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, where: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, where: String?, args: Array<String>?) = 0
    }
}
