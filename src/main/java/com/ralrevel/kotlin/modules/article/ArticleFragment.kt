/*
 * Shows a list of industry-school articles split into one swipeable page per tag, with a header
 * that opens a saved-articles list after a login check. initView fills the header and calls
 * loadTags. On success, loadTags passes the tags to setupTabs, which adds an "全部" entry and builds
 * one tab, one inflated page view and one tagIds entry for each tag. The PagerAdapter reads these
 * lists by the same position to match a page to its tag id. Each page's RefreshLayout fetches its
 * articles in pages, using a page counter kept for each tag.
 */
package com.ralrevel.kotlin.modules.article

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.PeerTag
import com.ralrevel.price.modules.MvpFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.jetbrains.anko.support.v4.startActivity
import java.lang.reflect.ParameterizedType

/**
 * Description: 文章列表Fragment
 */
class ArticleFragment : MvpFragment() {


    /**
     * 专栏分类
     */
    private val tagIds = ArrayList<String>()

    override fun getLayoutId() = R.layout.fragment_article

    override fun initData() {}

    /**
     * Needs the fragment view to exist, since every lookup here uses view!!.
     */
    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_title).text =
            DataLoader.getInstance(mContext).homeInfo.article_module.title

        // The tracking event is sent on every tap, before the login check, so it is recorded even
        // if the user never logs in.
        view!!.findViewById<TextView>(R.id.tv_house).setSingleClickListener {
            EventTracker(mContext).putParam("来源", "行业学院列表头部").send("进入行业学院收藏")
            LoginUtils.checkLogin(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    startActivity<ArticleHouseListActivity>()
                }
            })
        }
        // Tabs are only built after the tags request succeeds, so the pager stays empty until
        // then.
        loadTags()

        view!!.findViewById<ImageView>(R.id.iv_back).setSingleClickListener {
            getHostActivity()?.onBackPressed()
        }
    }


    /**
     * 初始化分类
     */
    fun setupTabs(list: ArrayList<PeerTag>) {
        // Clears any tabs from an earlier call before new ones are added.
        view!!.findViewById<TabLayout>(R.id.tab_layout).removeAllTabs()
        // Changes the caller's list: a tag with id "0" becomes position 0, so the pager always
        // opens on the all-articles page.
        list.add(0, PeerTag("0", "全部"))
        val titleList = ArrayList<String>()
        val pageViews = ArrayList<View>()
        // titleList, pageViews and tagIds all grow in this same loop, so index i in each refers to
        // the same tag.
        list.forEach {
            val tab = view!!.findViewById<TabLayout>(R.id.tab_layout).newTab()
            tab.tag = it.id
            tab.text = it.name
            view!!.findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
            titleList.add(it.name)
            pageViews.add(
                android.view.LayoutInflater.from(mContext)
                    .inflate(R.layout.view_pager_article_list, null)
            )
            tagIds.add(it.id)
        }
        view!!.findViewById<ViewPager>(R.id.vp_view).adapter = object : PagerAdapter() {

            // One counter per tag: a refresh resets that tag's counter to 1 and each
            // successful, non-empty response advances it.
            private val pages = HashMap<String, Int>()
            // Sent as page_size, so each request asks for at most 20 articles.
            private val pageSize = 20


            override fun isViewFromObject(view: View, obj: Any): Boolean {
                return view == obj
            }

            override fun getCount() = titleList.size

            override fun getPageTitle(position: Int) = titleList[position]

            // The same view objects stay in pageViews, so a page brought back later reuses its
            // inflated layout.
            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(pageViews[position])
            }


            // The RefreshLayout is set up again each time a page is attached, and refresh() at the
            // end loads its first page at once.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = pageViews[position]
                val mRefreshLayout = view.findViewById<RefreshLayout>(R.id.refresh_layout)
                mRefreshLayout.setAdapter(ListViewAdapter<Article>(mContext).setLayoutId(R.layout.item_article).setConverter(PaidArticleHelper.ArticleItemBinder(mContext, "学院文章列表页")::bindItem))
                        .setShowBackToTop(true)
                        .setRefreshListener { loadData(mRefreshLayout, true, tagIds[position]) }
                        .setLoadMoreListener { loadData(mRefreshLayout, false, tagIds[position]) }
                        .setShowBackToTop(true)
                        .setEmptyImage(R.drawable.img_no_stock)
                        .setEmptyTitle("当前栏目暂无文章")
                        .setBackToTopListener(View.OnClickListener {
                            mRefreshLayout.refresh()
                        })
                mRefreshLayout.refresh()
                container.addView(view)
                return view
            }

            // With refresh true, the counter for this tag is reset to 1 before the request.
            // Otherwise the stored page number is sent, which is also 1 if this tag has no entry
            // yet.
            fun loadData(
                refreshLayout: RefreshLayout,
                refresh: Boolean,
                type: String
            ) {
                if (refresh) {
                    pages[type] = 1
                }
                val params = HttpUtil.Builder("/pro/v2/article/index")
                        .Params("type", "1")
                        .Params("tag_id", type)
                        .Params("page", (pages[type] ?: 1).toString())
                        .Params("page_size", pageSize.toString())
                // The request is tied to this fragment's life through applySchedulersWithLife. The
                // raw response is wrapped in BaseModel so its status, data and msg can be read.
                params.Obget().applySchedulersWithLife(this@ArticleFragment).map { BaseModel(it) }.subscribe({
                    // A successful status with empty data takes the error branch too, so the list
                    // shows its request-error state.
                    if (it.status && !CommonUtil.isNullOrEmpty(it.data)) {
                        // The counter moves forward before parsing. For example, a refresh sends
                        // page=1, success stores 2, and the next load-more sends page=2.
                        pages[type] = (pages[type] ?: 1) + 1
                        // If data has no "lists" field, "[]" is used and the result is an empty
                        // list.
                        val data = JsonUtils.getString2(it.data, "lists") ?: "[]"
                        // Resolve the list type, dropping wildcards that Gson cannot handle
                        val listType = object : TypeToken<ArrayList<Article>>() {}.type
                        // When isWildcard reports a wildcard type, only the raw ArrayList type is
                        // passed to Gson. Otherwise the type returned by removeTypeWildcards is
                        // used.
                        val rawType = if (listType is ParameterizedType && isWildcard(listType)) {
                            listType.rawType
                        } else {
                            removeTypeWildcards(listType)
                        }
                        val list: ArrayList<Article> = Gson().fromJson(data, rawType)
                        // A refresh replaces the rows and jumps to the top. A load-more adds the
                        // new rows to the end.
                        if (refresh) {
                            refreshLayout.setData(list)
                            refreshLayout.listView.setSelection(0)
                        } else {
                            refreshLayout.addData(list)
                        }
                    } else {
                        showMessage(it.msg)
                        refreshLayout.onRequestError()
                    }
                }, {
                    // This is the network or parsing failure path. It shows a general error
                    // instead of a server message.
                    HttpUtil.showError(mContext)
                    refreshLayout.onRequestError()
                    it.printStackTrace()
                })
            }
        }
            view!!.findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            // setupWithViewPager links tab and page selection and builds the tabs from the
            // adapter's getPageTitle values.
            view!!.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(view!!.findViewById(R.id.vp_view))
        view!!.findViewById<ViewPager>(R.id.vp_view).currentItem = 0
        view!!.findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object :
            TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Only a selection is tracked; choosing the current tab again sends no event.
            override fun onTabSelected(tab: TabLayout.Tab) {
                EventTracker(mContext).putParam("标签名称", tab.text.toString()).send("行业学院标签筛选")
            }
        })
    }


    fun loadTags() {
        PaidArticleHelper.loadArticleTags(this@ArticleFragment, { tags ->
            setupTabs(tags)
        }, {
            // On failure, the bad-network view is shown and its reload button is wired to retry.
            view!!.findViewById<View>(com.peldevia.amoycar.R.id.bad_network).showView()
            view!!.findViewById<View>(com.peldevia.amoycar.R.id.reload).setSingleClickListener {
                // Hides the error view and asks for the tags again only when the device reports an
                // active network. Otherwise it shows a toast and keeps the error view visible.
                if (NetworkUtil.isNetworkAvailable(mContext)) {
                    view!!.findViewById<View>(com.peldevia.amoycar.R.id.bad_network).goneView()
                    loadTags()
                } else {
                    ToastUtil2.show(mContext, "似乎已断开与互联网连接")
                }
            }
        })

    }




}
