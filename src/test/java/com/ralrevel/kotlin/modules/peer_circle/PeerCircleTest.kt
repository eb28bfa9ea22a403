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
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.stubserver.StubServer
import androidx.recyclerview.widget.RecyclerView
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import com.ralrevel.stubserver.texts
import com.ralrevel.stubserver.touchedUntil
import com.ralrevel.stubserver.settled
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.pricetool.fromMine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

/** Posts content to the peer circle from its post page, as the user logged in, under the first tag the server offers (with [wechat], also his shop). */
@Suppress("UNCHECKED_CAST")
internal fun postToCircle(server: StubServer, content: String, wechat: String = "") {
    CityHelp.saveSelectedCity(RuntimeEnvironment.getApplication(), CityHelp.findCityByName("北京"))
    val page = Robolectric.buildActivity(PostPeerCircleActivity::class.java, com.chenenyu.router.Router.build("releasePeerCircle").getIntent(RuntimeEnvironment.getApplication())).setup()
    val post = page.get()
    ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
    val tags = post.findViewById<TagMultiSelectView>(R.id.multi_select_view)!!
    waitFor(Duration.ofMillis(100)) { tags.childCount == 3 } // the circle's tags
    post.findViewById<EditText>(R.id.et_content)!!.setText(content)
    if (wechat.isNotEmpty()) {
        post.findViewById<EditText>(R.id.et_wechart)!!.setText(wechat)
        post.findViewById<CheckBox>(R.id.cb_store)!!.isChecked = true
    }
    (tags.getChildAt(0) as CheckBox).performClick()
    post.findViewById<View>(R.id.tv_post)!!.performClick()
    waitFor(Duration.ofMillis(100)) { post.isFinishing }
    page.pause().stop().destroy() // as the finished page goes on a device: its window would lay out in a later test
}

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

    /** Two dealers posted: 我的 → 我的同行圈 lists, under that title, only the posts of the one logged in. */
    @Test
    fun myPeerCircleFromMineListsOnlyTheUsersOwnPosts() {
        postedBy("13800000485", "13800000486", "本店新到奔驰E级", own = "收一台宝马X5")
        val screen = fromMine(Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get(), "我的同行圈") as PeerCircleListActivity
        assertEquals("我的同行圈", screen.titleBar.title)
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { rows(list).isNotEmpty() }
        assertEquals(listOf("收一台宝马X5"), rows(list).map { it.content })
    }

    @Test
    fun postSendsTheTextAndCheckedTagsAndCloses() {
        CityHelp.saveSelectedCity(app, City(1, "北京", 1, "北京"))
        val screen = open<PostPeerCircleActivity>("releasePeerCircle")
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_sure)?.performClick()
        val tags = screen.findViewById<TagMultiSelectView>(R.id.multi_select_view)!!
        waitFor(step) { tags.childCount == 3 } // the circle's tags, held from the start
        screen.findViewById<EditText>(R.id.et_content)!!.setText("收一台二手卡罗拉")
        screen.findViewById<View>(R.id.tv_post)!!.performClick()
        assertTrue(ShadowToast.showedToast("选择至少1个标签"))
        assertEquals("卖车", (tags.getChildAt(1) as CheckBox).text.toString())
        (tags.getChildAt(1) as CheckBox).performClick()
        screen.findViewById<View>(R.id.tv_post)!!.performClick()
        waitFor(step) { screen.isFinishing }
        assertEquals("收一台二手卡罗拉", posts()[0]["content"])
        assertEquals(listOf("2"), posts()[0]["tag"])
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

    /** 寻找同行 lists the other users who logged in, not the asker. */
    @Test
    fun findPeersListsTheOtherUsersWhoLoggedIn() {
        startAgreed()
        for (tel in listOf("13800000046", "13800000047")) logInAs(serverRule.server, tel)
        val screen = open<FindPeerListActivity>("findPeer")
        val list = screen.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { texts(list).contains("138****0046") }
        assertTrue(!texts(list).contains("138****0047"))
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


    /** The comments of a post, once its detail is open. */
    private fun detail(artId: String) = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=$artId").also { d -> waitFor(step) { comments(d).mPeerCircleItem != null } }
    private fun comments(detail: PeerCircleDetailActivity) = detail.findViewById<CommentView>(R.id.comment_view)!!

    /** Sends text from the comment box a tap opened (the publishing rules first, where shown). */
    private fun send(comments: CommentView, text: String) {
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
        waitFor(step) { comments.dialogFragment.isResumed }
        comments.dialogFragment.editText!!.setText(text)
        comments.dialogFragment.requireView().findViewById<View>(R.id.tv_send_comment)!!.performClick()
    }

    private fun tapComment(comments: CommentView, at: Int) {
        comments.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        comments.layout(0, 0, 1080, comments.measuredHeight)
        comments.getChildAt(at).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    @Test
    fun theAuthorRepliesToAnotherDealersCommentWhoDeletesHisOwn() {
        startAgreed()
        logInAs(serverRule.server, "13800000041")
        postToCircle(serverRule.server, "本店新到宝马3系")
        val id = posts()[0]["id"] as String
        logInAs(serverRule.server, "13800000042")
        val first = detail(id)
        first.findViewById<View>(R.id.tv_comment)!!.performClick()
        send(comments(first), "车况怎么样")
        waitFor(step) { comments(first).mAdapter.itemCount == 1 }
        // the author's tap on the other's comment answers it
        logInAs(serverRule.server, "13800000041")
        var shown = comments(detail(id))
        tapComment(shown, 0)
        send(shown, "车况很好")
        waitFor(step) { shown.mAdapter.itemCount == 2 }
        assertEquals("138****0041>138****0042", shown.mPeerCircleItem!!.comments[1].let { "${it.comment_user_info.name}>${it.reply_user_info?.name}" })
        // the commenter's tap on his own deletes it
        logInAs(serverRule.server, "13800000042")
        shown = comments(detail(id))
        tapComment(shown, 0)
        val confirm = ShadowDialog.getLatestDialog()!!
        assertEquals("是否删除该评论", confirm.findViewById<TextView>(R.id.message)!!.text.toString())
        confirm.findViewById<View>(R.id.sure)!!.performClick()
        waitFor(step) { shown.mAdapter.itemCount == 1 }
        assertEquals(listOf("车况很好"), comments(detail(id)).mPeerCircleItem!!.comments.map { it.comment })
    }

    /** A post given a WeChat and its shop: another dealer's touches on its detail's 微信, 电话 and 店铺 copy that WeChat, dial the poster and open his shop's page. */
    @Test
    fun aPostsContactsAreThePostersWechatPhoneAndShop() {
        postedBy("13800000478", "13800000479", "本店新到奔驰C级", wechat = "che478")
        val detail = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=${posts()[0]["id"]}") // no row of 动态 opens its detail
        waitFor(step) { detail.findViewById<TextView>(R.id.tv_content)!!.text.isNotEmpty() } // the post bound, its buttons with it
        val shop = reachesThePoster(detail.findViewById(R.id.ll_wechat)!!, detail.findViewById(R.id.ll_phone)!!, detail.findViewById(R.id.ll_store)!!, "che478", "13800000478")
        assertTrue(java.net.URL(shop).readText().contains("<h3>138****0478的店铺</h3><p>店主 138****0478  在售0辆</p>"))
    }

    /** From a plain start, [viewer] posts [own] (if any), [poster] posts [contents] (with [wechat]) to the circle, then [viewer] logs in. */
    private fun postedBy(poster: String, viewer: String, vararg contents: String, wechat: String = "", own: String = "") {
        startAgreed()
        if (own.isNotEmpty()) logInAs(serverRule.server, viewer).also { postToCircle(serverRule.server, own) }
        logInAs(serverRule.server, poster)
        for (content in contents) postToCircle(serverRule.server, content, wechat)
        logInAs(serverRule.server, viewer)
    }

    /** The dealer's card that a touch on a poster's head started. */
    private fun cardOpened() = Robolectric.buildActivity(com.ralrevel.kotlin.modules.dealer.DealerCardActivity::class.java,
        com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.dealer.DealerCardActivity::class.java)).setup().get()

    /** Touches a post's 微信, 电话 and 店铺: they copy [wechat], dial [tel] and open a page, whose address it gives. */
    private fun reachesThePoster(wechatView: View, phone: View, shop: View, wechat: String, tel: String): String {
        touch(wechatView)
        waitFor(step) { app.getSystemService(android.content.ClipboardManager::class.java)!!.primaryClip?.getItemAt(0)?.text == wechat }
        touch(phone)
        var dial: android.content.Intent? = null
        waitFor(step) { dial = shadowOf(app).nextStartedActivity; dial?.action == android.content.Intent.ACTION_DIAL }
        assertEquals("tel:$tel", dial!!.dataString)
        touch(shop)
        return com.ralrevel.stubserver.started(com.ralrevel.price.activity.SimpleWebViewActivity::class.java).getStringExtra("url")!!
    }

    /** From a plain start the square's tags (from the server) show above its posts; a tag touched lists its posts only. */
    @Test
    fun aTagTouchedListsItsPostsOnly() {
        startAgreed()
        logInAs(serverRule.server, "13800000048")
        postToCircle(serverRule.server, "本店新到宝马3系") // under 收车, the first tag
        val square = open<MicroCircleActivity>("peerCircle?tab=1").squareFragment.requireView()
        val list = square.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        val tags = square.findViewById<RecyclerView>(R.id.lv_tag_rv)!!
        waitFor(step) { rows(list).size == 1 && tags.childCount == 4 }
        touch(tags.getChildAt(2)) // 卖车
        waitFor(step) { rows(list).isEmpty() }
        touch(tags.getChildAt(1)) // 收车
        waitFor(step) { rows(list).size == 1 }
    }

    /** The square's row of the one post, as the user logged in sees it. */
    private fun squareRow(): View {
        val list = open<MicroCircleActivity>("peerCircle?tab=1").squareFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { rows(list).size == 1 }
        return list.adapter.getView((0 until list.adapter.count).first { list.adapter.getItem(it) is PeerCircleItem }, null, list)
    }

    /** 同行圈 from the home's main buttons, its 广场 touched: the first post's row, once it shows [shown] and the page has come to rest. */
    private fun squareRowFromHome(shown: Int): View {
        val grid = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.gv_main)!!
        val circle = Robolectric.buildActivity(MicroCircleActivity::class.java, touchedUntil(MicroCircleActivity::class.java) {
            (0 until grid.childCount).map(grid::getChildAt).firstOrNull { texts(it).contains("同行圈") } }).setup().get()
        touch(circle.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        val list = circle.squareFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        return settled { (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<View>(shown)?.isShown == true } }
    }

    /** 广场's row of a post with a WeChat and its shop shows its tags' names; another dealer's 微信, 电话 and 店铺 there reach its poster, whose card lists it by its tag; the poster's 删除 deletes it. */
    @Test
    fun aSquareRowsContactsReachThePosterAndItsDeleteDeletesIt() {
        postedBy("13800000481", "13800000482", "本店新到奔驰E级", wechat = "che481")
        var row = squareRowFromHome(R.id.tv_weixin)
        assertEquals(listOf("收车"), texts(row.findViewById(R.id.tfl_tag_option)!!))
        reachesThePoster(row.findViewById(R.id.tv_weixin)!!, row.findViewById(R.id.tv_tel)!!, row.findViewById(R.id.tv_send)!!, "che481", "13800000481")
        touch(row.findViewById(R.id.ll_head)!!)
        val card = cardOpened()
        waitFor(step) { texts(card.window.decorView).containsAll(listOf("本店新到奔驰E级", "收车")) }
        logInAs(serverRule.server, "13800000481")
        row = squareRowFromHome(R.id.tv_delete)
        touch(row.findViewById(R.id.tv_delete)!!)
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.sure)!!)
        waitFor(step) { posts().isEmpty() }
    }

    /** Two posts of a dealer: his card, opened by a touch on his head in 广场, lays out both rows in 同行服务's list, the second below the first; a row touched opens TA的同行圈 with his posts only. */
    @Test
    fun aDealersCardShowsEachOfHisPostsAndARowOpensHisCircle() {
        postedBy("13800000483", "13800000484", "本店新到奔驰E级", "本店新到宝马X5", own = "收一台奥迪A6")
        touch(squareRowFromHome(R.id.ll_head).findViewById(R.id.ll_head)!!)
        val card = cardOpened()
        val list = card.findViewById<RecyclerView>(R.id.rv_peer_service)!!
        waitFor(step) { list.adapter?.itemCount == 2 && !list.isLayoutRequested }
        assertTrue(texts(list).containsAll(listOf("本店新到奔驰E级", "本店新到宝马X5")))
        assertTrue(list.getChildAt(1).top >= list.getChildAt(0).bottom && list.getChildAt(1).top < list.height)
        touch(list.getChildAt(0))
        val circle = Robolectric.buildActivity(PeerCircleListActivity::class.java, com.ralrevel.stubserver.started(PeerCircleListActivity::class.java)).setup().get()
        assertEquals("TA的同行圈", circle.titleBar.title)
        val posts = circle.findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView
        waitFor(step) { rows(posts).isNotEmpty() }
        assertEquals(listOf("本店新到宝马X5", "本店新到奔驰E级"), rows(posts).map { it.content })
    }

    @Test
    fun aPostOffersDeleteToItsPosterAndFollowToAnotherUntilHeFollows() {
        startAgreed()
        logInAs(serverRule.server, "13800000046")
        postToCircle(serverRule.server, "本店新到宝马3系")
        var row = squareRow()
        assertEquals(View.VISIBLE to View.GONE, row.findViewById<View>(R.id.tv_delete)!!.visibility to row.findViewById<View>(R.id.tv_follow)!!.visibility)
        logInAs(serverRule.server, "13800000047")
        row = squareRow()
        assertEquals(View.GONE to View.VISIBLE, row.findViewById<View>(R.id.tv_delete)!!.visibility to row.findViewById<View>(R.id.tv_follow)!!.visibility)
        // followed from the poster's card, which a touch on his head opens (the row's own + 关注 sends the poster under a placeholder key)
        val poster = (serverRule.server.store["start.users"] as Map<*, *>)["13800000046"].let { (it as Map<*, *>)["uuid"] as String }
        val detail = open<PeerCircleDetailActivity>("peerCircleDetail?art_id=${posts()[0]["id"]}")
        waitFor(step) { detail.findViewById<TextView>(R.id.tv_content)!!.text.isNotEmpty() }
        detail.findViewById<View>(R.id.ll_head)!!.performClick()
        assertEquals(poster, shadowOf(app).nextStartedActivity.getStringExtra("uuid"))
        row.findViewById<View>(R.id.ll_head)!!.performClick()
        val card = Robolectric.buildActivity(com.ralrevel.kotlin.modules.dealer.DealerCardActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor(step) { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.isNotEmpty() }
        touch(card.findViewById(R.id.ll_ic_follow)!!)
        waitFor(step) { card.findViewById<TextView>(R.id.tv_follow)!!.text == "已关注" }
        assertEquals(View.GONE, squareRow().findViewById<View>(R.id.tv_follow)!!.visibility)
    }

    @Test
    fun theFollowTabOffersChatButNeitherDeleteNorFollowOnAFollowedDealersPost() {
        startAgreed()
        logInAs(serverRule.server, "13800000048")
        postToCircle(serverRule.server, "本店新到奥迪A4")
        logInAs(serverRule.server, "13800000049")
        val poster = (serverRule.server.store["start.users"] as Map<*, *>)["13800000048"].let { (it as Map<*, *>)["uuid"] as String }
        val card = open<com.ralrevel.kotlin.modules.dealer.DealerCardActivity>("carDealerCard?uuid=$poster")
        waitFor(step) { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.isNotEmpty() }
        touch(card.findViewById(R.id.ll_ic_follow)!!)
        waitFor(step) { card.findViewById<TextView>(R.id.tv_follow)!!.text == "已关注" }
        val circle = Robolectric.buildActivity(MicroCircleActivity::class.java, com.chenenyu.router.Router.build("peerCircle").getIntent(app)).setup()
        val list = circle.get().circleFollowFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_has_follow)!!.listView
        waitFor(step) { rows(list).isNotEmpty() }
        val row = list.adapter.getView((0 until list.adapter.count).first { list.adapter.getItem(it) is PeerCircleItem }, null, list)
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.tv_delete, R.id.tv_follow, R.id.tv_chat).map { row.findViewById<View>(it)!!.visibility })
        row.findViewById<View>(R.id.tv_chat)!!.performClick()
        var chat: android.content.Intent? = null
        waitFor(step) { chat = chat ?: shadowOf(circle.get()).nextStartedActivity; chat?.component?.className == com.ralrevel.kotlin.modules.im.ChatActivity::class.java.name }
        circle.pause().stop().destroy()
    }

    @Test
    fun theFollowTabSuggestsTheUsersNotFollowed() {
        startAgreed()
        for (tel in listOf("13800000043", "13800000044", "13800000045")) logInAs(serverRule.server, tel)
        val followed = (serverRule.server.store["start.users"] as Map<*, *>)["13800000043"].let { (it as Map<*, *>)["uuid"] as String }
        val card = open<com.ralrevel.kotlin.modules.dealer.DealerCardActivity>("carDealerCard?uuid=$followed")
        waitFor(step) { card.findViewById<TextView>(R.id.tv_dealer_name)!!.text.isNotEmpty() }
        touch(card.findViewById(R.id.ll_ic_follow)!!)
        waitFor(step) { card.findViewById<TextView>(R.id.tv_follow)!!.text == "已关注" }
        val circle = Robolectric.buildActivity(MicroCircleActivity::class.java, com.chenenyu.router.Router.build("peerCircle").getIntent(app)).setup()
        val list = circle.get().circleFollowFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_has_follow)!!.listView
        waitFor(step) { (0 until (list.adapter?.count ?: 0)).any { list.adapter.getItemViewType(it) == 1 } }
        val block = list.adapter.getView((0 until list.adapter.count).first { list.adapter.getItemViewType(it) == 1 }, null, list)
        val people = block.findViewById<RecyclerView>(R.id.rv_may_know_people)!!
        people.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        people.layout(0, 0, 1080, people.measuredHeight)
        assertEquals(listOf("138****0044"), (0 until people.childCount).map { people.getChildAt(it).findViewById<TextView>(R.id.tv_name)!!.text.toString() })
        // the followed user has posted nothing: the tab's empty view doesn't hide the suggestions
        val layout = circle.get().circleFollowFragment.requireView().findViewById<RefreshLayout>(R.id.refresh_has_follow)!!
        assertEquals(View.GONE, (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<com.peldevia.viewlibrary.refresh.RefreshEmptyView>().single().visibility)
    }

    /** The home's contacts prompt, allowed (好): the recommended follows list a dealer who logged in before, not the asker. */
    @Test
    fun theHomeRecommendsFollowingADealerWhoLoggedInBefore() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_CONTACTS)
        startAgreed()
        logInAs(serverRule.server, "13800000474")
        logInAs(serverRule.server, "13800000475")
        val home = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup()
        val fragments = home.get().supportFragmentManager
        waitFor(step) { fragments.findFragmentByTag("UniversalDialog")?.view != null }
        val prompt = fragments.findFragmentByTag("UniversalDialog")!!.requireView()
        touch(prompt.findViewsWithText("好"))
        waitFor(step) { fragments.findFragmentByTag(ContactRecomDialog.getTagName())?.view?.let { texts(it).contains("138****0474") } == true }
        assertTrue(!texts(fragments.findFragmentByTag(ContactRecomDialog.getTagName())!!.requireView()).contains("138****0475"))
        home.pause().stop().destroy()
    }

    /** The home made anew, as a turn of the phone makes it, while its contacts prompt shows: the prompt, its buttons lost, closes. */
    @Test
    fun aHomeMadeAnewClosesItsContactsPrompt() {
        startAgreed()
        logInAs(serverRule.server, "13800000480")
        val home = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup()
        waitFor(step) { home.get().supportFragmentManager.findFragmentByTag("UniversalDialog")?.view != null }
        val again = home.recreate().get()
        waitFor(step) { again.supportFragmentManager.findFragmentByTag("UniversalDialog") == null }
        home.pause().stop().destroy()
    }

    /**
     * The contacts guide (开启通讯录), which a home start offers once its contacts prompt has been asked, no contacts are
     * allowed and no refusal is recent: [tel]'s first home leaves the prompt unanswered, the next home start shows the guide.
     */
    private fun guideOfTheSecondHome(tel: String): Pair<com.ralrevel.price.activity.MainActivity, View> {
        startAgreed()
        logInAs(serverRule.server, tel)
        val first = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup()
        waitFor { first.get().supportFragmentManager.findFragmentByTag("UniversalDialog")?.view != null }
        first.pause().stop().destroy()
        val home = Robolectric.buildActivity(com.ralrevel.price.activity.MainActivity::class.java).setup().get()
        var guide: View? = null
        waitFor(step) { guide = home.supportFragmentManager.findFragmentByTag(CommonDialog.tag)?.view; guide?.isShown == true }
        assertEquals(listOf("开启通讯录", "查看通讯录好友的卖车动态", "去添加"), texts(guide!!))
        return home to guide!!
    }

    @Test
    fun theSecondHomesContactsGuideAddsContacts() {
        val (home, guide) = guideOfTheSecondHome("13800000641")
        touch(guide.findViewById(R.id.tv_common_add)!!)
        com.ralrevel.stubserver.started(com.ralrevel.kotlin.modules.im.MobileContactActivity::class.java)
        waitFor { home.supportFragmentManager.findFragmentByTag(CommonDialog.tag) == null }
    }

    @Test
    fun theSecondHomesContactsGuideClosesByItsMark() {
        val (home, guide) = guideOfTheSecondHome("13800000642")
        touch(guide.findViewById(R.id.iv_dismiss)!!)
        waitFor { home.supportFragmentManager.findFragmentByTag(CommonDialog.tag) == null }
    }

    private fun View.findViewsWithText(word: String): View = ArrayList<View>().also { findViewsWithText(it, word, View.FIND_VIEWS_WITH_TEXT) }.first { (it as TextView).text == word }
}
