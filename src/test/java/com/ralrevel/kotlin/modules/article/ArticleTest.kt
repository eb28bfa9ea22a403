package com.ralrevel.kotlin.modules.article

import com.ralrevel.stubserver.open
import android.view.View
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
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
import java.time.Duration

/** Industry college: articles by tag from the server, and an article's detail. */
@RunWith(HostRunner::class)
class ArticleTest {

    @get:Rule
    val serverRule = ServerRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private val step = Duration.ofMillis(100)

    @Suppress("UNCHECKED_CAST")
    private fun stored(key: String) = serverRule.server.store[key] as MutableList<Map<String, Any>>
    private fun article(id: String, title: String, tag: String) =
        mapOf("id" to id, "title" to title, "tag_id" to tag, "view" to "12", "status" to 1, "type" to 1, "detailUrl" to "articleDetail?article_id=$id")

    private fun page(pager: ViewPager) = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RefreshLayout>(R.id.refresh_layout)!!.listView }
    private fun rows(list: ListView) = (0 until (list.adapter?.count ?: 0)).map { list.adapter.getItem(it) as Any? }.filterIsInstance<Article>()

    @Test
    fun collegeListsTheArticlesOfATagAndATapOpensTheDetail() {
        stored("article.tags").add(mapOf("id" to "2", "name" to "经营"))
        stored("article.list").add(article("a1", "二手车定价", "2"))
        stored("article.list").add(article("a2", "收车技巧", "3"))
        val screen = open<ArticleActivity>("industryCollegeList")
        val pager = screen.findViewById<ViewPager>(R.id.vp_view)!!
        waitFor(step) { page(pager).any { rows(it).size == 2 } }
        screen.findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)!!.select()
        val tagged = { page(pager).map { rows(it) }.firstOrNull { it.size == 1 } }
        waitFor(step) { tagged() != null }
        assertEquals("二手车定价", tagged()!![0].title)

        val list = page(pager).first { rows(it).size == 1 }
        list.adapter.getView(0, null, list).performClick()
        val detail = Robolectric.buildActivity(ArticleDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        val shown = ArrayList<View>()
        waitFor(step) { detail.window.decorView.findViewsWithText(shown, "二手车定价", View.FIND_VIEWS_WITH_TEXT); shown.isNotEmpty() }
    }

    @Test
    fun aRemovedArticleClosesItsDetail() {
        val detail = open<ArticleDetailActivity>("articleDetail?article_id=gone")
        waitFor(step) { detail.isFinishing }
    }
}
