package com.ralrevel.kotlin.modules.custom_tools

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.ralrevel.price.R
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.ServerRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Custom tools: the user's tools are listed, a tool added in edit mode is saved to the server. */
@RunWith(RobolectricTestRunner::class)
class CustomToolsActivityTest {

    @get:Rule
    val serverRule = ServerRule()

    private fun waitFor(done: () -> Boolean) {
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun addsAToolAndSavesTheNewSet() {
        val store = serverRule.server.store
        store["tools"] = (1..5).map { mutableMapOf<String, Any>("id" to "$it", "text" to "工具$it", "url" to "") }.toMutableList()
        store["tools.mine"] = arrayListOf("1", "2", "3")
        val app = RuntimeEnvironment.getApplication()
        SharedUtil.putString(app, "userid", "7")

        val activity = Robolectric.buildActivity(CustomToolsActivity::class.java, Router.build("customTools").getIntent(app)!!).setup().get()
        val mine = activity.findViewById<RecyclerView>(R.id.rv_custom_tools)!!
        waitFor { (mine.adapter?.itemCount ?: 0) == 3 }
        activity.findViewById<View>(R.id.tv_edit)!!.performClick()
        val all = activity.findViewById<RecyclerView>(R.id.rv_all_tools)!!
        val holder = all.adapter!!.createViewHolder(all, all.adapter!!.getItemViewType(4))
        @Suppress("UNCHECKED_CAST")
        (all.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(holder, 4)
        holder.itemView.performClick()
        activity.findViewById<View>(R.id.mTabTitleBarRightButtonID)!!.performClick()

        waitFor { store["tools.mine"] == listOf("1", "2", "3", "4") }
    }
}
