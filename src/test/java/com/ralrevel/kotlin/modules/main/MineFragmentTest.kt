package com.ralrevel.kotlin.modules.main

import com.ralrevel.kotlin.modules.auth.certify
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.ralrevel.kotlin.data.CarCountInfo
import com.ralrevel.kotlin.modules.cars.postUsedCar
import com.ralrevel.price.R
import com.ralrevel.price.activity.LoginActivity
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.logIn
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.car_viewer.CarViewerActivity
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class MineFragmentTest {

    @get:Rule
    val serverRule = ServerRule()

    @Suppress("UNCHECKED_CAST")
    @Test
    fun mineTabShowsTheLoggedInUser() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        waitFor { main.findViewById<TextView>(R.id.name)!!.text == "点击登录" }

        // A user the server knows by name logs in.
        (serverRule.server.store["start.users"] as MutableMap<String, Any>)["13800000011"] =
            mapOf("user_id" to "77", "uuid" to "u77", "tel" to "13800000011", "user_name" to "王五", "cert_status" to 2)
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000011")
        // The login's refresh reaches the tab that is already open.
        waitFor { main.findViewById<TextView>(R.id.name)!!.text == "王五" }
    }

    /** The server's switch shows 我的's 客源线索 entry, which opens the buyers who viewed the user's cars. */
    @Test
    fun mineOpensTheViewersOfTheUsersCars() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000013")
        waitFor { OnlineInfoHelp.getOnLineInfo().onOff.isCarViewer } // the start's own request for the switches
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        val entry = main.findViewById<View>(R.id.ll_car_viewer)!!
        waitFor { entry.isShown }
        while (shadowOf(app).nextStartedActivity != null) Unit
        entry.performClick()
        assertEquals(CarViewerActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun mineTabShowsTheUsersCarCountsAndMembership() {
        val app = RuntimeEnvironment.getApplication()
        startAgreed()
        logIn(serverRule.server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), "13800000012")
        // The user posts a used car with its five photos and a price.
        certify()
        postUsedCar(Router.build("release_car").getIntent(app)!!,
                "\"series_id\":201,\"series_name\":\"宝马3系\",\"model_id\":20102,\"model_name\":\"2019款 320i 运动套装\"", "22.5")

        val main = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("page", "4")).setup().get()
        val cars = main.findViewById<RecyclerView>(R.id.rv_my_cars)!!
        waitFor { (cars.adapter as RBAdapter<*>).data.map { (it as CarCountInfo).content } == listOf("1", "1", "0") }
        waitFor { main.findViewById<TextView>(R.id.tv_vip_status)!!.text == "未开通" }
        // a new user follows nobody, has no fans and has posted nothing to the peer circle
        waitFor { listOf(R.id.tv_follow_num, R.id.tv_fans_num, R.id.tv_moments_num).map { main.findViewById<TextView>(it)!!.text.toString() } == listOf("0", "0", "0") }
    }
}
