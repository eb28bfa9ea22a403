package com.ralrevel.price.help

import com.ralrevel.stubserver.HostRunner
import android.app.Activity
import android.view.Gravity
import android.widget.EditText
import android.widget.RadioButton
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

/** The car-age filter popup: a preset answers at once, a typed range must run from low to high. */
@RunWith(HostRunner::class)
class YearPopupTest {

    private val chosen = ArrayList<Pair<String, Boolean>>()

    private fun open(activity: Activity, y: String = "", isEdit: Boolean = false) =
        PopupHelper3.showYearPopup(activity, { y, custom -> chosen.add(y to custom) }, y, isEdit, 0).also {
            it.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        }

    @Test
    fun presetAnswersAndCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pop = open(activity, "1-3")
        assertTrue(pop.contentView!!.findViewById<RadioButton>(R.id.rb_year3)!!.isChecked)
        pop.contentView!!.findViewById<RadioButton>(R.id.rb_year4)!!.performClick()
        assertEquals(listOf("3-5" to false), chosen)
        assertFalse(pop.isShowing)
    }

    @Test
    fun typedRangeMustRiseAndIsSentAsCustom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pop = open(activity)
        val view = pop.contentView!!
        view.findViewById<EditText>(R.id.ev_year1)!!.setText("5")
        view.findViewById<EditText>(R.id.ev_year2)!!.setText("3")
        view.findViewById<android.view.View>(R.id.save)!!.performClick()
        assertEquals("请从低到高输入年限", ShadowToast.getTextOfLatestToast())
        assertTrue(chosen.isEmpty())
        assertTrue(pop.isShowing)

        view.findViewById<EditText>(R.id.ev_year2)!!.setText("8")
        view.findViewById<android.view.View>(R.id.save)!!.performClick()
        assertEquals(listOf("5-8" to true), chosen)
        assertFalse(pop.isShowing)
    }

    @Test
    fun editedValueFillsTheFields() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = open(activity, "2-6", true).contentView!!
        assertEquals("2", view.findViewById<EditText>(R.id.ev_year1)!!.text.toString())
        assertEquals("6", view.findViewById<EditText>(R.id.ev_year2)!!.text.toString())
    }
}
