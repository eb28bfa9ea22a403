package com.ralrevel.kotlin.modules.vin

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.ralrevel.kotlin.modules.pricetool.touch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

/** The VIN scan tip: shown until closed, then kept hidden on the same screen. */
@RunWith(HostRunner::class)
class ScanTipsViewTest {

    class OtherScreen : Activity()

    @Test
    fun closedTipStaysHiddenOnThatScreenOnly() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tips = ScanTipsView(activity)
        assertEquals(View.GONE, tips.visibility)

        tips.show(activity)
        assertEquals(View.VISIBLE, tips.visibility)
        assertEquals(ScanTipsView.defaultMessage, tips.tv_msg.text.toString())

        tips.v_close.performClick()
        assertEquals(View.GONE, tips.visibility)
        tips.show(activity, "打开扫一扫")
        assertEquals(View.GONE, tips.visibility)

        val other = Robolectric.buildActivity(OtherScreen::class.java).setup().get()
        tips.show(other, "打开扫一扫")
        assertEquals(View.VISIBLE, tips.visibility)
        assertEquals("打开扫一扫", tips.tv_msg.text.toString())
        tips.showMessage(other, "x", false)
        assertEquals(View.GONE, tips.visibility)
    }

    @Test
    fun aTapBesideTheMessageClosesTheTip() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val tips = ScanTipsView(activity)
        activity.setContentView(tips, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        tips.show(activity)
        touch(tips.v_close)
        assertEquals(View.GONE, tips.visibility)
    }
}
