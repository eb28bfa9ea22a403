package com.ralrevel.kotlin.modules.main

import android.content.Intent
import android.widget.TextView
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
}
