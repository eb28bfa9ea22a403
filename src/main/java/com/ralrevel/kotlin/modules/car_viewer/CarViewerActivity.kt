/*
 * Shows a paged, pull-to-refresh list of buyer leads that can be switched between two tabs. On the
 * second tab only, the list can be narrowed by a source filter icon added to the title bar. Tab
 * changes, filter picks, refresh and load-more all go through loadData, which fetches a page
 * through CarViewerHelper, parses its "list" with Gson, and either replaces or appends the
 * RefreshLayout data. bindViewData renders each row with a colored source tag, a bolded keyword, a
 * job-log button, a login-gated contact button and swipe-to-delete. pageIndex, sourceType, keyword
 * and editMode are read by loadData on every request, so they must be set before it is called.
 */
package com.ralrevel.kotlin.modules.car_viewer

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.data.MultiSelectItem
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.job_log.JobLogApi
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.CarViewer
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.toc.helper.CryptoUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class CarViewerActivity : MVPActivity() {

    /**
     * True only while sourceType is MODE_EDIT (the second tab). It decides whether the filter icon
     * may show, and whether tapping contact clears firstLoadDone.
     */
    private var editMode = false
    /**
     * Captured once, on the first successful edit-mode load after firstLoadDone is false. Later
     * loads that return nothing, such as a narrow filter, do not hide the icon.
     */
    private var hasRecords = false
    /**
     * Set on the first edit-mode load. Cleared when contact is tapped outside edit mode, so the
     * next edit-mode load recomputes hasRecords.
     */
    private var firstLoadDone = false
    private lateinit var filterView: ImageView
    /**
     * One manager shared by every row's SwipeLayout, bound in bindViewData.
     */
    var swipeManager = SwipeItemManager()
    /**
     * Options handed to the filter popup, then replaced by the list the popup returns.
     */
    private var selectItems = mutableListOf<MultiSelectItem>()
    /**
     * Page to request next. After a refresh and two load-mores, requests go 1, 2, 3 and the value
     * ends at 4.
     */
    private var pageIndex: Int = 1//页码号
    /**
     * Sent to the server as "1" or "2".
     */
    private var sourceType: Int = MODE_NORMAL
    /**
     * Set from the filter popup result and sent only when sourceType is not MODE_NORMAL.
     */
    private var keyword: String = ""//筛选的来源

    override fun getLayoutId(): Int {
        return R.layout.activity_car_viewer
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        // Fallback title used when the intent carries no "title" extra.
        setTitleText(title ?: "我的客源线索")
        initFilter()
        val tabLayout = findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Only a new selection reloads from page 1; reselecting the current tab does
                // nothing.
                onSourceChanged(tabLayout.selectedTabPosition)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        findViewById<RefreshLayout>(R.id.refresh_car_viewer)
            .setAdapter(
                PositionListViewAdapter<CarViewer.ViewerInfo>(mContext)
                    .setLayoutId(R.layout.item_car_viewer)
                    .setConverter { h, item, pos -> bindViewData(h as Holder, item, pos) }
            )
            .setShowBackToTop(true)
            .setDividerHeight(dip(10))
            .setEmptyTitle("暂无客源线索")
            .setEmptySubtitle("快速发车   0元获客")
            .setEmptyImage(R.drawable.img_no_personal_car_history)
            .setEmptyView(
                NoDataView(mContext)
                    .setButtonBackground(R.drawable.round_btn)
                    .setButtonClickListener(View.OnClickListener {
                        // The empty-state button opens PostCarActivity only after the privilege
                        // check calls back.
                        PostCarUtil.checkPrivilege(mContext, this) {
                            startActivity<PostCarActivity>()
                        }
                    })

            )
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    // Pull-to-refresh restarts at page 1 and replaces the list.
                    loadData(true)
                }


            })
            .setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    // Load-more requests pageIndex and appends the result.
                    loadData(false)
                }
            })
            .refresh()
    }


    private fun loadData(isFirst: Boolean) {
        if (isFirst) pageIndex = 1

        // In MODE_NORMAL the keyword is dropped, so the filter only affects the second tab.
        val type = if (sourceType == 1) "" else keyword
        CarViewerHelper.fetchViewerList(pageIndex.toString(), type, sourceType.toString()).applySchedulersLifeLoading(this)
            .map { BaseModel(it) }.subscribe({
                if (!it.status) {
                    showToast(it.msg)
                } else {
                    // Advanced only on a successful status, so a failed request retries the same
                    // page.
                    pageIndex++
                    val dataStr = JsonUtils.getString(it.data, "list") ?: "[]"
                    val gson = Gson()
                    //去掉泛型通配符后的List类型
                    val listType: Type = object : TypeToken<List<CarViewer.ViewerInfo>>() {}.type
                    // Gson gets the raw List type when the token is parameterized and
                    // TypeUtils.isWildcard accepts it; otherwise it gets whatever
                    // removeTypeWildcards returns.
                    val rawType: Type = if (listType is ParameterizedType && TypeUtils.isWildcard(listType)) {
                        listType.rawType
                    } else {
                        TypeUtils.removeTypeWildcards(listType)
                    }
                    val viewerInfo: List<CarViewer.ViewerInfo> = gson.fromJson(dataStr, rawType)

                    val refreshLayout = findViewById<RefreshLayout>(R.id.refresh_car_viewer)
                    if (isFirst) {
                        // Scrolls to the top before replacing, so a reload does not keep the old
                        // scroll position.
                        refreshLayout.listView.setSelection(0)
                        refreshLayout.setData(viewerInfo)
                    } else {
                        refreshLayout.addData(viewerInfo)
                    }

                    // The server's "show_more" flag decides whether load-more stays enabled.
                    refreshLayout.updateHasMore(JsonUtils.getBoolean(it.data, "show_more"))

                    // The filter icon can appear only in edit mode, and only when the first load
                    // there had rows.
                    if (editMode) {
                        if (!firstLoadDone) {
                            firstLoadDone = true
                            hasRecords = refreshLayout.list.isNotEmpty()
                        }
                        filterView.showOrGone(hasRecords)
                    } else {
                        filterView.goneView()
                    }
                }
            }, {
                // The error path resets the list's loading state and hides the filter. pageIndex
                // is left unchanged.
                findViewById<RefreshLayout>(R.id.refresh_car_viewer).onRequestError()
                filterView.goneView()
                HttpUtil.showError(this)
            })
    }

    private fun initFilter() {
        // The first option starts selected and is marked mutex.
        selectItems.add(MultiSelectItem("", "不限来源", selected = true, mutex = true))
        selectItems.add(MultiSelectItem("1", "二手零售"))
        selectItems.add(MultiSelectItem("2", "二手批发"))
        selectItems.add(MultiSelectItem("3", "新车批售"))
        filterView = ImageView(mContext)
        filterView.setImageResource(R.drawable.filter)
        // An 18dp icon, vertically centered and right-aligned in the title bar, with a 15dp right
        // margin.
        val params = RelativeLayout.LayoutParams(dip(18), dip(18))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        params.setMargins(0, 0, dip(15), 0)
        titleBar.addView(filterView, params)
        filterView.onClick {
            val filterPopup = CarViewerHelper.createFilterPopup(this@CarViewerActivity, selectItems) { result, list ->
                keyword = result
                // Keeps the chosen state so the popup reopens with it, then reloads from page 1.
                selectItems = list.toMutableList()
                loadData(true)
            }
            PopupUtils.showPopupAsDropDown(filterPopup, findViewById<View>(R.id.v_line))
        }
        // Hidden until an edit-mode load finds records.
        filterView.goneView()
    }

    private fun onSourceChanged(index: Int) {
        //tab位置转为来源类型
        sourceType = when (index) {
            0 -> MODE_NORMAL
            1 -> MODE_EDIT
            else -> MODE_NORMAL
        }
        editMode = (sourceType == MODE_EDIT)
        loadData(true)
    }

    fun bindViewData(holder: Holder, item: CarViewer.ViewerInfo, position: Int) {
        //二手零售 蓝色
        //二手批发 橙色
        //新车批售 绿色

        var span: TagSpan? = null
        // The label and colors follow item.type. Unknown types fall back to the retail label and
        // blue colors.
        val tag = when (item.type) {
            "1" -> {//二手零售
                span = TagSpan(this, R.color.blue_2a8cff, R.color.blue_2a8cff, R.color.blue_e9f3ff, 2)
                "二手零售 "
            }
            "2" -> {//二手批发
                span = TagSpan(this, R.color.yellow_ff6600, R.color.yellow_ff6600, R.color.yellow_ffefe5, 2)
                "二手批发 "
            }
            "3" -> {//新车批售
                span = TagSpan(this, R.color.c_1ccfbf, R.color.c_1ccfbf, R.color.c_e8faf8, 2)
                "新车批售 "
            }
            else -> {//其他类型
                span = TagSpan(this, R.color.blue_2a8cff, R.color.blue_2a8cff, R.color.blue_e9f3ff, 2)
                "二手零售 "
            }
        }
        val content = tag + item.content
        val sb = SpannableString(content)
        // The range 0..4 covers the four-character label, leaving its trailing space unstyled. For
        // "二手批发 " + content, only characters 0 to 3 get the TagSpan.
        sb.setSpan(span, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // The search runs on the combined string, so a match in item.content lands at least 5
        // characters in, past the tag.
        val indexOf = content.indexOf(item.highlightContent)//查找出关键词在数据中的起始位置
        // Only the first occurrence is bolded.
        if (indexOf >= 0) sb.setSpan(StyleSpan(Typeface.BOLD), indexOf, indexOf + item.highlightContent.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        holder.getView<TextView>(R.id.tv_title).text = sb
        //车务信息
        holder.setText(R.id.tv_desc, item.carDesc)
        //发布时间
        holder.setText(R.id.tv_timestamp, item.timestamp)
        //红点提醒
        holder.getView<View>(R.id.v_hint).showOrGone(item.isRedPoint)
        //添加业务日志_添加按钮
        holder.getView<View>(R.id.tv_add_job_log).showOrGone(!item.isJobRecord)
        //添加业务日志_添加按钮_点击事件
        holder.setOnClickListener(R.id.tv_add_job_log) {
            EventTracker(mContext)
                    .put("来源", "客源线索列表")
                    .track("进入业务日志添加页")
            // Source "3" is sent to JobLogApi as "19"; other types pass through unchanged.
            val type = if ("3" == item.type) "19" else item.type
            JobLogApi.fetchOriginInfo(mContext, item.carId, type)
        }
        //联系按钮
        val call = holder.getView<TextView>(R.id.tv_call)
        call.text = "联系TA"
        // The contact flow runs only after LoginUtils confirms login.
        holder.getView<View>(R.id.rl_call).setSingleClickListener {

            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    if (!editMode) {
                        // Outside edit mode, contacting clears firstLoadDone so hasRecords is
                        // recomputed on the next edit-mode load.
                        firstLoadDone = false
                    }
                    // Clears the red-point hint on this row locally, without reloading.
                    holder.setChecked(R.id.v_hint, false)
                    EventTracker(mContext)
                            .put("来源", "客源线索页点击联系TA")
                            .track("买车客源_电话联系")
                    val uuid_en = CryptoUtil.aesDecrypt(item.uuid_en, "YOUR_AES_KEY_16B")
                    // Passes the call TextView and the item's contact button data on to
                    // CarViewerHelper.loadViewerInfo.
                    CarViewerHelper.loadViewerInfo(call, sourceType, item.carId, item.type, this@CarViewerActivity, uuid_en, item.carViewerContactButton)
                }
            })
        }

        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        swipeLayout.showMode = SwipeLayout.ShowMode.LayDown
        swipeManager.bind(swipeLayout)
        holder.setOnClickListener(R.id.tv_del) {
            // Deletes on the server first; the row is only removed from the list after a
            // successful status.
            CarViewerHelper.deleteCarViewer(item.carId, this).subscribe({
                if (!it.status) {
                    showToast(it.msg)
                } else {
                    showToast(it.msg)
                    swipeLayout.close()
                    val refreshLayout = findViewById<RefreshLayout>(R.id.refresh_car_viewer)
                    // Removes by the position captured when the row was bound, then redraws
                    // through the adapter.
                    refreshLayout.list.removeAt(position)
                    refreshLayout.adapter?.refresh()
                    val layout = findViewById<RefreshLayout>(R.id.refresh_car_viewer)
                    // When the last row is gone, a full refresh reloads from page 1 so the empty
                    // view or new data can appear.
                    if (layout.list.isEmpty()) {
                        findViewById<RefreshLayout>(R.id.refresh_car_viewer).refresh()
                    }
                }
            }, {
                // On failure the swipe closes and the list is left as it was.
                swipeLayout.close()
                HttpUtil.showError(mContext)
            })
        }
    }

    /**
     * The mode ints are sent as sourceType. The SOURCE_ strings match the values compared against
     * item.type and the filter option ids.
     */
    companion object {
        const val MODE_NORMAL = 1
        const val SOURCE_RETAIL = "1"//二手零售
        const val SOURCE_WHOLESALE = "2"//二手批发
        const val SOURCE_NEW_CAR = "3"//新车批售
        const val MODE_EDIT = 2
    }
}
