/*
 * Lists the user's saved cars in two tabs, platform listings and wholesale listings, and lets the
 * user page through them, open one, or remove favorites singly or in bulk. currentSource picks the
 * tab and drives the row layout, the request's "from" value and how each row is bound.
 * loadFavorites pulls pages into refresh_layout, whose adapter bindItemView fills. Edit mode is
 * shared state: enterEditMode and exitEditMode flip editMode, clear selectedItems and redraw, and
 * row taps then add to or remove from selectedItems instead of opening details. deleteFavorites
 * sends comma-joined car ids, then leaves edit mode and reloads.
 */
package com.ralrevel.kotlin.modules.my.collect

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.help.LeadingMarginHelper
import com.ralrevel.kotlin.modules.enquiry.EnquireDetailAcitivty
import com.ralrevel.kotlin.modules.enquiry.EnquiryListActivity
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.modules.platformcar.PlatformCarActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.registerEventBus
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.kotlin.util.unregisterEventBus
import com.ralrevel.price.R
import com.ralrevel.price.data.CollectInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.DensityUtils
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshFooter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_collect_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.text.MessageFormat

class MyCollectActivity : MVPActivity() {

    /**
     * True while bulk selection is active; rows then show checkboxes, swipe is off, and
     * pull-to-refresh and load-more are turned off.
     */
    var editMode = false

    var platformSource = "platform"
    var wholesaleSource = "wholesale"
    /**
     * Set by the tab listener to one of the two values above; it is also sent as the "from"
     * parameter in both list and delete requests.
     */
    var currentSource = platformSource

    /**
     * One manager shared by all rows; bindItemView binds every row's SwipeLayout to it.
     */
    var swipeManager = SwipeItemManager()

    /**
     * Rows ticked in edit mode; refreshAdapter empties it whenever edit mode is entered or left.
     */
    var selectedItems: MutableList<CollectInfo> = ArrayList()

    /**
     * Next page to request; reset to 1 on refresh and advanced only after a successful load.
     */
    var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registers before the base setup runs and is unregistered in onDestroy, so
        // collectChangedEvent receives events for the activity's whole life.
        registerEventBus()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    /**
     * Runs on the main thread; a COLLECT_UPDATE event reloads the list from page 1 through the
     * refresh layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun collectChangedEvent(event: EventBusEvent) {
        if (event == EventBusEvent.COLLECT_UPDATE) {
            refresh_layout.refresh()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_collect_layout
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的收藏")
        titleBar.initEditIcons()

        titleBar.setDeleteClickListener(View.OnClickListener {
            enterEditMode()
        })
        titleBar.setCancelClickListener(View.OnClickListener {
            exitEditMode()
        })
        // Bulk delete joins the selected car ids with commas, e.g. ids 12 and 34 become "12,34";
        // the isEmpty guard matters because reduce throws on an empty list.
        tv_delete.setOnClickListener {
            if (selectedItems.isEmpty()) {
                showToast("未选中车辆")
            } else {
                deleteFavorites(selectedItems
                        .map { it.carId }
                        .reduce { acc, s -> "$acc,$s" })
            }

        }

        tab_layout
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // Leaving edit mode first drops any selection made on the other tab's
                        // rows.
                        if (editMode) {
                            exitEditMode()
                        }

                        when (tab_layout.selectedTabPosition) {
                            0 -> {
                                currentSource = platformSource
                                refresh_layout.setEmptyTitle("暂无收藏的车辆")
                            }
                            1 -> {
                                EventTracker(mContext)
                                        .put("来源", "估值页面tab切换")
                                        .track("进入精准定价")

                                currentSource = wholesaleSource
                                refresh_layout.setEmptyTitle("暂无批发车辆记录")
                            }
                        }
                        // A new adapter is installed because the two tabs use different row
                        // layouts; the spinner is then shown and page 1 is loaded with the list
                        // scrolled back to the top.
                        setupRefreshLayout()
                        refresh_layout.showRefreshing()
                        loadFavorites(true, true)
                    }

                    override fun onTabUnselected(tab: TabLayout.Tab) {}

                    override fun onTabReselected(tab: TabLayout.Tab) {}

                })

        // setupRefreshLayout returns the layout so the empty view, texts and paging listeners can
        // be chained onto it; refresh resets to page 1 while load-more appends the next page.
        setupRefreshLayout()
                .setShowBackToTop(true)
                .setEmptyView(RefreshFooter(mContext)
                        .setButtonText("前去淘车")
                        .setButtonBackground(R.drawable.round_btn)
                        .setButtonClickListener(View.OnClickListener {
                            EventTracker(mContext)
                                    .put("来源", "批发车辆页无数据-发布车源")
                                    .track("进入发车页")

                            // On the platform tab the empty-view button hands the launch to
                            // PostCarUtil.checkPrivilege as its block; on the wholesale tab it
                            // opens the enquiry list directly.
                            if (currentSource == platformSource) {
                                PostCarUtil.checkPrivilege(mContext, this@MyCollectActivity) {
                                    startActivity<PlatformCarActivity>()
                                }
                            } else {
                                startActivity<EnquiryListActivity>()
                            }
                        }))
                .setEmptyTitle("暂无收藏的车辆")
                .setEmptySubtitle("点击车源详情下发的收藏按钮，就可以在这里看到收藏的车辆")
                .setEmptyImage(R.drawable.img_no_collect)
                .setRefreshListener(OnRefreshListener { loadFavorites(true) })
                .setLoadMoreListener(OnLoadMoreListener { loadFavorites(false) })

    }

    /**
     * Builds a fresh adapter whose row layout and binding follow currentSource at the moment of
     * the call.
     */
    private fun setupRefreshLayout(): RefreshLayout {
        return refresh_layout.setAdapter(ListViewAdapter<CollectInfo>(mContext)
                .setLayoutId(if (currentSource == platformSource) R.layout.item_my_collect_list else R.layout.item_my_wholesale_collect_list)
                .setConverter(this::bindItemView))
    }

    /**
     * Hides the bulk delete button and restores the title bar; refreshAdapter then re-enables
     * paging and redraws rows without checkboxes.
     */
    private fun exitEditMode() {
        goneView(tv_delete)
        titleBar.showDefaultMode()
        editMode = false
        refreshAdapter()
    }

    /**
     * bindSelectAll runs first so the title bar's select-all button works as soon as select mode
     * is shown.
     */
    private fun enterEditMode() {
        showView(tv_delete)
        titleBar.showSelectMode()
        bindSelectAll()

        editMode = true
        refreshAdapter()
    }

    /**
     * Select-all copies every currently loaded row into selectedItems, then swaps the title button
     * to clear-selection; the two methods keep rebinding each other so the button toggles.
     */
    fun bindSelectAll() {
        titleBar.setSelectAllClickListener(View.OnClickListener {
            selectedItems.clear()
            selectedItems.addAll(refresh_layout.list as MutableList<CollectInfo>)
            refresh_layout.adapter.refresh()
            bindClearSelection()
        })
    }

    fun bindClearSelection() {
        titleBar.setResetClickListener(View.OnClickListener {
            selectedItems.clear()
            refresh_layout.adapter.refresh()
            bindSelectAll()
        })
    }

    /**
     * Hides the title bar's delete button; called when the list ends up empty or the load fails.
     */
    fun showEmptyView() {
        titleBar.hideDeleteButton()
    }

    /**
     * Paging follows !editMode, and the selection is cleared before redrawing so no row keeps a
     * stale checkmark.
     */
    fun refreshAdapter() {
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    /**
     * Shows the title bar's delete button once the list has rows.
     */
    fun hideEmptyView() {
        titleBar.showDeleteButton()
    }

    /**
     * Starts the first load through the refresh layout.
     */
    override fun initData() {
        refresh_layout.refresh()
    }

    private fun bindItemView(holder: ViewHelper, info: CollectInfo) {
        if (currentSource == platformSource) {
            // With a tag image, the title gets a 50dp leading indent and a leading space so its
            // first line starts clear of the tag drawn over it.
            if (!info.optimumImg.isNullOrEmpty()) {
                holder.setVisable(R.id.iv_tag, true)
                holder.findView<ImageView>(R.id.iv_tag)
                        .loadImage(info.optimumImg)
                holder
                        .findView<TextView>(R.id.tv_title).text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50F), " ${info.title}")
            } else {
                holder.setVisable(R.id.iv_tag, false)
                holder.setText(R.id.tv_title, info.title)
            }
        } else {
            holder.setText(R.id.tv_title, info.title)
        }

        holder.setText(R.id.tv_desc, info.desc)

        holder.findView<ImageView>(R.id.iv_img)
                .loadImageWithError(info.picUrl, R.drawable.enquiry_default_car)
        holder.setVisable(R.id.ll_icon_video, info.isHasVideo)
        val user_auth_or_not = holder.findView<ImageView>(R.id.iv_auth)
        // certStatus "1" and "2" show two different badges; any other value hides the badge view.
        when (info.certStatus) {
            "1" -> {
                showView(user_auth_or_not)
                user_auth_or_not.setImageResource(R.drawable.ic_label_user_auth)
            }
            "2" -> {
                showView(user_auth_or_not)
                user_auth_or_not.setImageResource(R.drawable.ic_label_shop_auth)
            }
            else -> goneView(user_auth_or_not)
        }

        val priceText = holder.findView<TextView>(R.id.tv_price)
        priceText.text = info.priceDesc

        if (currentSource == platformSource) {
            holder.setText(R.id.assess_price, "${info.evalPrice}万元")
            // The source name, when present, is followed by a space before the update time, e.g.
            // "A" and "T" give "A T"; without a name only "T" is shown.
            holder.setText(R.id.tv_createtime, (if (CommonUtil.isNullOrEmpty(info.sourceName)) "" else "${info.sourceName} ") + info.updateTime)

            val vpr = info.vpr
            // The vpr block shows only for a non-empty value above zero, e.g. "12.5" is displayed
            // as "12.5%", while "0" hides it.
            if (vpr.isNotEmptyStr() && vpr.toFloat() > 0) {
                holder.findView<View>(R.id.ll_vpr).visibility = View.VISIBLE
                holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", vpr))
            } else {
                holder.findView<View>(R.id.ll_vpr).visibility = View.GONE
            }
        } else if (currentSource == wholesaleSource) {
            holder.setText(R.id.tv_createtime, info.createTime)
        }

        val carStatusText = holder.findView<TextView>(R.id.sold_out)
        // Only the three negative status codes show a label; every other status hides it.
        when (info.carStatus) {
            "-1" -> {
                showView(carStatusText)
                carStatusText.text = "下架"
            }
            "-2" -> {
                showView(carStatusText)
                carStatusText.text = "售出"
            }
            "-3" -> {
                showView(carStatusText)
                carStatusText.text = "已删除"
            }
            else -> {
                goneView(carStatusText)
            }
        }
        // Rows are reused, so checkbox visibility and checked state are reset from editMode and
        // selectedItems on every bind; contains relies on CollectInfo's equality.
        holder.setVisable(R.id.cb_select, editMode)
        val cb_select = holder.findView<CheckBox>(R.id.cb_select)
        cb_select.isChecked = selectedItems.contains(info)
        // The whole row is the tap target, so in edit mode any tap toggles selection rather than
        // opening details.
        holder.itemView.onClick {
            if (editMode) {
                if (selectedItems.contains(info)) {
                    selectedItems.remove(info)
                    cb_select.isChecked = false
                } else {
                    selectedItems.add(info)
                    cb_select.isChecked = true
                }

                val selectedItemCount = selectedItems.size

                // When every loaded row is selected, e.g. 3 of 3, the title button becomes
                // clear-selection; otherwise, e.g. 2 of 3, it stays select-all.
                if (selectedItemCount == refresh_layout.list.size) {
                    bindClearSelection()
                } else {
                    bindSelectAll()
                }
            } else {
                // Outside edit mode only rows with status "1" open; delisted, sold or deleted rows
                // ignore the tap.
                if (info.carStatus != "1") {
                    return@onClick
                }
                // Platform rows open the car info screen by id; wholesale rows go through
                // openCarDetail.
                if (currentSource == platformSource) {
                    val intent = Intent(mContext, CarBasicInfoActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("id", info.carId)
                    if (info.carStatus != "1") {
                        intent.putExtra("isOnSale", false)
                        intent.putExtra("fromMyCarList", true)
                    }
                    startActivity(intent)
                } else {
                    openCarDetail(info.carId)
                }
            }

        }

        // Swiping is turned off in edit mode so the per-row remove action can't compete with bulk
        // selection.
        holder.findView<SwipeLayout>(R.id.swipe_layout).isSwipeEnabled = !editMode
        swipeManager.bind(holder.findView<SwipeLayout>(R.id.swipe_layout))

        holder.findView<View>(R.id.tv_remove_item).setOnClickListener {
            // The swipe remove button deletes just this row's car, and is ignored while in edit
            // mode.
            if (editMode) return@setOnClickListener
            deleteFavorites(info.carId)
        }
    }

    /**
     * page is read for the request and advanced only on success, e.g. refresh asks for 1 then page
     * is 2, the next load-more asks for 2 then page is 3; a failed load leaves page unchanged.
     */
    private fun loadFavorites(isRefresh: Boolean, scrollToTop: Boolean = false) {
        if (isRefresh)
            page = 1

        HttpUtil.Builder("pro/v1/favorite/list")
                .Params("page", page.toString())
                .Params("from", currentSource)
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({
                    // The rows arrive as the "list" field of data; when it is absent, data stays
                    // null and is still passed to setData or addData.
                    val dataString = JsonUtils.getString2(it.data, "list")
                    var data: List<CollectInfo>? = null
                    if (dataString != null) {
                        val type = object : TypeToken<List<CollectInfo>>() {}.type
                        // Gson gets the raw type for wildcard types, otherwise the type without wildcards
                        val gsonType = if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                        data = Gson().fromJson<List<CollectInfo>>(dataString, gsonType)
                    }
                    // The "count" field must hold both "platform" and "wholesale" totals; the !!
                    // calls throw if any of them is missing.
                    val count = JsonUtils.getString2(it.data, "count")!!

                    // Both tab titles are updated on every successful load, whichever tab is
                    // showing.
                    updateTabTitles(JsonUtils.getString2(count, "platform")!!, JsonUtils.getString2(count, "wholesale")!!)

                    page++

                    if (isRefresh) {
                        refresh_layout.setData(data)
                        if (scrollToTop) {
                            refresh_layout.listView.setSelection(0)
                        }
                    } else {
                        refresh_layout.addData(data)
                    }

                    // The title bar's delete button is shown only while the list has at least one
                    // row.
                    if (refresh_layout.list.size > 0) {
                        hideEmptyView()
                    } else {
                        showEmptyView()
                    }
                }, {
                    // On failure the error is shown, the layout is told so, both tab counts become
                    // "--" and the delete button is hidden.
                    it.printStackTrace()
                    HttpUtil.showError(mContext)
                    refresh_layout.onRequestError()
                    updateTabTitles("--", "--")
                    showEmptyView()
                })
    }

    /**
     * Tab 0 is the platform tab and tab 1 the wholesale tab; the safe calls skip a tab that does
     * not exist.
     */
    fun updateTabTitles(platformCount: String, wholesaleCount: String) {
        val platformTab = tab_layout.getTabAt(0)
        platformTab?.text = "平台车源($platformCount)"

        val wholesaleCar = tab_layout.getTabAt(1)
        wholesaleCar?.text = "同行批发($wholesaleCount)"
    }


    /**
     * Wholesale details are opened with the car id under the "carid" key.
     */
    private fun openCarDetail(carid: String) {
        startActivity<EnquireDetailAcitivty>("carid" to carid)

    }

    /**
     * Maps the four grade labels to level codes a to d in order; any other text gives an empty
     * string.
     */
    fun toLevelCode(levelText: String): String {
        when (levelText) {
            "优" -> {
                return "level_a"
            }
            "良" -> {
                return "level_b"
            }
            "中" -> {
                return "level_c"
            }
            "差" -> {
                return "level_d"
            }
            else -> return ""
        }
    }

    /**
     * ids may be a single car id or the comma-joined selection; the filter lets only responses
     * that pass trueStatus reach the success branch.
     */
    fun deleteFavorites(ids: String) {
        HttpUtil.Builder("pro/v1/favorite/del")
                .Params("car_ids", ids)
                .Params("from", currentSource)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter {
                    it.trueStatus(mContext)
                }
                .subscribe ({
                    showToast("已取消收藏")
                    // 更新列表
                    exitEditMode()
                    refresh_layout.setRefreshEnabled(true)
                    refresh_layout.refresh()
                }, {
                    HttpUtil.showError(mContext)
                })
    }
}
