package com.ralrevel.kotlin.modules.car_model

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.ralrevel.kotlin.component.MultiTouchViewPager
import com.ralrevel.price.R
import com.ralrevel.price.data.VinModelResult.Model.NetPic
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The VIN result with its tools, the manual check it opens, and the model's net pictures. */
@RunWith(HostRunner::class)
class CarModelTest {

    @get:Rule
    val serverRule = ServerRule()

    @Test
    fun resultShowsTheDecodedModelAndOpensTheManualCheck() {
        val intent = Router.build("carConfigSearchResult").getIntent(RuntimeEnvironment.getApplication())!!
            .putExtra("vin", "LFV3A23C7K3012345").putExtra("order_id", "7")
        val activity = Robolectric.buildActivity(VinDivisionResultActivity::class.java, intent).setup().get()
        val tags = activity.findViewById<ListView>(R.id.lv_result)!!
        waitFor(Duration.ofMillis(100)) { tags.adapter?.count == 1 }
        assertEquals("LFV3A23C7K3012345", activity.findViewById<TextView>(R.id.tv_vin)!!.text.toString())
        val row = tags.adapter.getView(0, null, tags)
        assertEquals("18.69万", row.findViewById<TextView>(R.id.tv_value)!!.text.toString())

        val menu = activity.findViewById<RecyclerView>(R.id.rv_menu)!!
        menu.measure(0, 0); menu.layout(0, 0, 1000, 200)
        val verify = (0 until menu.childCount).map { menu.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_name)?.text == "人工校验" }
        verify.performClick()
        waitFor(Duration.ofMillis(100)) { shadowOf(activity).peekNextStartedActivity() != null }
        val check = shadowOf(activity).nextStartedActivity
        assertEquals(ManualCheckUpActivity::class.java.name, check.component!!.className)
        val manual = Robolectric.buildActivity(ManualCheckUpActivity::class.java, check).setup().get()
        manual.findViewById<TextView>(R.id.tv_submit_manual)!!.performClick()
        assertEquals("请上传行驶证照片", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun netPicturesPageThroughWithTheirTitles() {
        val pics = Gson().fromJson("""[{"url":"a.jpg","url_thumb":"a_s.jpg","title":"外观"},
            {"url":"b.jpg","url_thumb":"b_s.jpg","title":"内饰"},{"url":"c.jpg","url_thumb":"c_s.jpg","title":"空间"}]""",
            Array<NetPic>::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), CarNetImageActivity::class.java)
            .putExtra("list", ArrayList(pics.toList())).putExtra("index", 1)
        val activity = Robolectric.buildActivity(CarNetImageActivity::class.java, intent).setup().get()
        assertEquals("内饰", activity.titleBar.title)
        activity.findViewById<MultiTouchViewPager>(R.id.view_pager)!!.currentItem = 2
        assertEquals("空间", activity.titleBar.title)
    }
}
