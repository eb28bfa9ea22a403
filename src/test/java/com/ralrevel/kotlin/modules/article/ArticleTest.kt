package com.ralrevel.kotlin.modules.article

import android.os.Looper
import android.widget.TextView
import com.ralrevel.stubserver.open
import android.view.View
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.ralrevel.stubserver.HostRunner
import com.ralrevel.price.activity.logInAs
import com.ralrevel.price.activity.startAgreed
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.kotlin.modules.pricetool.touch
import com.ralrevel.kotlin.modules.pricetool.drag
import com.ralrevel.stubserver.started
import com.ralrevel.stubserver.texts
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.widget.CheckBox
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Industry college: articles by tag from the server, and an article's detail. */
@RunWith(HostRunner::class)
class ArticleTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    private fun page(pager: ViewPager) = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView }
    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<Article>()

    @Test
    fun collegeListsTheArticlesOfATagAndATapOpensTheDetail() {
        // the college's articles held from the start: four, one of them under 收车
        val screen = open<ArticleActivity>("industryCollegeList")
        val pager = screen.findViewById<ViewPager>(R.id.vp_view)!!
        waitFor(step) { page(pager).any { rows(it).size == 4 } }
        screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.select()
        val tagged = { page(pager).map { rows(it) }.firstOrNull { it.size == 1 } }
        waitFor(step) { tagged() != null }
        assertEquals("收车时如何查看保养记录", tagged()!![0].title)

        val list = page(pager).first { rows(it).size == 1 }
        list.adapter.getView(0, null, list).performClick()
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val shown = ArrayList<View>()
        waitFor(step) { detail.window.decorView.findViewsWithText(shown, "收车时如何查看保养记录", View.FIND_VIEWS_WITH_TEXT); shown.isNotEmpty() }
        // its share board names the platforms, opened by the bottom bar's mark and by 分享 at the article's end
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        for (share in listOf(R.id.iv_share, R.id.ll_share)) {
            touch(detail.findViewById(share)!!)
            val board = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            assertEquals(listOf("微信", "朋友圈", "QQ", "钉钉"), (0 until board.listView.adapter.count).map { board.listView.adapter.getItem(it).toString() })
            board.dismiss()
        }
    }

    /** The shown text view that reads [text] within [v]. */
    private fun shown(v: View, text: String): View? = if (v is TextView && v.text.toString() == text && v.isShown) v
        else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { shown(g.getChildAt(it), text) } }

    /** Home → 行业学院's 查看更多: the college, once it lists the articles the server holds. */
    private fun college(): ArticleActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(step) { shown(main.window.decorView, "查看更多 >") != null }
        touch(shown(main.window.decorView, "查看更多 >")!!)
        val college = Robolectric.buildActivity(ArticleActivity::class.java, started(ArticleActivity::class.java)).setup().get()
        waitFor(step) { page(college.findViewById(R.id.vp_view)!!).any { rows(it).size == 4 } }
        return college
    }

    /** The college's row of [title] touched: its detail, once shown. */
    private fun detail(college: ArticleActivity, title: String): ArticleDetailActivity {
        touch(shown(college.window.decorView, title)!!)
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, started(ArticleDetailActivity::class.java)).setup().get()
        waitFor(step) { texts(detail.window.decorView).contains("行业学院") } // its author
        return detail
    }

    /** Home → 行业学院 → the media article: its list holds an audio and a video, each worded with its kind; a touch on the video plays it. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // its page measured as a device draws its text
    fun aMediaArticleListsItsAudioAndVideoAndATouchPlaysTheVideo() {
        startAgreed()
        val detail = detail(college(), "车商课堂：收车验车")
        val media = detail.findViewById<RecyclerView>(R.id.rv_media)!!
        val items = { (0 until media.childCount).map { texts(media.getChildAt(it)) } }
        waitFor(step) { items().size == 2 }
        assertEquals(listOf(listOf("音频", "验车要点（音频）"), listOf("视频", "实车演示（视频）")), items())
        // the title of what plays, the page's (above the list, whose items' titles share the id)
        val playing = detail.findViewById<TextView>(R.id.tv_media_title)!!
        assertEquals("验车要点（音频）", playing.text.toString())
        touch(media.getChildAt(1))
        assertEquals("实车演示（视频）", playing.text.toString())
        // on mobile data it waits for the frame's play mark; its play button then pauses it and plays it again
        val player = { detail.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.play_view)!!.player }
        touch(detail.findViewById(R.id.v_play)!!)
        assertTrue(player()!!.playWhenReady)
        touch(detail.findViewById(R.id.exo_play)!!)
        assertFalse(player()!!.playWhenReady)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // a control takes one touch in 1.5 s
        touch(detail.findViewById(R.id.exo_play)!!)
        assertTrue(player()!!.playWhenReady)
        // the full-screen mark opens the video full screen
        touch(detail.findViewById(R.id.iv_full)!!)
        assertTrue(started(FullExoPlayerActivity::class.java).getStringExtra(FullExoPlayerActivity.videoPathKey)!!.endsWith("/2.mp4"))
    }

    /** Home → 行业学院 → the media article's video, played and taken full screen: back from there at 5 s, its play button plays on from 5 s. */
    @Test
    fun theVideoBackFromFullScreenPlaysOnFromWhereItCameBack() {
        startAgreed()
        val detail = detail(college(), "车商课堂：收车验车")
        val media = detail.findViewById<RecyclerView>(R.id.rv_media)!!
        waitFor(step) { media.childCount == 2 }
        touch(media.getChildAt(1))
        touch(detail.findViewById(R.id.v_play)!!)
        touch(detail.findViewById(R.id.iv_full)!!)
        shadowOf(detail).receiveResult(started(FullExoPlayerActivity::class.java), android.app.Activity.RESULT_OK,
            android.content.Intent().putExtra(FullExoPlayerActivity.videoSeekKey, 5000L))
        touch(detail.findViewById(R.id.exo_play)!!)
        val player = detail.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.play_view)!!.player!!
        assertTrue(player.playWhenReady)
        assertEquals(5000L, player.currentPosition)
    }

    /** Home → 行业学院 → the media article, closed: the receiver of its playing notification's pause and play goes with it. */
    @Test
    fun aClosedMediaArticleLeavesNoNotificationReceiverBehind() {
        startAgreed()
        touch(shown(college().window.decorView, "车商课堂：收车验车")!!)
        val screen = Robolectric.buildActivity(ArticleDetailActivity::class.java, started(ArticleDetailActivity::class.java)).setup()
        waitFor(step) { screen.get().findViewById<RecyclerView>(R.id.rv_media)!!.childCount == 2 }
        screen.pause().stop().destroy()
        assertEquals(0, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("pause") })
    }

    /** Home → 行业学院 → an article: its page is built from its style (its plain CSS) and its text. */
    @Test
    fun anArticlesPageIsItsStyleAndItsText() {
        startAgreed()
        val page = shadowOf(detail(college(), "二手车定价的三个要点").findViewById<android.webkit.WebView>(R.id.WV_content)!!)
        waitFor(step) { page.lastLoadDataWithBaseURL != null }
        assertEquals("<html><style>body{margin:0 16px;color:#333333;font-size:16px;line-height:1.7}img{max-width:100%}</style><body><p>看车况、看行情、看同款成交价，定价才有底。</p></body></html>",
            page.lastLoadDataWithBaseURL.data)
    }

    /** The media article's 查看全部: its popup lists both, a touch on one plays it; 取消 closes it. */
    @Test
    fun aMediaArticlesFullListPlaysTheOneTouchedAndCancelCloses() {
        startAgreed()
        val detail = detail(college(), "车商课堂：收车验车")
        fun popup(): android.widget.PopupWindow {
            touch(detail.findViewById(R.id.tv_media_all)!!)
            return shadowOf(app).latestPopupWindow.also { assertTrue(it.isShowing) }
        }
        val list = popup().contentView.findViewById<RecyclerView>(R.id.rv_video)!!
        assertEquals(listOf(listOf("音频", "验车要点（音频）"), listOf("视频", "实车演示（视频）")), (0 until list.childCount).map { texts(list.getChildAt(it)) })
        touch(list.getChildAt(1))
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
        assertEquals("实车演示（视频）", detail.findViewById<TextView>(R.id.tv_media_title)!!.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600)) // 查看全部 takes one touch in 1.5 s
        val cancel = popup()
        touch(cancel.contentView.findViewById(R.id.tv_cancel)!!)
        assertFalse(cancel.isShowing)
    }

    /** [tel], logged in, keeps [title] (收藏 on its detail) and opens the college's 收藏: 文章收藏, once it shows the row. */
    private fun kept(tel: String, title: String): ArticleHouseListActivity {
        startAgreed()
        logInAs(serverRule.server, tel)
        val college = college()
        touch(detail(college, title).findViewById(R.id.ll_house)!!) // its 收藏 at the article's end
        waitFor(step) { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() == "已收藏" }
        touch(college.findViewById(R.id.tv_house)!!)
        val kept = Robolectric.buildActivity(ArticleHouseListActivity::class.java, started(ArticleHouseListActivity::class.java)).setup().get()
        waitFor(step) { shown(kept.window.decorView, title) != null }
        return kept
    }

    /** 文章收藏's row swiped open: 分享 opens the share board, 删除 takes the article off the list. */
    @Test
    fun aKeptArticlesRowSwipedOpenSharesItAndDeletesIt() {
        val kept = kept("13800000071", "车行如何做好售后服务")
        assertFalse(kept.findViewById<View>(R.id.cb_select)!!.isShown)
        val swipe = kept.findViewById<View>(R.id.swipe_layout)!!
        drag(swipe, -swipe.width / 2f)
        val share = swipe.findViewById<TextView>(R.id.tv_share)!!
        assertEquals("分享", share.text.toString())
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        touch(share)
        val board = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(listOf("微信", "朋友圈", "QQ", "钉钉"), (0 until board.listView.adapter.count).map { board.listView.adapter.getItem(it).toString() })
        board.dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) // the row closes once shared
        drag(swipe, -swipe.width / 2f)
        val delete = swipe.findViewById<TextView>(R.id.tv_delete)!!
        assertEquals("删除", delete.text.toString())
        touch(delete)
        waitFor(step) { shown(kept.window.decorView, "车行如何做好售后服务") == null }
        assertEquals(emptyList<String>(), (serverRule.server.store["article.favorites"] as Map<*, *>)["13800000071"])
    }

    /** 文章收藏's 已购买 tab lists the articles the user bought: none, as no article held is sold; 收藏 lists his kept one again. */
    @Test
    fun theBoughtTabListsNoneOfTheKeptArticles() {
        val kept = kept("13800000073", "收车时如何查看保养记录")
        val tabs = kept.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tab_layout)!!
        assertEquals(listOf("收藏", "已购买"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        touch(tabs.getTabAt(1)!!.view)
        waitFor(step) { shown(kept.window.decorView, "暂无购买内容") != null && shown(kept.window.decorView, "收车时如何查看保养记录") == null }
        touch(tabs.getTabAt(0)!!.view)
        waitFor(step) { shown(kept.window.decorView, "收车时如何查看保养记录") != null }
    }

    /** 文章收藏's 已购买 tab, its list refused by the server: its refresh ends. */
    @Test
    fun aRefusedBoughtListEndsItsRefresh() {
        val kept = kept("13800000074", "收车时如何查看保养记录")
        serverRule.server.register("pro/v1/article/order-list") { com.ralrevel.stubserver.StubServer.Reply.fail("请稍后再试") }
        touch(kept.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.view)
        val swipe = kept.findViewById<RefreshLayout>(R.id.refresh_layout)!!.getChildAt(0) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout
        waitFor(step) { !swipe.isRefreshing }
    }

    /** 文章收藏's 删除 (its bar) gives the rows their select boxes: a touch on a row ticks it, and the screen's 删除 takes it off. */
    @Test
    fun inDeleteModeATouchTicksAKeptArticleAndDeleteTakesItOff() {
        val kept = kept("13800000072", "二手车定价的三个要点")
        touch(shown(kept.titleBar, "删除")!!)
        val box = kept.findViewById<CheckBox>(R.id.cb_select)!!
        assertTrue(box.isShown && !box.isChecked)
        touch(shown(kept.window.decorView, "二手车定价的三个要点")!!)
        assertTrue(box.isChecked)
        touch((kept.findViewById<View>(R.id.refresh_layout)!!.parent as android.view.ViewGroup).getChildAt(2)) // the screen's 删除
        waitFor(step) { shown(kept.window.decorView, "二手车定价的三个要点") == null }
        assertEquals(emptyList<String>(), (serverRule.server.store["article.favorites"] as Map<*, *>)["13800000072"])
    }

    @Test
    fun aRemovedArticleClosesItsDetail() {
        val detail = open<ArticleDetailActivity>("articleDetail?article_id=gone")
        waitFor(step) { detail.isFinishing }
    }

    /** 写评论 (the bottom bar's and the one above the comments) opens the comment box, whose 取消 closes it; two comments sent show under their poster, with their count. */
    @Test
    fun twoCommentsArePostedAndListedUnderTheirPoster() {
        startAgreed()
        logInAs(serverRule.server, "13800000001")
        val detail = detail(college(), "收车时如何查看保养记录")
        val comments = detail.findViewById<ListView>(R.id.lv_comment)!!
        val dialog = detail.getCommentDialog()
        fun write(at: Int) {
            touch(detail.findViewById(at)!!)
            // The publishing rules come first where the online settings ask for them.
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
            waitFor(step) { dialog.isResumed }
        }
        write(R.id.tv_comment)
        touch(dialog.requireView().findViewById(R.id.tv_cancel)!!)
        waitFor(step) { !dialog.isAdded }
        for ((n, text) in listOf("学到了", "收车要看保养记录").withIndex()) {
            write(listOf(R.id.ll_comment, R.id.tv_comment)[n])
            dialog.editText!!.setText(text)
            touch(dialog.requireView().findViewById(R.id.tv_send_comment)!!)
            waitFor(step) { comments.childCount == n + 1 && comments.getChildAt(n).isShown }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        }
        assertEquals(listOf("138****0001：学到了", "138****0001：收车要看保养记录"), (0..1).map { (comments.getChildAt(it) as TextView).text.toString() })
        assertEquals("2", detail.findViewById<TextView>(R.id.tv_comment_num)!!.text.toString())
    }

    @Test
    fun aDealerRepliesToAnothersCommentAndDeletesOnlyHisOwn() {
        startAgreed()
        fun comments(tel: String): Pair<ArticleDetailActivity, ListView> {
            logInAs(serverRule.server, tel)
            val detail = open<ArticleDetailActivity>("articleDetail?article_id=c2")
            val list = detail.findViewById<ListView>(R.id.lv_comment)!!
            waitFor(step) { list.adapter != null && detail.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "收车时如何查看保养记录" }
            return detail to list
        }
        fun send(detail: ArticleDetailActivity, text: String) {
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
            waitFor(step) { detail.getCommentDialog().isResumed }
            detail.getCommentDialog().editText!!.setText(text)
            touch(detail.getCommentDialog().requireView().findViewById(R.id.tv_send_comment)!!)
        }
        var (detail, list) = comments("13800000051")
        touch(detail.findViewById(R.id.ll_comment)!!)
        send(detail, "学到了")
        waitFor(step) { list.adapter.count == 1 }
        // another dealer's tap on it answers it
        comments("13800000052").let { detail = it.first; list = it.second }
        waitFor(step) { list.adapter.count == 1 }
        list.adapter.getView(0, null, list).performClick()
        send(detail, "同感")
        waitFor(step) { list.adapter.count == 2 }
        assertEquals("138****0052 回复 138****0051：同感", (list.adapter.getView(1, null, list) as TextView).text.toString())
        // his own asks to be deleted, and goes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        list.adapter.getView(1, null, list).performClick()
        val confirm = ShadowDialog.getLatestDialog()!!
        assertEquals("是否删除评论", confirm.findViewById<TextView>(R.id.message)!!.text.toString())
        confirm.findViewById<View>(R.id.sure)!!.performClick()
        waitFor(step) { list.adapter.count == 1 }
    }
}
