package com.ralrevel.price.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.message.UnreadMessageCounter
import com.ralrevel.kotlin.modules.application.startup.MainStartupTask
import com.ralrevel.kotlin.modules.setting.PermissionActivity
import com.ralrevel.kotlin.modules.user.AlterPhoneActivity
import com.ralrevel.kotlin.modules.user.PrivacyConstants
import com.ralrevel.price.R
import com.ralrevel.price.adapter.MessageAdapter
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.interfaces.JSInterface
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.StubServer
import com.ralrevel.stubserver.texts
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.touchedUntil
import com.peldevia.utillibrary.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A start after the privacy statement was agreed to: the startup tasks it held back run. */
internal fun startAgreed() {
    PrivacyConstants.setNeedShowPrivacy(RuntimeEnvironment.getApplication())
    MainStartupTask().execute()
}

@Suppress("UNCHECKED_CAST")
internal fun codeSent(server: StubServer, tel: String) = (server.store["start.codes"] as Map<String, String>)[tel]

/** Logs tel in on the login page as a user does: a code sent to it, the agreement ticked. */
internal fun logIn(server: StubServer, login: LoginActivity, tel: String) {
    login.findViewById<EditText>(R.id.et_phone)!!.setText(tel)
    login.findViewById<View>(R.id.tv_get_validcode)!!.performClick()
    waitFor { codeSent(server, tel) != null }
    login.findViewById<EditText>(R.id.et_verifi_code)!!.setText(codeSent(server, tel))
    login.findViewById<View>(R.id.ll_agree)!!.performClick()
    login.findViewById<View>(R.id.bt_login)!!.performClick()
    waitFor { login.isFinishing }
}

/** Logs tel in on the login page, the user logged in before logging out from the settings page first. */
internal fun logInAs(server: StubServer, tel: String) {
    if (LoginUtils.isLoggedIn(RuntimeEnvironment.getApplication())) {
        val settings = Robolectric.buildActivity(SettingMoreActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.btn_logout)!!.performClick()
        waitFor { settings.isFinishing }
    }
    logIn(server, Robolectric.buildActivity(LoginActivity::class.java).setup().get(), tel)
}

/** Log in, register, settings (log out, change phone, permissions), feedback, the message list and the web page's bridge. */
@RunWith(HostRunner::class)
class LoginJobsTest {

    @get:Rule
    val serverRule = ServerRule()

    private val app get() = RuntimeEnvironment.getApplication()

    @Suppress("UNCHECKED_CAST")
    private val users get() = serverRule.server.store["start.users"] as MutableMap<String, MutableMap<String, Any>>

    private fun code(tel: String) = codeSent(serverRule.server, tel)

    @Before
    fun started() = startAgreed()

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    private fun next() = shadowOf(app).nextStartedActivity

    private fun mine(): MainActivity = open(Intent(app, MainActivity::class.java).putExtra("page", "4"))

    private fun logIn(login: LoginActivity, tel: String) = logIn(serverRule.server, login, tel)

    private fun loggedIn(tel: String) = logIn(open(Intent(app, LoginActivity::class.java)), tel)

    @Test
    fun feedbackAsksForLoginFirstThenOpens() {
        val main = mine()
        main.findViewById<View>(R.id.ill_suggest)!!.performClick()
        val login: LoginActivity = open(next())
        logIn(login, "13800000001")
        assertEquals(users["13800000001"]!!["user_id"], SharedUtil.getString(app, "userid"))
        // The action that waited for the login goes on.
        assertEquals(AdviseActivity::class.java.name, next().component!!.className)
    }

    @Test
    fun feedbackIsSent() {
        loggedIn("13800000002")
        mine().findViewById<View>(R.id.ill_suggest)!!.performClick()
        val advise: AdviseActivity = open(next())
        advise.findViewById<EditText>(R.id.advice)!!.setText("  车型库缺少新款  ")
        advise.findViewById<View>(R.id.bt_submit)!!.performClick()
        waitFor(Duration.ofMillis(200)) { advise.isFinishing }
        assertEquals(listOf("车型库缺少新款"), serverRule.server.store["start.feedback"])
    }

    @Test
    fun registerMakesTheUserAndLogsIn() {
        val tel = "13800000003"
        CityHelp.saveSelectedCity(app, CityHelp.findCityByName("上海"))
        val register: RegisterActivity = open(Intent(app, RegisterActivity::class.java).putExtra("checkedPhoneNum", tel))
        register.findViewById<View>(R.id.tv_get_validcode)!!.performClick()
        waitFor { code(tel) != null }
        register.findViewById<EditText>(R.id.et_verifi_code)!!.setText(code(tel))
        register.findViewById<EditText>(R.id.et_user_name)!!.setText("张三")
        register.findViewById<EditText>(R.id.et_company_name)!!.setText("东方车行")
        register.findViewById<View>(R.id.bt_register)!!.performClick()
        waitFor { register.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(register).resultCode)
        assertEquals("东方车行", users[tel]!!["shop_name"])
        assertEquals(users[tel]!!["user_id"], SharedUtil.getString(app, "userid"))
    }

    @Test
    fun logOutFromSettings() {
        loggedIn("13800000004")
        val setting = mine().findViewById<View>(R.id.ill_setting)!!
        assertEquals(listOf("设置"), texts(setting).filter { it.isNotEmpty() })
        touch(setting)
        val settings: SettingMoreActivity = open(next())
        settings.findViewById<View>(R.id.btn_logout)!!.performClick()
        waitFor { settings.isFinishing }
        assertTrue(!LoginUtils.isLoggedIn(app))
        assertEquals(null, SharedUtil.getString(app, "username"))
    }

    /** 设置's 注销账号 and 隐私设置, touched, open their pages. */
    @Test
    fun settingsAccountPagesOpen() {
        loggedIn("13800000008")
        touch(mine().findViewById(R.id.ill_setting)!!)
        val settings: SettingMoreActivity = open(next())
        for ((row, title) in listOf(R.id.ll_deregister to "注销账号", R.id.ll_privacy_setting to "隐私设置")) {
            val page = touchedUntil(SimpleWebViewActivity::class.java) { settings.findViewById(row) }.getStringExtra("url")!!
            assertTrue(page, java.net.URL(page).readText().contains("<h3>$title</h3>"))
        }
    }

    @Test
    fun changePhoneFromSettings() {
        loggedIn("13800000005")
        val settings: SettingMoreActivity = open(Intent(app, SettingMoreActivity::class.java))
        assertEquals("绑定手机 13800000005", settings.findViewById<TextView>(R.id.tv_phone)!!.text.toString())
        settings.findViewById<View>(R.id.tv_alter_phone)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val alter: AlterPhoneActivity = open(next())
        alter.findViewById<EditText>(R.id.et_phone)!!.setText("13900000005")
        alter.findViewById<View>(R.id.tv_get_code)!!.performClick()
        waitFor { code("13900000005") != null }
        alter.findViewById<EditText>(R.id.et_code)!!.setText(code("13900000005"))
        alter.findViewById<View>(R.id.tv_sure)!!.performClick()
        waitFor { alter.isFinishing }
        assertEquals("13900000005", users["13900000005"]!!["tel"])
        assertEquals("13900000005", SharedUtil.getString(app, "username"))
    }

    @Test
    fun permissionsPageListsTheServersPermissions() {
        serverRule.server.store["start.privileges"] = mutableListOf(
            mapOf("key" to "camera", "title" to "相机", "desc" to "拍摄车辆照片", "jump_url" to ""),
            mapOf("key" to "contact", "title" to "通讯录", "desc" to "邀请好友", "jump_url" to ""))
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        val settings: SettingMoreActivity = open(Intent(app, SettingMoreActivity::class.java))
        settings.findViewById<View>(R.id.ll_permission)!!.performClick()
        val permissions: PermissionActivity = open(next())
        val list = permissions.findViewById<RecyclerView>(R.id.rv_permission)!!
        waitFor { list.childCount == 2 }
        val first = list.getChildAt(0)
        assertEquals("相机", first.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        assertEquals("已允许", first.findViewById<TextView>(R.id.tv_state)!!.text.toString())
        assertEquals("", list.getChildAt(1).findViewById<TextView>(R.id.tv_state)!!.text.toString())
    }

    @Test
    fun messageListShowsTheUsersMessagesOfItsKind() {
        loggedIn("13800000006")
        val me = SharedUtil.getString(app, "userid")!!
        fun message(id: String, user: String, kind: String) = mapOf("record_id" to id, "title" to "消息$id", "content" to "内容",
            "status" to "1", "create_time" to "2024-05-01", "user_id" to user, "payload" to mapOf("t" to "DEFAULT", "b" to kind))
        serverRule.server.store["start.messages"] = mutableListOf(message("1", me, "system_msg_pro"),
            message("2", "other", "system_msg_pro"), message("3", me, "car_msg"), message("4", me, "system_msg_pro"))
        fun unread(): Int? {
            var count: Int? = -1
            UnreadMessageCounter.fetchTotalUnreadCount(app) { count = it; Unit }
            waitFor { count != -1 }
            return count
        }
        assertEquals(3, unread())
        val list: MessageListActivity = open(Intent(app, MessageListActivity::class.java)
            .putExtra("msg_type", "system_msg_pro").putExtra("title", "系统消息"))
        waitFor { list.findViewById<TextView>(R.id.count)!!.text.toString() == "以上是您的2条消息" }
        val rows = list.findViewById<RecyclerView>(R.id.message_list)!!.adapter as MessageAdapter
        assertEquals(listOf("消息1", "消息4"), rows.messages.map { it.title })
        // listed, the two are read: the car message is left unread
        assertEquals(listOf(true, true), rows.messages.map { it.isIsNew })
        assertEquals(1, unread())
        // both rows are on the screen
        waitFor { texts(list.findViewById<RecyclerView>(R.id.message_list)!!).count { it == "内容" } == 2 }
    }

    @Test
    fun aPassedCertificateWritesItsUserAMessageHeReadsAndDeletes() {
        fun unread(): Int? {
            var count: Int? = -1
            UnreadMessageCounter.fetchTotalUnreadCount(app) { count = it; Unit }
            waitFor { count != -1 }
            return count
        }
        loggedIn("13800000009")
        com.ralrevel.kotlin.modules.auth.certify() // its state page's ask is answered in review, the review then passes it
        waitFor { unread() == 1 }
        logInAs(serverRule.server, "13800000010")
        assertEquals(0, unread())
        logInAs(serverRule.server, "13800000009")
        val list: MessageListActivity = open(Intent(app, MessageListActivity::class.java)
            .putExtra("msg_type", "system_msg_pro").putExtra("title", "系统消息"))
        waitFor { list.findViewById<TextView>(R.id.count)!!.text.toString() == "以上是您的1条消息" }
        val rows = list.findViewById<RecyclerView>(R.id.message_list)!!
        assertEquals(listOf("认证审核通过"), (rows.adapter as MessageAdapter).messages.map { it.title })
        assertEquals(0, unread())
        touch(list.findViewById(R.id.icon2)!!) // 删除: edit mode, whose row takes a touch on its text
        waitFor { (0 until rows.childCount).any { rows.getChildAt(it).findViewById<View>(R.id.cb_select)?.isShown == true } }
        touch(rows.getChildAt(0).findViewById(R.id.tv_msg_title)!!)
        touch(list.findViewById(R.id.delete)!!)
        waitFor { (rows.adapter as MessageAdapter).messages.isEmpty() }
        assertEquals(listOf<Any?>(), (serverRule.server.store["start.messages"] as List<*>).map { (it as Map<*, *>)["user_id"] }.filter { it == users["13800000009"]!!["user_id"] })
    }

    @Test
    fun homesMoreOpensTheMessageKindsWhoseMessageOpensWhatItNames() {
        loggedIn("13800000012")
        com.ralrevel.kotlin.modules.auth.certify() // passed on its state page's next ask: a message to open
        waitFor { (serverRule.server.store["start.messages"] as List<*>?)?.isNotEmpty() == true }
        waitFor { DataLoader.getInstance(app).homeInfo?.top_more?.isNotEmpty() == true } // the server's home, asked at the start
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        touch(home.get().findViewById(R.id.iv_home_more)!!)
        val kinds = shadowOf(app).latestPopupWindow.contentView.findViewById<ListView>(R.id.select_view)!!
        assertEquals(listOf("系统消息", "优惠券消息", "活动消息"), texts(kinds))
        touch((0 until kinds.childCount).map(kinds::getChildAt).first { texts(it).contains("系统消息") })
        val list: MessageListActivity = open(started(MessageListActivity::class.java))
        waitFor { list.findViewById<TextView>(R.id.count)!!.text.toString() == "以上是您的1条消息" }
        assertEquals("系统消息", list.findViewById<TextView>(R.id.title)!!.text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.message_list)!!
        waitFor { texts(rows).contains("您的实名认证已通过审核") }
        touch(rows.getChildAt(0).findViewById(R.id.tv_msg_title)!!)
        started(com.ralrevel.kotlin.modules.auth.AuthStateActivity::class.java) // the certificate's state
    }

    @Test
    fun selectedMessagesAreDeleted() {
        loggedIn("13800000008")
        val me = SharedUtil.getString(app, "userid")!!
        fun message(id: String) = mapOf("record_id" to id, "title" to "消息$id", "content" to "内容$id", "status" to "1",
            "create_time" to "2024-05-01", "user_id" to me, "payload" to mapOf("t" to "DEFAULT", "b" to "system_msg_pro"))
        serverRule.server.store["start.messages"] = mutableListOf(message("1"), message("2"))
        val list: MessageListActivity = open(Intent(app, MessageListActivity::class.java)
            .putExtra("msg_type", "system_msg_pro").putExtra("title", "系统消息"))
        val count = list.findViewById<TextView>(R.id.count)!!
        waitFor { count.text.toString() == "以上是您的2条消息" }
        list.findViewById<View>(R.id.icon2)!!.performClick()
        val rows = list.findViewById<RecyclerView>(R.id.message_list)!!
        waitFor { (0 until rows.childCount).any { rows.getChildAt(it).findViewById<View>(R.id.cb_select)?.isShown == true } }
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.findViewById<View>(R.id.cb_select)?.isShown == true }.performClick()
        list.findViewById<View>(R.id.delete)!!.performClick()
        waitFor { count.text.toString() == "以上是您的1条消息" }
        assertEquals(listOf("消息2"), (rows.adapter as MessageAdapter).messages.map { it.title })
    }

    @Test
    fun webPageCallsReachTheAppsBridge() {
        loggedIn("13800000007")
        val settings: SettingMoreActivity = open(Intent(app, SettingMoreActivity::class.java))
        settings.findViewById<View>(R.id.ll_privacy_setting)!!.performClick()
        val intent = next()
        assertTrue(intent.getStringExtra("url")!!.endsWith("/h5pages/H5pages/secretSetting"))
        val web: SimpleWebViewActivity = open(intent)
        val bridge = shadowOf(web.findViewById<WebView>(R.id.webView)!!).getJavascriptInterface("JSInterface") as JSInterface
        bridge.saveMarkCache("{\"key\":\"guide\",\"value\":true}")
        assertTrue(bridge.getMarkCache("{\"key\":\"guide\"}"))
        assertTrue(SharedUtil.getBoolean(app, "H5_guide", false))
    }
}
