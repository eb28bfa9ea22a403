package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.stubserver.HostRunner
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.peldevia.amoycar.data.CarBaseInfo
import com.ralrevel.price.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

@RunWith(HostRunner::class)
class OptimizeHintDialogTest {

    private fun content(title: String?, sub: String?) = CarBaseInfo.CarDetailTag.DialogContent().apply {
        this.title = title
        sub_content = sub
    }

    @Test
    fun listsTheDetailTagContentsAndCloses() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val dialog = OptimizeHintDialog.newInstance("", arrayListOf(content("车况优秀", "无事故"), content(null, "原版原漆")))
        dialog.show(activity.supportFragmentManager, OptimizeHintDialog.getTag())
        ShadowLooper.idleMainLooper()

        val root = dialog.requireView()
        val list = root.findViewById<RecyclerView>(R.id.rv_items)!!
        assertEquals(2, list.adapter!!.itemCount)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        // a missing title shows as empty text
        assertEquals("", second.findViewById<TextView>(R.id.item_title)!!.text.toString())
        assertEquals("原版原漆", second.findViewById<TextView>(R.id.item_content)!!.text.toString())

        root.findViewById<View>(R.id.tv_cancel)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(dialog.isAdded)
    }

    @Test
    fun numericIdsOfThePlatformCarListKeepTheirValues() {
        // PlatformCarFragment names these views by number
        assertEquals(2131298825, R.id.tv_more)
        assertEquals(2131298831, R.id.tv_msg)
    }

    @Test
    fun onlyNonEmptyStringsPass() {
        assertTrue(NonEmptyStringFilter.call("帕萨特"))
        assertFalse(NonEmptyStringFilter.call(""))
        assertFalse(NonEmptyStringFilter.call(null))
    }
}
