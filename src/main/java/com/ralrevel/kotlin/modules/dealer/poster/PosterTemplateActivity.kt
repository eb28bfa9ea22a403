/*
 * Shows poster templates as a paged list under a row of category tabs, with a banner above them.
 * initViews wires the tabs and the list adapter, then builds tabs from the tag list cached by an
 * earlier run. initData fetches fresh tags, caches them and rebuilds the tabs. It also loads the
 * banners. Selecting a tab stores its type in the shared `type` field, clears the list and asks
 * loadPosters for page one. loadPosters reads and advances `page` and drops replies for a type
 * that is no longer selected.
 */
package com.ralrevel.kotlin.modules.dealer.poster

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.Keep
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.ImgText
import com.ralrevel.price.help.BannerHelper
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.peldevia.adapterlibrary.adapter.RPAdapter
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_poster_template.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import rx.functions.Action1
import rx.functions.Func1

class PosterTemplateActivity : MVPActivity() {


    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.title = "展业海报"
        titleBar.applyDefaultStyle()

        tab_layout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tag is the TagInfo.type set in showTabs, so the prepended "全部" tab yields an
                // empty type.
                type = tab.tag.toString()
                // Clearing first keeps the previous tab's posters from showing while the new
                // request is pending.
                refresh_layout.setData(arrayListOf<ImgText>())
                loadPosters(true)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })

        // Inflated against refresh_layout only for its layout params; it is not attached here but
        // handed to setBadNetworkView below.
        val errorView = LayoutInflater.from(context)
                .inflate(R.layout.layout_bad_network1, refresh_layout, false)
        errorView.visibility = View.VISIBLE
        refresh_layout
                .setAdapter(RPAdapter<ImgText>(this)
                        .setLayoutId(R.layout.item_poster_template)
                        .setConverter { viewHelper, i, pos ->
                            viewHelper.setText(R.id.tv_title, i.title)
                            val imageView = viewHelper.findView<ImageView>(R.id.iv_img)
                            loadImage(imageView, i.pic_url)
                            viewHelper.itemView.onClick {
                                EventTracker(context)
                                        .put("图片标题", i.title)
                                        .put("来源", "展业海报")
                                        .track("进入展业海报预览页")

                                // Passes the whole loaded list plus the tapped position, so the
                                // detail screen gets every poster loaded so far; a null title is
                                // sent as an empty string.
                                this@PosterTemplateActivity.startActivity<PosterDetailActivity>(
                                        "list" to refresh_layout.list,
                                        "index" to pos, "title" to (i.title ?: ""))
                            }

                            val iv1 = viewHelper.findView<ImageView>(R.id.iv_img)
                            Log.d("ImageView", "${iv1.width}")

                        })
                .setBadNetworkView(errorView)
                .apply { pageSize = 30 }
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadPosters(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadPosters(false)
                    }
                })
                .refresh()

        // dip(15) converts 15 density-independent pixels to pixels for the item spacing.
        refresh_layout.recyclerView.addItemDecoration(ItemColorDecoration(dip(15)))
        // A parameterized type made only of wildcards is resolved to its raw type
        val tagType = object : TypeToken<ArrayList<TagInfo>>() {}.type
        // Tabs are shown from the cache before the network reply arrives. With nothing cached,
        // "[]" parses to an empty list and showTabs still adds the all-types tab.
        showTabs(Gson().fromJson(getSharedString(cacheKey) ?: "[]",
                if (tagType is ParameterizedType && TypeUtils.isWildcard(tagType)) tagType.rawType
                else TypeUtils.removeTypeWildcards(tagType)))
    }

    /**
     * Prefixed with the class name so the cache entry belongs to this activity.
     */
    val cacheKey = javaClass.name + "tagCacheKey"

    /**
     * Next page to request on load-more, only changed by a successful reply. A refresh asks page 1
     * and sets this to 2, then a load-more asks page 2 and sets it to 3.
     */
    var page = 1

    /**
     * Current category sent as the "type" parameter; empty means the all-types tab.
     */
    var type = ""

    override fun initData() {
        HttpUtil.Builder("pro/v1/promote-poster/type-list").Obget()
                .applySchedulersLifeLoading(this)
                .map(BaseModelMapper)
                .filter { it.trueStatus(context) }
                .subscribe({
                    // The raw JSON is stored before parsing, so the next launch can build these
                    // tabs in initViews.
                    putSharedString(cacheKey, it.data)
                    val tagType = object : TypeToken<ArrayList<TagInfo>>() {}.type
                    showTabs(Gson().fromJson(it.data,
                            if (tagType is ParameterizedType && TypeUtils.isWildcard(tagType)) tagType.rawType
                            else TypeUtils.removeTypeWildcards(tagType)))
                }, {
                    // The bad-network view is shown only when no tag list was ever cached;
                    // otherwise the cached tabs from initViews stay on screen.
                    if (getSharedString(cacheKey).isEmptyStr())
                        showBadNetworkView()
                    HttpUtil.showError(context)
                    it.printStackTrace()
                })

        BannerHelper.fetchHomeBanners("16").subscribe({
            // Banners are shown only for a non-null, non-empty list.
            if (it != null && it.size > 0) {
                BannerHelper.showBanners(banner, it)
            }
        }, ThrowableConsumer)
    }

    fun showTabs(tags: ArrayList<TagInfo>) {
        // Removing all tabs first lets this run twice (cache, then network) without duplicating
        // tabs. Adding the first tab to an empty TabLayout selects it, which triggers
        // onTabSelected.
        tab_layout.removeAllTabs()
        // Mutates the caller's list by inserting the all-types entry at index 0, so it is always
        // the first tab.
        tags.add(0, TagInfo("", "全部"))
        tags.forEach {
            tab_layout.newTab().apply {
                tag = it.type
                text = it.name
            }.let { tab_layout.addTab(it) }
        }
    }

    fun loadPosters(refresh: Boolean) {
        // Type and page are captured at request time, so the reply is checked and paged against
        // what was asked, not against later state.
        val asked = type
        val askedPage = if (refresh) 1 else page
        HttpUtil.Builder("pro/v1/promote-poster/list")
                .Params("type", type)
                .Params("page", askedPage.toString())
                .Params("page_size", "30")
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(PostListMapper)
                .filter { it.trueStatus(context) }
                .subscribe({
                    // A late reply for a tab no longer selected would replace the shown tab's posters.
                    if (asked != type) return@subscribe
                    val postType = object : TypeToken<ArrayList<ImgText>>() {}.type
                    val list: ArrayList<ImgText> =
                            Gson().fromJson(it.data,
                                    if (postType is ParameterizedType && TypeUtils.isWildcard(postType)) postType.rawType
                                    else TypeUtils.removeTypeWildcards(postType))
                    // Derived from askedPage, not page. After a refresh that asked page 1, page is
                    // 2 even if it was larger before.
                    page = askedPage + 1
                    if (refresh) {
                        refresh_layout.setData(list)
                    } else {
                        refresh_layout.addData(list)
                    }
                }, {
                    // A failed or filtered-out reply leaves `page` unchanged, so the next
                    // load-more asks the same page again.
                    refresh_layout.onRequestError()
                    it.printStackTrace()
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_poster_template
    }

    fun releaseResources() {

    }


    @Keep
    data class TagInfo(var type: String, var name: String)

    /**
     * Wraps the raw response string in a BaseModel so trueStatus can check it before data is read.
     */
    private object BaseModelMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel {
            return BaseModel(t)
        }
    }

    /**
     * Does the same as BaseModelMapper; used for the poster list response.
     */
    private object PostListMapper : Func1<String, BaseModel> {
        override fun call(t: String): BaseModel {
            return BaseModel(t)
        }

    }

    /**
     * Error handler for the banner request; a failure only prints the stack trace and leaves no
     * banner shown.
     */
    private object ThrowableConsumer : Action1<Throwable> {
        override fun call(t: Throwable?) {
            t!!.printStackTrace()
        }
    }


}
