/*
 * Lets the user choose and reorder the tools shown in a horizontal "my tools" strip, switching
 * between a view mode and an edit mode. initData fetches a CustomTool, then bindToolsViewLayout
 * applies its count limits and builds three lists: a width-limited preview strip, the editable
 * mine list and a grid of all tools with group header rows. All three read or change the shared
 * tools.mine.lists, and currentAction decides whether a tap opens a tool or adds/removes it, and
 * which badge each item shows. Saving posts the comma-joined ids, and only a successful response
 * returns the page to view mode. A first-run guide pager covers the content until its finish
 * button is tapped.
 */
package com.ralrevel.kotlin.modules.custom_tools

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.CustomTool
import com.ralrevel.price.data.home.HomeInfo
import com.ralrevel.price.event.HomeInfoRefreshEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.branerio.imui.input.ViewPagerAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.ScreenUtils2
import com.peldevia.viewlibrary.ViewPagerFixed
import kotlinx.android.synthetic.main.activity_custom_tools.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class CustomToolsActivity : MVPActivity() {

    override fun getLayoutId() = R.layout.activity_custom_tools

    /**
     * Preference flag written only by the guide's finish button; while it is false, initViews
     * shows the guide on every launch.
     */
    private val guidanceKey = "key_tool_guidance2"

    /**
     * Assigned only when the tools request succeeds; any method that reads it before then throws,
     * because it is lateinit.
     */
    private lateinit var tools: CustomTool
    /**
     * Kept so a later setupMyToolsRecycler can detach the previous helper first, leaving one
     * helper handling drags on rv_custom_tools.
     */
    private lateinit var itemTouchHelper: ItemTouchHelper
    var pageTitle = ""

    lateinit var myToolAdapter: RBAdapter<HomeInfo.ToolsBtnBean>

    /**
     * Set when the page opens logged out, so the first Edit tap that passes checkLogin reloads
     * data for the now logged-in user, then clears it.
     */
    private var needRefresh = false

    private val guideImages = arrayListOf(
        R.drawable.bg_tool_guide_1,
        R.drawable.bg_tool_guide_2,
        R.drawable.bg_tool_guide_3
    )

    // 首页工具数量上限、下限，数据返回后以接口为准
    private var maxCount = 7
    /**
     * Defaults until bindToolsViewLayout copies tools.max_count and tools.min_count.
     */
    private var minCount = 3

    // 操作类型： add / delete / modify / keep
    private val actionAdd = "add"
    private val actionDelete = "delete"

    private val actionModify = "modify"

    private val actionKeep = "keep"

    /**
     * actionKeep means view mode and actionModify means edit mode; actionAdd and actionDelete are
     * never assigned here, only passed in to say which list an item belongs to.
     */
    private var currentAction = actionKeep

    override fun initViews(savedInstanceState: Bundle?) {
        pageTitle = pick(intent.getStringExtra("title").isNullOrBlank(), "定制我的工具", intent.getStringExtra("title") ?: "")
        setTitleText(pageTitle)
        titleBar.setRightButtonText("完成")
        if (!LoginUtils.isLogin(this)) {
            needRefresh = true
        }

        titleBar.setRightClickListener {
            // Joins the ids of mine items with a non-empty id in current list order, so a drag
            // reorder is saved too; ids 3, 8 and 12 give "3,8,12".
            saveMyTools(tools.mine.lists.filter {
                it.id.isNotEmptyStr()
            }.map {
                it.id.toString()
            }.reduce { acc, s ->
                "$acc,$s"
            })
        }

        if (!SharedUtil.getBoolean(context, guidanceKey, false)) {
            // 显示引导层
            showGuide(guideImages)
        }

        // The strip adapter only loads each tool's picture through ToolImageBinder; badges and
        // labels belong to the edit lists.
        myToolAdapter = RBAdapter<HomeInfo.ToolsBtnBean>(context)
            .setLayoutId(R.layout.item_tools_my).setConverter(ToolImageBinder)
        rv_tool.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rv_tool.adapter = myToolAdapter

        tv_edit.setSingleClickListener {
            EventTracker(context).put("来源", "工具定制页").track("工具定制页点击编辑")
            // Enters edit mode: swaps the panels and sets actionModify, which enables dragging and
            // switches both lists to delete/add badges once they are rebound below. The two
            // adapters exist only after data has loaded.
            checkLogin {
                titleBar.showRightButton()
                setTitleText("定制我的工具")
                scrollToTop()
                ll_my_tool_edit.showView()
                ll_my_tool.goneView()
                currentAction = actionModify
                if (needRefresh) {
                    initData()
                    needRefresh = false
                }

                rv_custom_tools.adapter!!.notifyDataSetChanged()
                rv_all_tools.adapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun initData() {
        // On success the response data is parsed into a CustomTool and the whole layout is built
        // from it; on failure loading and dialogs are hidden and the error shown.
        HttpUtil.Builder("/pro/v1/home/tools")
            .Obget()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                tools = JsonUtil.fromJson(it.data, CustomTool::class.java) as CustomTool
                bindToolsViewLayout()
            }, {
                hideLoading()
                dismissDialog()
                HttpUtil.showError(this)
            })
    }

    /**
     * 绑定工具定制页面
     */
    private fun bindToolsViewLayout() {
        // The container becomes visible only after data has arrived.
        container.showView()
        tv_custom_tools.text = tools.mine.name
        maxCount = tools.max_count
        minCount = tools.min_count
        setupMyToolsRecycler()
        initAllTools()
    }

    private fun saveMyTools(toolsIds: String) {
        HttpUtil.Builder("/pro/v1/home/tools-customize")
            .Params("ids", toolsIds)
            .Obpost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({
                // The server message is toasted whether or not the save succeeded; only a true
                // status leaves edit mode.
                showToast(it.msg, Gravity.CENTER)
                if (it.status) {
                    // Posted sticky so a subscriber that registers later still receives the
                    // refresh request.
                    EventBus.getDefault().postSticky(HomeInfoRefreshEvent())
                    titleBar.hideRightButton()
                    ll_my_tool_edit.goneView()
                    ll_my_tool.showView()
                    currentAction = actionKeep
                    rv_custom_tools.adapter!!.notifyDataSetChanged()
                    // Rebuilds the preview strip so it reflects the saved order and membership.
                    refreshMyToolsList()
                    rv_all_tools.adapter!!.notifyDataSetChanged()
                    scrollToTop()
                    setTitleText(pageTitle)
                }
            }, {
                HttpUtil.showError(this)
            })
    }

    private fun scrollToTop() {
        // The 200 ms delay gives the panel switch time to lay out before scrolling; fling(0) stops
        // any running fling so smoothScrollTo is not overridden.
        nest_sv.postDelayed({
            nest_sv.fling(0)
            nest_sv.smoothScrollTo(0, 0)
        }, 200)
    }

    fun refreshMyToolsList() {
        val allMyTools = tools.mine.lists as ArrayList<HomeInfo.ToolsBtnBean>
        // Integer column count from the width left after 179dp, at 33dp per icon; on a 360dp-wide
        // screen (360 - 179) / 33 = 5, so seven tools show the first five with tv_dot visible,
        // while four tools show all and hide the dot.
        val colum = (ScreenUtils2.getScreenWidth(this@CustomToolsActivity) - dip(179)) / dip(33)
        // A new list is built, so the strip does not change with later edits to mine until this
        // method runs again.
        val myTools = ArrayList<HomeInfo.ToolsBtnBean>()
        if (colum < allMyTools.size) {
            myTools.addAll(allMyTools.subList(0, colum))
        } else myTools.addAll(allMyTools)

        if (allMyTools.size <= colum)
            tv_dot.goneView() else tv_dot.showView()

        myToolAdapter.setData(myTools)
    }

    /**
     * 我的工具 RecyclerView 配置（无分组，单层列表）
     */
    private fun setupMyToolsRecycler() {
        refreshMyToolsList()
        // The adapter wraps the same list object that onToolActionByType and the drag callback
        // change, so edits appear after notifyDataSetChanged without copying.
        val myTools = tools.mine.lists as ArrayList<HomeInfo.ToolsBtnBean>
        val adapter = CustomToolsAdapter(myTools, this@CustomToolsActivity)
        adapter.setOptionListener(object : CustomToolsAdapter.ToolOptionListener {
            override fun onBindOption(
                ivOption: ImageView,
                tvLabel: TextView,
                bean: HomeInfo.ToolsBtnBean
            ) {
                updateToolIcons(bean, ivOption, tvLabel, actionDelete)
            }
        })
        adapter.setOnToolClickListener(object : CustomToolsAdapter.ToolClickListener {
            override fun onToolClick(bean: HomeInfo.ToolsBtnBean) {
                onToolActionByType(bean, actionDelete)
            }
        })
        rv_custom_tools.adapter = adapter

        // 拖拽移动：长按进入拖拽
        if (::itemTouchHelper.isInitialized) itemTouchHelper.attachToRecyclerView(null)
        // The callback gets the mine list and the recycler to move items on drag; long-press drag
        // works only while in edit mode.
        itemTouchHelper = ItemTouchHelper(object :
            ToolTouchCallback(tools.mine.lists,
                rv_custom_tools) {
            override fun isLongPressDragEnabled(): Boolean {
                // 只有在编辑状态下允许拖拽
                return currentAction == actionModify
            }
        })
        itemTouchHelper.attachToRecyclerView(rv_custom_tools)

        // 禁用 RecyclerView 的嵌套滚动
        rv_custom_tools.isNestedScrollingEnabled = false
    }

    /**
     * 所有工具 RecyclerView 配置（绑定分组+item）
     */
    private fun initAllTools() {
        // Flattens groups into one list with a title-only header bean before each group's tools;
        // groups A (2 tools) and B (3 tools) give [A, a1, a2, B, b1, b2, b3].
        val allToolsGroup = ArrayList<HomeInfo.ToolsBtnBean>()
        for (group in tools.btns) {
            allToolsGroup.add(HomeInfo.ToolsBtnBean().apply {
                title = group.name
            })
            allToolsGroup.addAll(group.lists)
        }
        val layoutManager = GridLayoutManager(this@CustomToolsActivity, 5)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // A non-blank title marks a header that fills all 5 spans; tool beans must keep a
                // blank title or they would also take a full row.
                val title = allToolsGroup[position].title
                return if (title.isNullOrBlank()) 1 else 5
            }
        }
        rv_all_tools.layoutManager = layoutManager
        val allTools = AllToolsAdapter(allToolsGroup, this@CustomToolsActivity)
        allTools.setOptionListener(object : AllToolsAdapter.ToolOptionListener {
            override fun onBindOption(
                ivOption: ImageView,
                tvLabel: TextView,
                bean: HomeInfo.ToolsBtnBean
            ) {
                updateToolIcons(bean, ivOption, tvLabel, actionAdd)
            }
        })
        allTools.setOnToolClickListener(object : AllToolsAdapter.ToolClickListener {
            override fun onToolClick(bean: HomeInfo.ToolsBtnBean) {
                onToolActionByType(bean, actionAdd)
            }
        })
        rv_all_tools.adapter = allTools
        rv_all_tools.isNestedScrollingEnabled = false
    }

    /**
     * In view mode any tap opens the tool; in edit mode the list type decides whether the tap
     * removes from or adds to mine.
     */
    private fun onToolActionByType(bean: HomeInfo.ToolsBtnBean, actionType: String) {
        // 非编辑状态下点击行为：跳转工具页
        if (currentAction == actionKeep) {
            navigateToTool(bean)
            return
        }

        if (actionType == actionDelete) {
            val myTools = tools.mine
            // Refuses when size <= minCount; with minCount 3, a list of 3 tools cannot shrink.
            if (myTools.lists.size < minCount + 1) {
                showMessage("首页最少保留${minCount}个工具")
                return
            }

            if (myTools.lists.contains(bean)) {
                myTools.lists.remove(bean)
            }
        } else if (actionType == actionAdd) {
            val myTools = tools.mine
            // Refuses when size >= maxCount; with maxCount 7, a list of 7 tools takes no more.
            if (myTools.lists.size > maxCount - 1) {
                showMessage("首页最多添加${maxCount}个工具")
                return
            }
            // The contains check keeps a tool from being added twice.
            if (!myTools.lists.contains(bean)) {
                myTools.lists.add(bean)
            }
        }

        // Both lists are rebound because the grid's add badges depend on membership in mine.
        rv_custom_tools.adapter!!.notifyDataSetChanged()
        rv_all_tools.adapter!!.notifyDataSetChanged()
    }

    private fun updateToolIcons(
        bean: HomeInfo.ToolsBtnBean,
        icon: ImageView,
        label: TextView,
        actionType: String
    ) {
        // View mode hides the badge and shows the tool's label only when it is non-empty.
        if (currentAction == actionKeep) {
            icon.goneView()
            if (bean.label.isNotEmptyStr()) {
                label.showView()
                label.text = bean.label
            } else {
                label.goneView()
            }
            return
        }
        label.goneView()
        // In edit mode every mine item gets a delete badge, while a grid tool gets an add badge
        // only if it is not already in mine.
        if (actionType == actionDelete) {
            icon.setImageResource(R.drawable.ic_tool_delete)
            icon.showView()
        } else if (actionType == actionAdd) {
            val myTools = tools.mine
            if (myTools.lists.contains(bean))
                icon.goneView() else {
                icon.setImageResource(R.drawable.ic_tool_add)
                icon.showView()
            }
        }
    }

    private fun navigateToTool(bean: HomeInfo.ToolsBtnBean) {
        // Disabled tools only show a toast; enabled ones record a tracking event when a key is
        // present, then route to their url, behind a login check if the tool needs it.
        if (bean.isEnabled) {
            Util.checkNULL(bean.umeng_event_id)
            if (bean.zhugeio != null) {
                if (!Util.checkNULL(bean.zhugeio.key)) {
                    EventTracker(context).put(bean.zhugeio.key, bean.zhugeio.value).track(bean.zhugeio.name)
                }
            }
            if (bean.isNeed_login) {
                LoginUtils.checkLogin(context, object : LoginUtils.Callback {
                    override fun callBack() {
                        Router.build(bean.url).go(context)
                    }
                })
            } else {
                Router.build(bean.url).go(context)
            }
        } else {
            ToastUtil2.show(context, "加速开发中，敬请期待")
        }
    }

    /**
     * Overlays a pager on android.R.id.content; the last page shows the finish button and a repeat
     * arrow, and earlier pages show only a next arrow.
     */
    private fun showGuide(guide: ArrayList<Int>) {
        val group = findViewById<ViewGroup>(android.R.id.content)
        val viewPager = ViewPagerFixed(this)
        viewPager.adapter = ViewPagerAdapter<Int>(context)
            .list(guide.toList())
            .layoutId(R.layout.item_tools_guide_pager)
            .bindViewData(object : ViewPagerAdapter.ViewBind<Int> {
                override fun convert(view: View, integer: Int, position: Int) {
                    val bg = view.findViewById<FrameLayout>(R.id.fl_conduct_bg)
                    bg.backgroundResource = guide[position]

                    val rightArrow = view.findViewById<View>(R.id.v_conduct_right)
                    val leftArrow = view.findViewById<View>(R.id.v_conduct_left)
                    if (position == guide.size - 1) {
                        leftArrow.setBackgroundResource(R.drawable.ic_btn_repeat)
                        rightArrow.showView()
                    } else {
                        leftArrow.setBackgroundResource(R.drawable.ic_btn_next)
                        rightArrow.goneView()
                    }
                    rightArrow.onClick {
                        // Finishing removes the overlay and stores the flag so the guide is not
                        // shown again.
                        group.removeView(viewPager)
                        SharedUtil.putBoolean(context, guidanceKey, true)
                    }
                    leftArrow.onClick {
                        // Cycles pages 0 to 1 to 2 and back to 0, matching the three guide images.
                        when (position) {
                            0 -> {
                                viewPager.setCurrentItem(1)
                            }

                            1 -> {
                                viewPager.setCurrentItem(2)
                            }

                            2 -> {
                                viewPager.setCurrentItem(0)
                            }
                        }
                    }
                }

            })
        viewPager.showView()
        val layoutParams = RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        // The pager is added only when rootLayout is present in the inflated layout.
        if (rootLayout != null) {
            group.addView(viewPager, layoutParams)
        }
    }

    /**
     * Stateless binder shared by every strip item; it only loads pic_url into iv_img.
     */
    private object ToolImageBinder : ItemConverter<HomeInfo.ToolsBtnBean> {
        override fun convert(helper: ViewHelper, bean: HomeInfo.ToolsBtnBean) {
            val itemImage = helper.findView<View>(R.id.iv_img)as ImageView
            itemImage.loadImage(bean.pic_url)
        }
    }

}
