package com.ralrevel.kotlin.modules.article

import android.os.Looper
import android.widget.TextView
import com.ralrevel.price.util.SharedUtil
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
import org.robolectric.shadows.ShadowDialog
import com.ralrevel.stubserver.ServerRule
import com.ralrevel.stubserver.waitFor
import org.junit.Assert.assertEquals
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
        // the college's articles held from the start: three, one of them under 收车
        val screen = open<ArticleActivity>("industryCollegeList")
        val pager = screen.findViewById<ViewPager>(R.id.vp_view)!!
        waitFor(step) { page(pager).any { rows(it).size == 3 } }
        screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)!!.select()
        val tagged = { page(pager).map { rows(it) }.firstOrNull { it.size == 1 } }
        waitFor(step) { tagged() != null }
        assertEquals("收车时如何查看保养记录", tagged()!![0].title)

        val list = page(pager).first { rows(it).size == 1 }
        list.adapter.getView(0, null, list).performClick()
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val shown = ArrayList<View>()
        waitFor(step) { detail.window.decorView.findViewsWithText(shown, "收车时如何查看保养记录", View.FIND_VIEWS_WITH_TEXT); shown.isNotEmpty() }
        // its share board names the platforms
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        detail.findViewById<View>(R.id.iv_share)!!.performClick()
        val board = (ShadowDialog.getLatestDialog() as android.app.AlertDialog).listView.adapter
        assertEquals(listOf("微信", "朋友圈", "QQ", "钉钉"), (0 until board.count).map { board.getItem(it).toString() })
    }

    @Test
    fun aRemovedArticleClosesItsDetail() {
        val detail = open<ArticleDetailActivity>("articleDetail?article_id=gone")
        waitFor(step) { detail.isFinishing }
    }

    @Test
    fun twoCommentsArePostedAndListedUnderTheirPoster() {
        SharedUtil.putString(app, "userid", "u1")
        SharedUtil.putString(app, "username", "13800000001")
        val detail = open<ArticleDetailActivity>("articleDetail?article_id=c2")
        val comments = detail.findViewById<ListView>(R.id.lv_comment)!!
        waitFor(step) { comments.adapter != null && detail.findViewById<TextView>(R.id.tv_title)!!.text.toString() == "收车时如何查看保养记录" }
        val dialog = detail.getCommentDialog()
        for ((n, text) in listOf("学到了", "收车要看保养记录").withIndex()) {
            detail.findViewById<View>(R.id.ll_comment)!!.performClick()
            // The publishing rules come first where the online settings ask for them.
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.findViewById<View>(R.id.tv_sure)?.performClick()
            waitFor(step) { dialog.isResumed }
            dialog.editText!!.setText(text)
            dialog.requireView().findViewById<View>(R.id.tv_send_comment)!!.performClick()
            waitFor(step) { comments.adapter.count == n + 1 }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        }
        assertEquals(listOf("138****0001：学到了", "138****0001：收车要看保养记录"),
            (0..1).map { (comments.adapter.getView(it, null, comments) as TextView).text.toString() })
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
            detail.getCommentDialog().requireView().findViewById<View>(R.id.tv_send_comment)!!.performClick()
        }
        var (detail, list) = comments("13800000051")
        detail.findViewById<View>(R.id.ll_comment)!!.performClick()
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
