package com.ralrevel.kotlin.modules.enquiry

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import com.ralrevel.price.R
import com.ralrevel.price.data.Enquirydetailinfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The float the enquiry detail lays over its page, inviting the dealer to the peer circle. */
@RunWith(HostRunner::class)
class PeerCircleFloatTest {

    @Test
    fun floatShowsTheServersTextOverThePage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val before = content.childCount
        val item = Enquirydetailinfo.FloatWin()
        item.msg = "发布到同行圈，更快卖车"
        item.icon_text = "同行圈"

        PeerCircleFloat(activity.window, item)

        assertEquals(before + 1, content.childCount)
        val float = content.getChildAt(content.childCount - 1)
        assertEquals("发布到同行圈，更快卖车", float.findViewById<TextView>(R.id.tv_text)!!.text.toString())
        assertEquals("同行圈", float.findViewById<TextView>(R.id.tv_icon)!!.text.toString())
    }
}
