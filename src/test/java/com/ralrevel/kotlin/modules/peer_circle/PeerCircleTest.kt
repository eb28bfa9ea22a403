package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.kotlin.modules.peer_circle.CommentView
import com.ralrevel.stubserver.open
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.PeerCircleItem
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Peer circle screens opened by their routes, against the server stand-in. */
@RunWith(HostRunner::class)
class PeerCircleTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    @Suppress("UNCHECKED_CAST")
    private fun <T> stored(key: String) = serverRule.server.store[key] as T
    private fun posts() = stored<MutableList<Map<String, Any>>>("social.posts")
    private fun post(id: String, content: String, pics: List<String> = listOf()) =
        mapOf("id" to id, "content" to content, "tag" to listOf("收车"), "pic" to pics.map { mapOf("url" to it) }, "comments" to listOf<Any>())

    @Before
    fun login() = SharedUtil.putString(app, "userid", "u1")

    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<PeerCircleItem>()

    @Test
    fun squareListsTheServersPostsNewestFirst() {
        posts().add(post("2", "收一台二手卡罗拉"))
        posts().add(post("1", "本店新到宝马3系"))
        val screen = open<MicroCircleActivity>("peerCircle?tab=1")
        val list = screen.squareFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { rows(list).size == 2 }
        assertEquals(listOf("收一台二手卡罗拉", "本店新到宝马3系"), rows(list).map { it.content })
    }

    @Test
    fun myPeerCircleHostsTheSquareUnderItsTitle() {
        posts().add(post("1", "本店新到宝马3系"))
        val screen = open<PeerCircleListActivity>("myPeerCircle?owner=1")
        assertEquals("我的同行圈", screen.titleBar.title)
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { rows(list).size == 1 }
    }

    @Test
    fun postSendsTheTextAndCheckedTagsAndCloses() {
        stored<MutableList<Map<String, Any>>>("social.tags").addAll(listOf(mapOf("id" to "3", "name" to "收车"), mapOf("id" to "7", "name" to "卖车")))
        CityHelp.saveSelectedCity(app, City(1, "北京", 1, "北京"))
        val screen = open<PostPeerCircleActivity>("releasePeerCircle")
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_sure)?.performClick()
        val tags = screen.findViewById<TagMultiSelectView>(R.id.multi_select_view)!!
        waitFor(step) { tags.childCount == 2 }
        screen.findViewById<EditText>(R.id.et_content)!!.setText("收一台二手卡罗拉")
        (tags.getChildAt(1) as CheckBox).performClick()
        screen.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor(step) { screen.isFinishing }
        assertEquals("收一台二手卡罗拉", posts()[0]["content"])
        assertEquals(listOf("7"), posts()[0]["tag"])
    }

    @Test
    fun detailShowsThePostAndAPictureOpensThePreview() {
        posts().add(post("5", "本店新到宝马3系", listOf("https://img.example/1.jpg", "https://img.example/2.jpg")))
        val screen = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=5")
        waitFor(step) { screen.findViewById<TextView>(R.id.tv_content)!!.text.isNotEmpty() }
        assertEquals("本店新到宝马3系", screen.findViewById<TextView>(R.id.tv_content)!!.text.toString())
        val pics = screen.findViewById<PeerCircleMultiImageView>(R.id.img_multi)!!
        pics.measure(0, 0); pics.layout(0, 0, 1000, 1000)
        pics.getChildAt(1).performClick()
        val preview = shadowOf(screen).nextStartedActivity
        assertEquals(PreviewDownActivity::class.java.name, preview.component!!.className)
        val shown = Robolectric.buildActivity(PreviewDownActivity::class.java, preview).setup().get()
        assertEquals("2/2", shown.findViewById<TextView>(R.id.tv_img_position)!!.text.toString())
    }

    @Test
    fun aDeletedPostClosesItsDetail() {
        val screen = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=9")
        waitFor(Duration.ofMillis(300)) { screen.isFinishing }
        assertEquals("动态已删除", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun findPeersListsTheDealersOfTheSavedCity() {
        stored<MutableList<Map<String, Any>>>("social.dealers").addAll(listOf(
            mapOf("name" to "北京车行", "company" to "京A车业", "city" to 1, "tags" to listOf("收车")),
            mapOf("name" to "上海车行", "company" to "沪A车业", "city" to 2, "tags" to listOf<String>())))
        CityHelp.saveSelectedCity(app, City(1, "北京", 1, "北京"))
        val screen = open<FindPeerListActivity>("findPeer")
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val peers = { (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<com.ralrevel.price.data.FindPeer>() }
        waitFor(step) { peers().isNotEmpty() }
        assertEquals(listOf("北京车行"), peers().map { it.name })
    }

    @Test
    fun followTabListsThePostsOfTheUsersFollowed() {
        stored<MutableMap<String, Any>>("social.follows")[""] = mutableMapOf("u7" to true)
        posts().add(post("2", "收一台二手卡罗拉") + ("uuid" to "u8"))
        posts().add(post("1", "本店新到宝马3系") + ("uuid" to "u7"))
        val screen = open<MicroCircleActivity>("peerCircle")
        val list = screen.circleFollowFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_has_follow)!!.listView
        waitFor(step) { rows(list).isNotEmpty() }
        assertEquals(listOf("本店新到宝马3系"), rows(list).map { it.content })
    }

    @Test
    fun twoCommentsOnAPostAreListedAndAReplyNamesWhomItAnswers() {
        SharedUtil.putString(app, "username", "13800000001")
        posts().add(post("5", "本店新到宝马3系"))
        val screen = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=5")
        val comments = screen.findViewById<CommentView>(R.id.comment_view)!!
        waitFor(step) { comments.mPeerCircleItem != null }
        fun send(text: String) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
            shadowOf(android.os.Looper.getMainLooper()).idle()
            comments.dialogFragment.editText!!.setText(text)
            comments.dialogFragment.requireView().findViewById<View>(R.id.tv_send_comment)!!.performClick()
        }
        screen.findViewById<View>(R.id.tv_comment)!!.performClick()
        send("车况怎么样")
        waitFor(step) { comments.mAdapter.itemCount == 1 }
        comments.replyToComment(comments.mPeerCircleItem!!.comments[0])
        send("再补充一句")
        waitFor(step) { comments.mAdapter.itemCount == 2 }
        val rows = comments.mPeerCircleItem!!.comments.map { "${it.comment_user_info.name}>${it.reply_user_info?.name}：${it.comment}" }
        assertEquals(listOf("138****0001>null：车况怎么样", "138****0001>138****0001：再补充一句"), rows)
    }
}
