package com.ralrevel.price.activity

import com.ralrevel.stubserver.HostRunner
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.ralrevel.stubserver.ServerRule
import org.junit.Rule

/** Feedback: the trimmed text goes to the server, and the screen closes a second after it is thanked. */
@RunWith(HostRunner::class)
class AdviseActivityTest {

    @get:Rule
    val serverRule = ServerRule()
    private val server get() = serverRule.server

    private fun send(text: String): AdviseActivity {
        val activity = Robolectric.buildActivity(AdviseActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.advice)!!.setText(text)
        activity.findViewById<View>(R.id.bt_submit)!!.performClick()
        return activity
    }

    @Test
    fun feedbackIsSentAndTheScreenCloses() {
        val activity = send("  估价太慢  ")
        val stored = server.store["start.feedback"] as List<*>
        for (i in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (stored.isNotEmpty() && !activity.loadingDialog.isShowing) break
            Thread.sleep(20)
        }
        assertEquals(listOf("估价太慢"), stored)
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun blankFeedbackIsNotSent() {
        val activity = send("   ")
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue((server.store["start.feedback"] as List<*>).isEmpty())
        assertFalse(activity.isFinishing)
    }
}
