package com.ralrevel.kotlin.modules.im

import com.ralrevel.stubserver.open
import android.Manifest
import android.content.Intent
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.branerio.imui.ui.IMUI
import com.google.android.material.tabs.TabLayout
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.data.ContactItem
import com.ralrevel.kotlin.data.FollowItem
import com.ralrevel.kotlin.modules.peer_circle.PeerCircleDetailActivity
import com.ralrevel.price.R
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.kotlin.modules.dealer.DealerCardActivity
import com.ralrevel.kotlin.modules.peer_circle.MicroCircleActivity
import com.ralrevel.kotlin.modules.peer_circle.postToCircle
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.tencent.imsdk.TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import java.time.Duration

/** IM screens: chat from a post, the session list, follows and fans; the IM SDK stand-in talks to the server stand-in. */
@RunWith(HostRunner::class)
class ImScreensTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    @Suppress("UNCHECKED_CAST")
    private fun <T> stored(key: String) = serverRule.server.store[key] as T
    private fun users() = stored<MutableMap<String, Any>>("social.users")

    @Before
    fun login() {
        SharedUtil.putString(app, "userid", "u1")
        SharedUtil.putString(app, "username", "13800000001")
    }

    @After
    fun logout() = TIMManager.getInstance().logout(null)

    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<FollowItem>()

    @Test
    fun chatFromAPostReachesThePeerThroughTheServerAndShows() {
        // Push is set up at start once the privacy statement is agreed (MainStartupTask).
        startAgreed()
        stored<MutableList<Map<String, Any>>>("social.posts").add(mapOf("id" to "5", "content" to "本店新到宝马3系", "tag" to listOf<String>(), "pic" to listOf<Any>()))
        users()["5"] = mapOf("identify" to "13800000002", "nick_name" to "老王")
        val detail = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=5")
        waitFor(step) { detail.findViewById<TextView>(R.id.tv_content)!!.text.isNotEmpty() }
        detail.findViewById<View>(R.id.tvChat)!!.performClick()
        waitFor(step) { shadowOf(detail).peekNextStartedActivity() != null }
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        assertEquals("老王", chat.titleBar.title)
        assertEquals(chat.findViewById<IMUI>(R.id.im_ui), chat.findViewById<View>(R.id.et_chat_input)!!.parent.parent) // one input bar, the chat view's
        chat.findViewById<EditText>(R.id.et_chat_input)!!.setText("这台车还在吗")
        chat.findViewById<View>(R.id.tv_chat_send)!!.performClick()
        val messages = stored<List<Map<String, Any>>>("im.messages")
        waitFor(step) { messages.isNotEmpty() && chat.findViewById<IMUI>(R.id.im_ui)!!.msgCount() == 1 }
        assertEquals(listOf("13800000001", "13800000002"), listOf(messages[0]["from"], messages[0]["to"]))
    }

    @Test
    fun sessionListsTheOpenChatsAndATapReopensOne() {
        ImSendHelper.getImConversation("13800000003")
        val screen = Robolectric.buildActivity(SessionActivity::class.java).setup().get()
        val rv = screen.sessionFragment.requireView() as RecyclerView
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        val row = (0 until rv.childCount).map { rv.getChildAt(it) as TextView }.first { it.text == "13800000003" }
        row.performClick()
        assertEquals("13800000003", shadowOf(screen).nextStartedActivity.getStringExtra("peer"))
    }

    @Test
    fun followsAndFansListTheServersUsersWithTheirCounts() {
        users()["u7"] = mapOf("nick_name" to "老王", "key" to "L")
        users()["u8"] = mapOf("nick_name" to "张三", "key" to "Z")
        stored<MutableMap<String, Any>>("social.follows")["13800000001"] = mutableMapOf("u7" to true)
        stored<MutableMap<String, Any>>("social.fans")["13800000001"] = listOf("u8", "u7")
        val screen = open<FollowActivity>("myChatAndFollow")
        val follows = screen.followFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_follow)!!.listView
        waitFor(step) { rows(follows).isNotEmpty() }
        assertEquals(listOf("老王"), rows(follows).map { it.nick_name })
        screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        val fans = screen.fansFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_fans)!!.listView
        waitFor(step) { rows(fans).size == 2 }
        assertEquals(listOf("老王", "张三"), rows(fans).map { it.nick_name })
        assertEquals("粉丝 2", screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.text)
    }

    private fun uuidOf(tel: String) = (stored<Map<String, Map<String, Any>>>("start.users"))[tel]!!["uuid"] as String

    /** The chat a tap opens next: its peer and name. */
    private fun chatOpened(): Pair<String?, String?> {
        var chat: android.content.Intent? = null
        waitFor(step) { chat = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == ChatActivity::class.java.name }; chat != null }
        return chat!!.getStringExtra("peer") to chat!!.getStringExtra("name")
    }

    @Test
    fun anotherDealersSquarePostAndCardOpenAChatWithHim() {
        startAgreed()
        logInAs(serverRule.server, "13800000031")
        postToCircle(serverRule.server, "本店新到宝马3系")
        logInAs(serverRule.server, "13800000032")
        val circle = Robolectric.buildActivity(MicroCircleActivity::class.java, com.chenenyu.router.Router.build("peerCircle?tab=1").getIntent(app)).setup()
        val square = circle.get()
        val list = square.squareFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val at = { (0 until (list.adapter?.count ?: 0)).firstOrNull { list.adapter.getItem(it) is PeerCircleItem } }
        waitFor(step) { at() != null }
        list.adapter.getView(at()!!, null, list).findViewById<View>(R.id.tv_chat)!!.performClick()
        assertEquals("13800000031" to "138****0031", chatOpened())
        circle.pause().stop().destroy() // its follow tab would take the circle config a later start posts on the bus
        val card = open<DealerCardActivity>("carDealerCard?uuid=" + uuidOf("13800000031"))
        waitFor(step) { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.toString() == "138****0031" }
        touch(card.findViewById(R.id.ll_ic_talk)!!) // the card's bottom bar: 聊一聊
        assertEquals("13800000031" to "138****0031", chatOpened())
        touch(listOf(R.id.ll_ic_call, R.id.ll_ic_call_blue).map { card.findViewById<View>(it)!! }.first { it.isShown }) // 打电话: his number to the dialer
        waitFor(step) { shadowOf(app).nextStartedActivity?.let { it.action to it.dataString } == (Intent.ACTION_DIAL to "tel:13800000031") }
    }

    @Test
    fun aDealerFollowedFromHisCardCountsTheFollowerAmongHisFans() {
        startAgreed()
        logInAs(serverRule.server, "13800000033")
        postToCircle(serverRule.server, "本店新到宝马3系")
        logInAs(serverRule.server, "13800000034")
        val card = open<DealerCardActivity>("carDealerCard?uuid=" + uuidOf("13800000033"))
        waitFor(step) { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.isNotEmpty() }
        waitFor(step) { card.findViewById<TextView>(R.id.tv_follow)!!.text == "加关注" }
        touch(card.findViewById(R.id.ll_ic_follow)!!) // the card's bottom bar: 加关注
        waitFor(step) { card.findViewById<TextView>(R.id.tv_follow)!!.text == "已关注" }
        val mine = open<FollowActivity>("myChatAndFollow")
        val follows = mine.followFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_follow)!!.listView
        waitFor(step) { rows(follows).isNotEmpty() && follows.childCount > follows.headerViewsCount }
        assertEquals(listOf("138****0033"), rows(follows).map { it.nick_name })
        val followed = row(follows, "138****0033") // his post counted, and his 打电话 dials him
        assertEquals("1", followed.findViewById<TextView>(R.id.tv_article_num)!!.text.toString())
        // touched again if a later load laid the list out anew
        waitFor(step) { runCatching { touch(row(follows, "138****0033").findViewById(R.id.tv_call)!!) }; generateSequence { shadowOf(app).nextStartedActivity }.any { it.dataString == "tel:13800000033" } }
        // the list shows under the tabs: his row opens his card (past a later dial of 打电话's touches)
        assertEquals(uuidOf("13800000033"), cardOpened { follows.getChildAt(follows.headerViewsCount).findViewById(R.id.tv_name)!! })
        logInAs(serverRule.server, "13800000033")
        val his = open<FollowActivity>("myChatAndFollow")
        his.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        val fans = his.fansFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_fans)!!.listView
        waitFor(step) { rows(fans).isNotEmpty() }
        assertEquals(listOf("138****0034"), rows(fans).map { it.nick_name })
        assertEquals("粉丝 1", his.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.text)
    }

    /** 手机联系人, reached from the home: 我的's 关注, then the follow screen's 添加手机联系人; [tel] logged in, 老王 (13800000002) of his phone book a user of the app. */
    private fun contactsFromMine(tel: String, book: Class<out ContentProvider> = PhoneBook::class.java): Pair<FollowActivity, MobileContactActivity> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(book, ContactsContract.AUTHORITY)
        startAgreed()
        logInAs(serverRule.server, "13800000002")
        logInAs(serverRule.server, tel)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        touch(main.findViewById(R.id.mine)!!)
        var follow: View? = null
        waitFor(step) { follow = main.supportFragmentManager.findFragmentByTag("tab4")?.view?.findViewById(R.id.ll_follow); follow?.isShown == true }
        touch(follow!!)
        val follows = Robolectric.buildActivity(FollowActivity::class.java, started(FollowActivity::class.java)).setup().get()
        val list = follows.followFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_follow)!!.listView
        waitFor(step) { list.headerViewsCount > 0 && list.getChildAt(0)?.isShown == true }
        var next: android.content.Intent? = null // its header row, touched again while a reload lays the list out anew
        waitFor(step) { touch(list.getChildAt(0)); next = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == MobileContactActivity::class.java.name }; next != null }
        return follows to Robolectric.buildActivity(MobileContactActivity::class.java, next).setup().get()
    }

    /** The row of [list] that shows [name], once shown. */
    private fun row(list: ListView, name: String): View {
        var row: View? = null
        waitFor(step) { row = shown(list, name); row != null }
        return row!!
    }

    /** The row of [list] that shows [name], if shown now. */
    private fun shown(list: ListView, name: String) = (0 until list.childCount).map(list::getChildAt).firstOrNull { texts(it).contains(name) && it.isShown }

    private fun follows(screen: FollowActivity) = screen.followFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_follow)!!.listView
    private fun contacts(screen: MobileContactActivity) = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView

    /** A contact who uses the app: his + 关注 follows him; his row opens his card, and so does his row in my follows. */
    @Test
    fun aContactFollowedIsInMyFollowsAndHisRowsOpenHisCard() {
        val (follows, contacts) = contactsFromMine("13800000076")
        val follow = row(contacts(contacts), "老王").findViewById<TextView>(R.id.tv_follow)!!
        assertEquals("+ 关注", follow.text.toString())
        touch(follow)
        waitFor(step) { stored<Map<String, Map<String, Any>>>("social.follows")["13800000076"]?.keys == setOf(uuidOf("13800000002")) }
        assertEquals(uuidOf("13800000002"), cardOpened { row(contacts(contacts), "老王") })
        assertEquals(uuidOf("13800000002"), cardOpened { row(follows(follows), "138****0002") }) // listed in my follows, under his key
    }

    /** The uuid of the card that a touch on [row] opens, touched again while a reload lays its list out anew. */
    private fun cardOpened(row: () -> View): String? {
        var card: android.content.Intent? = null
        waitFor(step) { touch(row()); card = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == DealerCardActivity::class.java.name }; card != null }
        return card!!.getStringExtra("uuid")
    }

    /** 聊天 on a contact's row, and on his row in my follows once followed, opens a chat with him. */
    @Test
    fun aContactsAndAFollowsChatOpenAChatWithHim() {
        val (follows, contacts) = contactsFromMine("13800000077")
        touch(row(contacts(contacts), "老王").findViewById<TextView>(R.id.tv_chat)!!.also { assertEquals("聊天", it.text.toString()) })
        assertEquals("13800000002" to "138****0002", chatOpened())
        touch(row(contacts(contacts), "老王").findViewById(R.id.tv_follow)!!)
        var chat: android.content.Intent? = null // touched again while the follow's reload lays the list out anew
        waitFor(step) { touch(row(follows(follows), "138****0002").findViewById(R.id.tv_chat)!!); chat = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == ChatActivity::class.java.name }; chat != null }
        assertEquals("13800000002" to "138****0002", chat!!.getStringExtra("peer") to chat!!.getStringExtra("name"))
    }

    /** A contact who does not use the app (邀请好友): his 邀请 invites him, kept by the server, and shows 已邀请. */
    @Test
    fun aContactNotUsingTheAppIsInvited() {
        val (_, contacts) = contactsFromMine("13800000078")
        row(contacts(contacts), "老王") // the first tab's list, shown
        touch(contacts.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        fun invite() = row(contacts(contacts), "小李").findViewById<TextView>(R.id.tv_chat)!!
        assertEquals("邀请", invite().text.toString())
        // touched again while a reload lays the list out anew, until the server has his invitation
        waitFor(step) { if (invite().text == "邀请") touch(invite()); stored<Map<String, List<String>>>("social.invited")["13800000078"] != null }
        // a reload asked before the invitation may bind 邀请 again: the other tab and this one touched anew, a second apart (the
        // screen drops a load asked while another is on its way), list the server's 已邀请
        val tabs = contacts.findViewById<TabLayout>(R.id.tab_layout)!!
        var round = 0
        waitFor(step) {
            val invited = tabs.selectedTabPosition == 1 && shown(contacts(contacts), "小李")?.findViewById<TextView>(R.id.tv_chat)?.text == "已邀请"
            if (!invited && round++ % 10 == 0) touch(tabs.getTabAt(1 - tabs.selectedTabPosition)!!.view)
            invited
        }
        assertEquals(1, stored<Map<String, List<String>>>("social.invited")["13800000078"]?.size)
    }

    /** 邀请 on a contact's row, then the list dragged past his row and the side bar's # touched to bring it back: it still shows 已邀请. */
    @Test
    fun anInvitedContactsRowShownAgainStaysInvited() {
        val (_, contacts) = contactsFromMine("13800000079", LongPhoneBook::class.java)
        row(contacts(contacts), "老王")
        touch(contacts.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        val list = contacts(contacts)
        row(list, "小李")
        // the loads the tab and the phone book's upload asked all in: the list the same, not refreshing, for a second
        val refresh = contacts.findViewById<RefreshLayout>(R.id.refresh_layout)!!
        var seen: Any? = null
        var still = 0
        waitFor(step) { val now = refresh.list; still = if (now === seen && !(refresh.getChildAt(0) as SwipeRefreshLayout).isRefreshing) still + 1 else 0; seen = now; still >= 40 }
        touch(row(list, "小李").findViewById<TextView>(R.id.tv_chat)!!.also { assertEquals("邀请", it.text.toString()) })
        // the server keeps the invite before its reply reaches the row
        waitFor(step) { stored<Map<String, List<String>>>("social.invited")["13800000079"] != null && row(list, "小李").findViewById<TextView>(R.id.tv_chat)!!.text.toString() == "已邀请" }
        // a finger's drag up the list by most of its height, held still before it lifts
        val at = IntArray(2).also(list::getLocationInWindow)
        val (x, y, by) = Triple(at[0] + list.width / 2f, at[1] + list.height * 0.9f, list.height * 0.8f)
        list.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        for (i in 1..10) list.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 50L * i, MotionEvent.ACTION_MOVE, x, y - by * i / 10, 0))
        list.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 800, MotionEvent.ACTION_MOVE, x, y - by, 0))
        list.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y - by, 0))
        waitFor(step) { shown(list, "小李") == null }
        touch(contacts.findViewById(R.id.slide_bar)!!) // its one letter, #: back to the first contact
        assertEquals("已邀请", row(list, "小李").findViewById<TextView>(R.id.tv_chat)!!.text.toString())
        assertEquals(listOf("13900000009"), stored<Map<String, List<String>>>("social.invited")["13800000079"])
    }

    @Test
    fun mobileContactsSplitThePhoneBookIntoUsersAndInvites() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, ContactsContract.AUTHORITY)
        startAgreed()
        logInAs(serverRule.server, "13800000002") // 老王 uses the app
        logInAs(serverRule.server, "13800000071")
        val screen = open<MobileContactActivity>("mobileContacts")
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val contacts = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<ContactItem>().map { it.real_name } }
        waitFor(step) { contacts() == listOf("老王") }
        screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        waitFor(step) { contacts() == listOf("小李") }
    }
}

/** The device's phone book: two contacts, one of them a user of the app. */
class PhoneBook : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(projection).apply { addRow(arrayOf("老王", "138 0000 0002", 1L)); addRow(arrayOf("小李", "139-0000-0009", 1L)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** A phone book longer than the screen: [PhoneBook]'s two contacts, then twelve more who do not use the app. */
class LongPhoneBook : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        (PhoneBook().query(uri, projection, selection, args, sort) as MatrixCursor).apply { for (i in 10..21) addRow(arrayOf("好友$i", "139000000$i", 1L)) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
