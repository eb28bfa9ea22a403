package com.branerio.permission

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(HostRunner::class)
class PermissionDialogTest {

    @Test
    fun showsItsLayoutWithTheHandWrittenIds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var settingClicks = 0
        val dialog = PermissionDialog(activity)
            .setMessage("需要相机权限")
            .setSettingListener { settingClicks++ }
            .showSettingAndSure()
            .createDialog()
        dialog.show()

        assertTrue(dialog.isShowing)
        assertEquals("需要相机权限", dialog.findViewById<TextView>(R.id.tv_message)!!.text.toString())
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_apply)!!.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_sure)!!.visibility)
        dialog.findViewById<View>(R.id.tv_setting)!!.performClick()
        assertEquals(1, settingClicks)
        // the hand-written R and the one aapt makes agree
        assertEquals(com.ralrevel.price.R.id.tv_title, R.id.tv_title)
        assertEquals(com.ralrevel.price.R.layout.new_permission_dialog_layout, R.layout.new_permission_dialog_layout)
        assertEquals(com.ralrevel.price.R.anim.qq_permission_shake_anim, R.anim.qq_permission_shake_anim)
    }
}
