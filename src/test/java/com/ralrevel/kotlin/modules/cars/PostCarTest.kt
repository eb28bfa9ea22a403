package com.ralrevel.kotlin.modules.cars

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.ralrevel.price.R
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Posting a car: the photos of the car being edited, and the preview a photo opens. */
@RunWith(HostRunner::class)
class PostCarTest {
    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun theEditedCarsPhotosAreShownAndOneOpensInThePreview() {
        serverRule.server.store["account.certified"] = true
        val car = Gson().fromJson("{\"car_pics\":[{\"pic\":\"https://img.example/1.jpg\",\"status\":\"0\"},{\"pic\":\"https://img.example/2.jpg\",\"status\":\"2\"}]}", CarInfo::class.java)
        val intent = Router.build("release_car").getIntent(RuntimeEnvironment.getApplication())!!.putExtra("carInfo", car).putExtra("edit", true)
        val activity = Robolectric.buildActivity(PostCarActivity::class.java, intent).setup().get()
        val grid = activity.supportFragmentManager.fragments.firstNotNullOf { it.view?.findViewById<PostCarImageLayout>(R.id.img_layout) }
        waitFor { grid.adapter!!.itemCount == 3 }
        // the two photos, then the tile that adds more
        val adapter = grid.adapter!!
        val second = adapter.createViewHolder(grid, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        second.performClick()

        val preview = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf("https://img.example/1.jpg", "https://img.example/2.jpg"),
                preview.getParcelableArrayListExtra<ImgInfo>("list")!!.map { it.url })
        val shown = Robolectric.buildActivity(PreviewActivity::class.java, preview).setup().get()
        assertEquals(1, shown.findViewById<ViewPager>(R.id.view_pager)!!.currentItem)
        // the photos of a post may be turned, which leaves out the mosaic
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.tv_rotate, R.id.tv_mosaic).map { shown.findViewById<View>(it)!!.visibility })
    }
}
