/*
 * Shows the user's bids in two tabs, one per listing status ("sale" and "shelf"), with paged
 * loading and a multi-select edit mode for deleting bids. A tab switch sets currentStatus, leaves
 * edit mode and refreshes the list. The refresh layout's listeners then call loadList, which
 * fetches one page and replaces or appends rows. Rows are drawn by bindViewData, which reads and
 * changes the shared selectedList and editMode. An ENQUIRY_BID event from the bus also reloads the
 * list.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.registerEventBus
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.kotlin.util.unregisterEventBus
import com.ralrevel.price.R
import com.ralrevel.price.data.EnquiryInfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.NetSchedulersTransformer
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.util.ViewUtils
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_my_enquiry_layout.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType

class MyEnquiryBidActivity : MVPActivity() {

    /**
     * Each of these strings is sent as the request's status parameter and is also compared with
     * each item's own status to choose its label.
     */
    var saleStatus = "sale"
    var shelfStatus = "shelf"

    /**
     * Tab 0 maps to saleStatus and tab 1 to shelfStatus; loadList copies this value at request
     * time so it can drop replies that arrive after a tab switch.
     */
    var currentStatus = saleStatus

    var editMode = false
    /**
     * Holds the rows picked in edit mode, and resetList empties it. Lookups use contains and
     * remove, so they follow EnquiryInfo's equality.
     */
    var selectedList: MutableList<EnquiryInfo> = mutableListOf()
    override fun getLayoutId() = R.layout.activity_my_enquiry_layout
    /**
     * The next page to request: a refresh resets it to 1, and only a successful load advances it.
     */
    var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        // The subscription is taken here and released in onDestroy, so events only reach a live
        // activity.
        registerEventBus()
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun enquiryChangedEvent(event: EventBusEvent) {
        // Other bus events are ignored, and this one triggers a full reload from page 1.
        if (event == EventBusEvent.ENQUIRY_BID) {
            refresh_layout.refresh()
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的出价")
        titleBar.initEditIcons()
        titleBar.setDeleteClickListener { enterEditMode() }
        titleBar.setCancelClickListener { exitEditMode() }
        tv_delete.setOnClickListener {
            if (selectedList.isEmpty()) {
                showToast("未选中记录")
                return@setOnClickListener
            }
            // The empty check above matters because reduce throws on an empty list; car_ids 12 and
            // 34 become "12,34".
            var ids = selectedList.map { it.car_id.toString() }.reduce { s1: String, s2: String -> s1 + "," + s2 }
            deleteBids(ids)
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The delete button is hidden at once for tab 0. Tab 1 does not show it here:
                // loadList shows it only after a non-empty page arrives.
                when (tab_layout.selectedTabPosition) {
                    0 -> {
                        hideBottomBar()
                        currentStatus = saleStatus
                    }
                    1 -> {
                        EventTracker(context).put("来源", "估值页面tab切换").send("进入精准定价")
                        currentStatus = shelfStatus
                    }
                }
                // Leaving edit mode on every switch clears the selection and turns refresh back on
                // before the reload starts.
                exitEditMode()
                refresh_layout.refresh()
            }
        })

        // Each row is bound through bindViewData. Pull-to-refresh calls loadList(true) and
        // load-more calls loadList(false); the empty view's button opens EnquiryListActivity.
        refresh_layout.setAdapter(RBAdapter<EnquiryInfo>(context).setLayoutId(R.layout.myquiry_bid_item_layout)
                .setConverter { h: ViewHelper, info: EnquiryInfo -> bindViewData(h as Holder, info) })
                .setEmptyView(NoDataView(context).setButtonBackground(R.drawable.round_btn).setButtonClickListener(View.OnClickListener {
                    startActivity<EnquiryListActivity>()
                }).setEmptyTitle("暂无车辆出价记录").setButtonText("查看最新批发车源").setEmptyImage(R.drawable.img_my_enquiry_no_record))
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                }).setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadList(false)
                    }
                })
    }

    /**
     * Hides the delete bar and restores the default title bar; editMode is cleared before
     * resetList, so refresh and load-more are turned back on.
     */
    private fun exitEditMode() {
        tv_delete.goneView()
        titleBar.showDefaultMode()
        editMode = false
        resetList()
    }

    /**
     * editMode is set before resetList, so resetList turns refresh and load-more off while rows
     * are being picked, and it starts with an empty selection.
     */
    private fun enterEditMode() {
        tv_delete.showView()
        titleBar.showSelectMode()
        selectAll()
        editMode = true
        resetList()
    }

    /**
     * Arms the title bar's select-all action: it copies every loaded row into selectedList,
     * redraws, then swaps in the reset action.
     */
    fun selectAll() {
        titleBar.setSelectAllClickListener(View.OnClickListener {
            selectedList.clear()
            selectedList.addAll(refresh_layout.list as MutableList<EnquiryInfo>)
            refresh_layout.adapter.refresh()
            deselectAll()
        })
    }

    /**
     * The reverse of selectAll: the reset action clears the selection, redraws and re-arms
     * select-all, so the two listeners take turns.
     */
    fun deselectAll() {
        titleBar.setResetClickListener(View.OnClickListener {
            selectedList.clear()
            refresh_layout.adapter.refresh()
            selectAll()
        })
    }

    fun hideBottomBar() {
        titleBar.hideDeleteButton()
    }

    fun showBottomBar() {
        titleBar.showDeleteButton()
    }


    override fun initData() {
        refresh_layout.refresh()
    }

    /**
     * Binds one row's text, image, status label, badge, price text and checkbox, and sets its
     * click action for the current mode.
     */
    private fun bindViewData(holder: Holder, info: EnquiryInfo) {
        holder.setText(R.id.tv_car, info.model_name)
        holder.setText(R.id.tv_info, info.desc)
        holder.setText(R.id.tv_release_date, info.create_time)

        val view = holder.getView<ImageView>(R.id.iv_img)
        loadImageWithError(view, info.pic, R.drawable.enquiry_default_car)

        val tv_status = holder.getView<TextView>(R.id.tv_status)
        tv_status.showView()
        holder.setChecked(R.id.ll_icon_video, info.isIs_has_video)
        // Only the two known status values get a label; any other non-empty status hides it.
        if (info.status.isNotEmptyStr()) {
            when (info.status) {
                saleStatus -> tv_status.text = "在售"
                shelfStatus -> tv_status.text = "下架"
                else -> {
                    tv_status.goneView()
                }
            }
        }
        // The code treats -1 as meaning no badge icon for this type.
        val labelIconRes = ViewUtils.getLabelIconRes(info.type.toString())
        val iv_auth = holder.getView<ImageView>(R.id.iv_auth)
        if (labelIconRes != -1) {
            iv_auth.showView()
            loadImageResource(iv_auth, labelIconRes)
        } else {
            iv_auth.goneView()
        }
        val price = info.price.toFloat().toInt().toString()
        (holder.getView<View>(com.peldevia.amoycar.R.id.tv_price) as TextView).text = info.priceDesc
        holder.setChecked(R.id.cb_select, editMode)
        val cb_select = holder.getView<CheckBox>(R.id.cb_select)
        // The check state is worked out again from selectedList on every bind, so recycled rows do
        // not keep a stale tick.
        cb_select.isChecked = selectedList.contains(info)
        holder.itemView.onClick {
            if (editMode) {
                if (selectedList.contains(info)) {
                    selectedList.remove(info)
                    cb_select.isChecked = false
                } else {
                    selectedList.add(info)
                    cb_select.isChecked = true
                }
                // After each toggle the title bar offers reset when every loaded row is picked,
                // and select-all otherwise. With 3 rows loaded and 3 picked, deselectAll is armed.
                if (selectedList.size == refresh_layout.list.size) {
                    deselectAll()
                } else {
                    selectAll()
                }
            } else {
                // Outside edit mode a tap opens the detail screen with this car_id and a fixed
                // source tag.
                openDetail(info.car_id.toString(), "我的-批发车辆列表")
            }
        }
    }

    /**
     * Runs on entering and leaving edit mode. Refresh and load-more are blocked while editMode is
     * true, and the selection is cleared both ways.
     */
    fun resetList() {
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedList.clear()
        refresh_layout.adapter.refresh()
    }

    private fun loadList(isRefresh: Boolean) {
        if (isRefresh) page = 1
        // The value is captured now; both callbacks below return early if the user has switched
        // tabs since.
        val requestStatus = currentStatus
        HttpUtil.Builder("pro/v1/cars-peer/my-bid-list")
                .Params("page", page.toString())
                .Params("page_size", "20")
                .Params("status", requestStatus)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map { BaseModel(it) }
                .subscribe({
                    if (requestStatus != currentStatus) return@subscribe
                    // The reply's data holds the page under car_list and both tab totals in a num
                    // object with sale and shelf keys.
                    val carListJson = JsonUtils.getString(it.data, "car_list")
                    val list: List<EnquiryInfo>? = carListJson?.let { json ->
                        val gson = Gson()
                        val type = object : TypeToken<List<EnquiryInfo>>() {}.type
                        // a wildcard parameterized type is parsed by its raw type
                        val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        val parsed: List<EnquiryInfo> = gson.fromJson(json, rawType)
                        parsed
                    }
                    val num = JsonUtils.getString(it.data, "num")!!
                    val saleCount = JsonUtils.getString(num, "sale")
                    var shelfCount = JsonUtils.getString(it.data, "num")!!.let { JsonUtils.getString(it, "shelf") }
                    updateTabCounts(saleCount!!, shelfCount!!)
                    // The page number moves on only after a good reply, so a failed load-more asks
                    // for the same page next time.
                    page++
                    if (isRefresh) {
                        refresh_layout.setData(list)
                        // The scroll is posted so it runs after the new data has been laid out.
                        refresh_layout.post {
                            refresh_layout.recyclerView.scrollToPosition(0)
                        }
                    } else {
                        refresh_layout.addData(list)
                    }
                    // The delete button appears only on the shelf tab and only when at least one
                    // row is loaded.
                    if (refresh_layout.list.size > 0 && currentStatus == shelfStatus) {
                        showBottomBar()
                    } else {
                        hideBottomBar()
                    }
                }, {
                    if (requestStatus != currentStatus) return@subscribe
                    // On failure the error is shown, the layout leaves its loading state, the
                    // counts read "--" and the delete button is hidden.
                    HttpUtil.showError(context)
                    refresh_layout.onRequestError()
                    updateTabCounts("--", "--")
                    hideBottomBar()
                })
    }

    /**
     * Writes the totals into the tab titles; "3" and "5" give 在售(3) and 下架(5).
     */
    fun updateTabCounts(online: String, offline: String) {
        tab_layout.getTabAt(0)?.text = "在售($online)"
        tab_layout.getTabAt(1)?.text = "下架($offline)"
    }

    private fun openDetail(id: String, src: String) {
        startActivity<EnquireDetailAcitivty>("carid" to id, "src" to src)
    }

    /**
     * Sends the comma-joined car_ids; on success it leaves edit mode and reloads from page 1,
     * otherwise it shows the server's message.
     */
    fun deleteBids(ids: String) {
        HttpUtil.Builder("/pro/v1/cars-peer/delete-bids")
                .Params("car_id", ids)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ bm ->
                    if (bm.status) {
                        showToast("删除成功")
                        exitEditMode()
                        refresh_layout.setRefreshEnabled(true)
                        refresh_layout.refresh()
                    } else {
                        showToast(bm.msg)
                    }
                }, {
                    HttpUtil.showError(context)
                })
    }
}
