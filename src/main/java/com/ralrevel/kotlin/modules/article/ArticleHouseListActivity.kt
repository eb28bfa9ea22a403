/*
 * Shows the user's saved articles and purchased articles in two tabs, with paged loading, an edit
 * mode for picking several articles, and swipe actions on each row. Both tabs share one refresh
 * list; the tab listener sets tabType, and loadList and the row binder read it to choose the
 * endpoint, the status label and whether the row's delete action shows. The page counter goes back
 * to 1 on a refresh and moves up only after a load succeeds. The editing flag and selectedItems
 * are read by every bound row, so each mode change clears the selection and redraws the adapter.
 */
package com.ralrevel.kotlin.modules.article

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.Article
import com.ralrevel.price.modules.MVPActivity
import com.daimajia.swipe.SwipeItemManager
import com.daimajia.swipe.SwipeLayout
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_article_house_list.*
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.textColor

/**
 * Lists are loaded through refresh_layout's callbacks. titleBar and the bottom tv_delete button
 * switch between normal mode and select mode.
 */
class ArticleHouseListActivity : MVPActivity() {
    // 是否编辑模式
    var editing = false
    /**
     * One manager is shared by all rows, so each SwipeLayout is bound to it again every time a row
     * is bound.
     */
    var swipeManager: SwipeItemManager = SwipeItemManager()

    // 被选中的item
    var selectedItems: MutableList<Article> = ArrayList()

    // 我的收藏
    private val favoriteType = "article_favorite"

    // 已购买
    private val buyType = "article_buy"

    // 当前显示的tab
    private var tabType = favoriteType

    /**
     * The next page to request. Example: a refresh sets it to 1, loads page 1 and moves it to 2,
     * so the next load-more asks for page 2.
     */
    private var page = 1
    private val pageSize = 20
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("文章收藏")
        // The converter sends every row to bindViewData, which reads the current editing,
        // selectedItems and tabType each time it runs.
        val adapter = ListViewAdapter<Article>(mContext).setLayoutId(R.layout.item_article_house_list).setConverter { h, i -> bindViewData(h as Holder, i) }
        refresh_layout.setAdapter(adapter).setShowBackToTop(true).setRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                loadList(true)
            }
        }).setLoadMoreListener(object : OnLoadMoreListener {
            override fun LoadMore() {
                loadList(false)
            }
        }).setShowBackToTop(true).setEmptyTitle("暂无收藏内容").setEmptyImage(R.drawable.img_no_collect).setBackToTopListener {
            // The back-to-top action reloads the list from page 1.
            refresh_layout.refresh()
        }.refresh()

        titleBar.initEditTexts()
        titleBar.setDeleteClickListener {
            enterEditMode()
        }
        titleBar.setCancelClickListener { exitEditMode() }
        initTabs()
        tv_delete.setOnClickListener {
            if (selectedItems.isEmpty()) {
                showToast("未选中文章")
                return@setOnClickListener
            }
            // Joins the selected ids with commas, for example ids 12 and 15 become "12,15". The
            // isEmpty check above returns first, because reduce throws on an empty list.
            val ids = selectedItems.map { it.id }.reduce { s1, s2 -> "$s1,$s2" }
            deleteArticles(ids)
        }
    }

    /**
     * 退出编辑模式
     */
    private fun exitEditMode() {
        tv_delete.goneView()
        titleBar.showDefaultMode()
        editing = false
        // Resets the selection and turns pull-to-refresh and load-more back on.
        refreshAdapter()
    }

    /**
     * 进入编辑模式
     */
    private fun enterEditMode() {
        tv_delete.showView()
        titleBar.showSelectMode()
        bindSelectAllListener()
        editing = true
        refreshAdapter()
    }

    /**
     * 绑定全选listener
     */
    fun bindSelectAllListener() {
        titleBar.setSelectAllClickListener {
            selectedItems.clear()
            // Selects every loaded row, then binds the reset action, so the next tap on the title
            // bar clears the selection.
            selectedItems.addAll(refresh_layout.list as MutableList<Article>)
            refresh_layout.adapter.refresh()
            bindDeselectAllListener()
        }
    }

    /**
     * 绑定取消全选listener
     */
    fun bindDeselectAllListener() {
        titleBar.setResetClickListener {
            selectedItems.clear()
            refresh_layout.adapter.refresh()
            bindSelectAllListener()
        }
    }

    /**
     * 重置底部bar的状态
     */
    fun resetBottomBar() {
        titleBar.hideDeleteButton()
    }

    /**
     * 刷新list，并重置数据相关状态
     */
    fun refreshAdapter() {
        // Refresh and load-more are off while editing, so the list can't change under the current
        // selection.
        refresh_layout.setRefreshEnabled(!editing)
        refresh_layout.setLoadMoreEnabled(!editing)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * 隐藏底部bar
     */
    fun hideBottomBar() {
        titleBar.showDefaultMode()
    }

    /**
     * 删除、取消收藏
     */
    fun deleteArticles(ids: String) {
        // Sends type "1" when the favorites tab is shown and "2" otherwise. Responses whose status
        // check fails are filtered out and never reach the success callback.
        HttpUtil.Builder("pro/v2/article/delete").Params("ids", ids).Params("type", pick(tabType == favoriteType, "1", "2")).Obpost().applySchedulersLifeLoading(this).map { BaseModel(it) }.filter {
            it.trueStatus(mContext)
        }.subscribe(
                {
                    showToast("已取消收藏")
                    exitEditMode()

                    refresh_layout.setRefreshEnabled(true)
                    // Reloads from page 1 so the removed articles leave the list.
                    refresh_layout.refresh()
                },
                {
                    HttpUtil.showError(mContext)
                }
        )
    }

    /**
     * list view binder
     */
    fun bindViewData(holder: Holder, item: Article) {
        PaidArticleHelper.ArticleItemBinder(mContext, null).bindItem(holder, item)

        // Shows the checkbox only in edit mode. Its checked state comes from selectedItems,
        // because a reused row may still show the check of an earlier item.
        holder.setChecked(R.id.cb_select, editing)
        val checkBox = holder.findView(R.id.cb_select) as CheckBox
        checkBox.isChecked = selectedItems.contains(item)
        val tvType = holder.findView(com.peldevia.amoycar.R.id.tv_type) as TextView
        when (tabType) {
            favoriteType -> {
                // Favorites take their label from the shared binder. The purchased tab maps status
                // itself: 2 becomes "已购买" in orange, -1 becomes "已删除" in grey, and any other value
                // keeps "免费".
                PaidArticleHelper.ArticleItemBinder(mContext, null).setStatusText(item, tvType)
            }
            buyType -> {
                var str = "免费"
                var color = "#ff999999"
                when (item.status) {
                    2 -> {
                        str = "已购买"
                        color = "#ffff6600"
                    }
                    -1 -> {
                        str = "已删除"
                        color = "#ff999999"
                    }
                }
                tvType.text = str

                tvType.textColor = Color.parseColor(color)
            }
        }

        // In edit mode a tap toggles the row's selection. Outside edit mode it opens the article,
        // unless its status is -1.
        holder.itemView.setSingleClickListener {
            if (editing) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                    checkBox.isChecked = false
                } else {
                    selectedItems.add(item)
                    checkBox.isChecked = true
                }

                // When every loaded row is selected, the title action switches to deselect-all;
                // otherwise it stays select-all.
                if (selectedItems.size == refresh_layout.list.size) {
                    bindDeselectAllListener()
                } else {
                    bindSelectAllListener()
                }

            } else {
                if (item.status.isNotNull() && item.status == -1) {
                    showToast("该文章已删除")
                    return@setSingleClickListener
                }
                PaidArticleHelper.ArticleItemBinder(mContext, null).openDetail(holder, item)
            }
        }


        val swipeView = holder.findView(R.id.swipe_layout) as SwipeLayout
        // Swiping is off in edit mode, so row actions can't compete with selection taps.
        swipeView.isSwipeEnabled = !editing
        swipeView.showMode = SwipeLayout.ShowMode.LayDown
        swipeManager.bind(holder.findView(R.id.swipe_layout) as SwipeLayout)


        val tvDelete = holder.findView(R.id.tv_delete) as TextView
        val layoutParams = tvDelete.layoutParams
        // On the purchased tab the row's delete action gets zero width, so only share can be
        // reached by swiping.
        if (tabType == buyType) {
            layoutParams.width = 0
            tvDelete.layoutParams = layoutParams
        } else {
            layoutParams.width = wrapContent
            tvDelete.layoutParams = layoutParams
        }

        holder.findView<View>(R.id.tv_delete).setOnClickListener {
            // The swipe actions do nothing while editing; a single delete sends just this
            // article's id.
            if (editing) return@setOnClickListener
            deleteArticles(item.id)
        }

        holder.findView<View>(R.id.tv_share).setOnClickListener {
            if (editing) return@setOnClickListener
            PaidArticleHelper.shareArticle(this, item, "文章收藏列表分享")
            // Closes the swipe after sharing so the row goes back to its normal layout.
            swipeView.close()
        }
    }

    /**
     * 初始化tabs
     */
    private fun initTabs() {
        tab_layout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        // Only a new selection matters; tapping the current tab again does nothing.
        tab_layout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Sends the tracking event on every tab selection, whichever tab is chosen.
                EventTracker(mContext).addParam("来源", "行业学院收藏/已购页").track("进入行业学院已购买")

                when (tab.position) {
                    0 -> {
                        tabType = favoriteType
                    }
                    1 -> {
                        tabType = buyType
                    }
                }
                // Leaves edit mode before reloading, so a selection made on one tab can't carry
                // over to the other.
                exitEditMode()
                refresh_layout.refresh()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    /**
     * 加载列表
     */
    private fun loadList(isRefresh: Boolean) {

        // Favorites is the fallback URL when tabType matches neither branch.
        var url = "pro/v2/article/favorite"
        when (tabType) {
            favoriteType -> {
                url = "pro/v2/article/favorite"
            }
            buyType -> {
                url = "pro/v1/article/order-list"
            }
        }

        if (isRefresh) {
            page = 1
        }
        // Sends the page and page size on each request, with type fixed at "1" for both tabs.
        HttpUtil.Builder(url).Params("type", "1").Params("page", page.toString()).Params("page_size", pageSize.toString()).Obget().applySchedulersWithLife(this).map { BaseModel(it) }.subscribe(
                {
                    // A false status or empty data shows the server message and ends the refresh or
                    // load-more state as a network failure does. The page stays unchanged.
                    if (it.status && !CommonUtil.isEmpty(it.data)) {
                        page++

                        val str = JsonUtils.getString2(it.data, "lists") ?: "[]"
                        val type = object : TypeToken<ArrayList<Article>>() {}.type
                        // Uses the raw type when TypeUtils.isWildcard flags the token; otherwise
                        // it passes the token through TypeUtils.removeTypeWildcards, and Gson
                        // parses with the result.
                        val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                            type.rawType
                        } else {
                            TypeUtils.removeTypeWildcards(type)
                        }
                        val list: ArrayList<Article> = Gson().fromJson(str, rawType)
                        if (isRefresh) {
                            // A refresh replaces the data and scrolls back to the top; load-more
                            // appends to it.
                            refresh_layout.setData(list)
                            refresh_layout.listView.setSelection(0)
                            if (list.size > 0) {
                                if (tabType == favoriteType) {
                                    hideBottomBar()
                                } else if (tabType == buyType) {
                                    resetBottomBar()
                                }
                            } else {
                                // The empty-state title follows the current tab, because both tabs
                                // share one list view.
                                when (tabType) {
                                    favoriteType -> {
                                        refresh_layout.setEmptyTitle("暂无收藏内容")
                                    }
                                    buyType -> {
                                        refresh_layout.setEmptyTitle("暂无购买内容")
                                    }
                                }
                                resetBottomBar()

                            }
                        } else {
                            refresh_layout.addData(list)
                        }

                    } else {
                        showMessage(it.msg)
                        refresh_layout.onRequestError()
                    }

                },
                {
                    // On a network failure the page counter is not changed, so a retry asks for
                    // the same page.
                    HttpUtil.showError(mContext)
                    refresh_layout.onRequestError()
                    it.printStackTrace()
                    resetBottomBar()
                })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_article_house_list
    }

    override fun initData() {

    }
}
