package com.ralrevel.kotlin.modules.cars

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.widget.TextView
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(HostRunner::class)
class UploadProgressDialogTest {

    @Test
    fun countsUploadedPhotosAndClosesOnlyWhenShown() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = UploadProgressDialog(activity)
        dialog.dismiss() // not showing yet: nothing happens
        dialog.showProgress(3, 9)
        assertTrue(dialog.isShowing)
        assertEquals("已上传3/9张图片", dialog.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        dialog.setProgress(4, 9)
        assertEquals("已上传4/9张图片", dialog.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        dialog.dismiss()
        assertFalse(dialog.isShowing)
    }
}
