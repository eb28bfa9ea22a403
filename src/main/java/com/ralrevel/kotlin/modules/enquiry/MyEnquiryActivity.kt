/*
 * Shows the user's own wholesale car listings in two tabs, one per server status ("sale" or
 * "shelf"), loaded page by page from the my-list endpoint into a refresh layout whose rows are
 * drawn by bindViewData. The current tab's status in statusFilter drives both the request and
 * which row buttons bindViewData shows, so changing tabs reloads from page 1. Row buttons lead to
 * a confirm dialog and updateSaleStatus, to the edit page, to a top-placement permission check and
 * then stickCar, to sharing, or to a price dialog that calls updatePrice. Edit mode and
 * selectedItems support batch removal, and the tab counts are set by each load and lowered locally
 * after a single-row status change. An event bus subscription reloads the list when another screen
 * reports a listing change.
 */
package com.ralrevel.kotlin.modules.enquiry

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ralrevel.commonboot.extend.hideKeyboard
import com.ralrevel.commonboot.extend.showKeyboard
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.help.CarStickPopup
import com.ralrevel.kotlin.help.ShareHelper
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.textwatch.FourDigitDecimalClearWatcher
import com.ralrevel.kotlin.util.badNet
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.registerEventBus
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.toIntOrDefault
import com.ralrevel.kotlin.util.type.typeToken
import com.ralrevel.kotlin.util.unregisterEventBus
import com.ralrevel.price.R
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.data.EnquiryInfo
import com.ralrevel.price.data.Enquirydetailinfo
import com.ralrevel.price.event.EventBusEvent
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.ralrevel.price.util.TrackUtil
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener

import java.text.DecimalFormat

import kotlinx.android.synthetic.main.activity_my_enquiry_layout.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor

class MyEnquiryActivity : MVPActivity() {

    /**
     * Status values sent as the "status" query parameter; statusFilter is compared against them to
     * pick the row buttons.
     */
    var saleStatus: String = "sale"
    var shelfStatus: String = "shelf"
    /**
     * Current tab's status. Set only by the tab listener, and read both by loadList and by
     * bindViewData.
     */
    var statusFilter: String = saleStatus
    /**
     * Tab counts are kept as strings because they are read from the response as text;
     * updateSaleStatus converts them to numbers to subtract one.
     */
    var saleCount: String = "0"
    var shelfCount: String = "0"
    /**
     * Rows checked in edit mode. refreshAdapter clears it on every mode change, and the delete
     * button reads it to build the id list.
     */
    var selectedItems: MutableList<EnquiryInfo> = ArrayList()
    /**
     * Next page to request. loadList resets it to 1 for a fresh load and increments it only after
     * a successful response, so a failed load-more asks for the same page again.
     */
    var page: Int = 1
    var editMode = false

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title") ?: "二手批发"
        setTitleText(title)

        tv_delete.setOnClickListener {
            // Joins the selected car ids with commas, for example ids 5 and 9 become "5,9". The -1
            // position makes updateSaleStatus reload the whole list instead of removing one row.
            if (selectedItems.isEmpty()) { showToast("未选中车辆"); return@setOnClickListener }
            val ids = selectedItems.map { it.car_id.toString() }.joinToString(",")
            updateSaleStatus(ids, -1, -1)
        }

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Leaving edit mode first clears the selection, so rows checked on the old tab are
                // not carried into the new one.
                if (editMode) exitEditMode()
                //切换Tab时，重置数据，重新获取数据
                when(tab_layout.selectedTabPosition){
                    0-> {
                        //在售
                        statusFilter = saleStatus
                        hideBottomBar()
                    }
                    1-> {
                        //下架
                        EventTracker(mContext).put("来源", "估值页面tab切换").track("进入精准定价")
                        statusFilter = shelfStatus
                    }
                }
                // A fresh load from page 1 with scroll to top, because rows from the other status
                // must be replaced, not appended.
                loadList(true, true)
            }
        })
        // Rows are drawn by bindViewData. The empty view's button checks the posting privilege
        // before opening the post page. Pull-to-refresh reloads page 1 and load-more appends the
        // next page.
        refresh_layout.setAdapter(RPAdapter<EnquiryInfo>(mContext).setLayoutId(R.layout.myquiry_item_layout)
                .setConverter { h, item, i -> bindViewData(h as Holder, item, i) }
        )
                .showFloatView(true)
                .badNet()
                .setEmptyView(NoDataView(mContext)
                        .setButtonBackground(R.drawable.round_btn)
                        .setButtonClickListener(View.OnClickListener {
                            EventTracker(mContext).put("来源", "批发车辆页无数据-发布车源").track("进入发车页")
                            PostCarUtil.checkPrivilege(mContext, this@MyEnquiryActivity) {
                                startActivity<PostCarActivity>()
                            }
                        })
                        .setEmptyText("暂无车辆记录")
                        .setButtonText("快速发车   0元获客")
                        .setEmptyImage(R.drawable.img_my_enquiry_no_record))
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadList(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadList(false)
                    }
                })

    }

    /**
     * Installs the title bar's reset listener. A click clears the selection, redraws the rows,
     * then calls selectAll to put the select-all listener back, so the two listeners replace each
     * other in turn.
     */
    fun deselectAll() {
        titleBar.setResetClickListener(View.OnClickListener {
            selectedItems.clear()
            refresh_layout.adapter.refresh()
            selectAll()
        })
    }

    /**
     * editMode is cleared before refreshAdapter so that pull-to-refresh and load-more are enabled
     * again.
     */
    private fun exitEditMode() {
        tv_delete.goneView()
        titleBar.showDefaultMode()
        editMode = false
        refreshAdapter()
    }

    /**
     * selectAll only installs the select-all listener and selects nothing. editMode is set before
     * refreshAdapter, which then disables refresh and load-more and clears any selection.
     */
    private fun enterEditMode() {
        tv_delete.showView()
        titleBar.showSelectMode()
        selectAll()
        editMode = true
        refreshAdapter()

    }

    /**
     * Installs the select-all listener. A click copies every loaded row into selectedItems,
     * redraws, and swaps in the reset listener through deselectAll.
     */
    fun selectAll() {
        titleBar.setSelectAllClickListener(View.OnClickListener {
            selectedItems.clear()
            selectedItems.addAll(refresh_layout.list as MutableList<EnquiryInfo>)
            refresh_layout.adapter.refresh()
            deselectAll()
        })
    }

    override fun initData() {
        // Starts the first load through the refresh layout rather than calling loadList directly.
        refresh_layout.refresh()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registration comes before super.onCreate, so the subscription is already active while
        // the base class runs its creation steps. onDestroy unregisters it.
        registerEventBus()
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_enquiry_layout
    }

    override fun onDestroy() {
        unregisterEventBus()
        super.onDestroy()
    }

    fun hideBottomBar() {
        titleBar.hideDeleteButton()
    }

    /**
     * Shared by both mode changes. Refresh and load-more are allowed only outside edit mode, and
     * the selection is always emptied, so every row's checkbox is redrawn unchecked.
     */
    fun refreshAdapter() {
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun showBottomBar() {
        titleBar.showDeleteButton()
    }

    /**
     * 更新列表
     */
    private fun loadList(load: Boolean, scrollTop: Boolean = false) {
        // With load true the list is replaced from page 1. With load false the next page is
        // appended.
        if (load) {
            page = 1
        }

        HttpUtil.Builder("pro/v1/cars-peer/my-list")
                .Params("page", page.toString())
                .Params("page_size", "20")
                .Params("status", statusFilter)
                .Obget()
                .applySchedulersWithLife(this)
                .map { BaseModel(it) }
                .subscribe({ model ->
                    val data = model.data
                    // A missing "car_list" leaves list null, and that null is passed on to setData
                    // or addData as it is.
                    val list = JsonUtils.getString(data, "car_list")?.let {
                        Gson().fromJson<List<EnquiryInfo>>(it, typeToken<List<EnquiryInfo>>())
                    }

                    // Counts come from the nested "num" object; a missing object or key gives "0".
                    saleCount = JsonUtils.getString(model.data, "num")?.let { JsonUtils.getString(it, "sale") } ?: "0"
                    shelfCount  = JsonUtils.getString(model.data, "num")?.let { JsonUtils.getString(it, "shelf") } ?: "0"
                    updateTabTitles(saleCount, shelfCount)
                    page++
                    if (load) {
                        refresh_layout.setData(list)
                        if (scrollTop) {
                            refresh_layout.post { refresh_layout.recyclerView.scrollToPosition(0) }
                        }
                    } else {
                        refresh_layout.addData(list)
                    }

                    // The server's "next_page" flag decides whether load-more stays available
                    // after this page.
                    val next = JsonUtils.getBoolean(model.data, "next_page")

                    refresh_layout.setLoadMoreEnabled(next)
                    hideBottomBar()
                    refresh_layout.failureView.goneView()
                }, { throwable ->
                    HttpUtil.showError(mContext)
                    // On failure the tabs show "--" instead of counts. saleCount and shelfCount
                    // keep their last values.
                    refresh_layout.onRequestError()
                    refresh_layout.emptyView.goneView()
                    updateTabTitles("--", "--")
                    hideBottomBar()
                })
    }

    /**
     * Draws one row and attaches its click handlers. The action handlers take the item and its
     * adapter position i from this call.
     */
    private fun bindViewData(holder: Holder, item: EnquiryInfo, i: Int) {
        holder.setVisible(R.id.ll_icon_video, item.isIs_has_video)
        holder.setText(R.id.tv_car, item.model_name)
        holder.setText(R.id.tv_info, item.desc)
        holder.setText(R.id.tv_release_date, item.create_time)
        ImageLoaderProvider.getLoader().load(mContext, item.pic, holder.getView<ImageView>(R.id.iv_img))
        // With bid_count 3 and browse_statistics "120", the row shows the browse count and then
        // the bid count, each number bold in dark grey. When browse_statistics is blank, only the
        // bid part is shown.
        var bidCountDesc = "出价<font color='#333333'><strong>${item.bid_count}</strong></font>次"
        if (!item.browse_statistics.isNullOrBlank()) bidCountDesc = "总浏览<font color='#333333'><strong>${item.browse_statistics}</strong></font>次/$bidCountDesc"
        holder.getView<TextView>(R.id.bid_and_review).text = Html.fromHtml(bidCountDesc)
        // Every action button is hidden first and only the current tab's set is shown again, so
        // the result never depends on what this view showed before.
        holder.getView<View>(R.id.tv_top_label).goneView()
        holder.getView<View>(R.id.tv_down).goneView()
        holder.getView<View>(R.id.tv_top).goneView()
        holder.getView<View>(R.id.tv_delete).goneView()
        holder.getView<View>(R.id.tv_edit).goneView()
        holder.getView<View>(R.id.tv_post).goneView()
        holder.getView<View>(R.id.tv_share_car).goneView()
        holder.getView<View>(R.id.tv_adjust_price).goneView()
        //展示按钮
        if (statusFilter == saleStatus) {
            // On the sale tab a stuck car shows the top label and any other car shows the top
            // button. Take-down, share and price adjustment are always shown on this tab.
            if (item.isStick) holder.getView<View>(R.id.tv_top_label).showView() else holder.getView<View>(R.id.tv_top).showView()
            holder.getView<View>(R.id.tv_down).showView()
            holder.getView<View>(R.id.tv_share_car).showView()
            holder.getView<View>(R.id.tv_adjust_price).showView()
        } else {
            // Any status other than saleStatus gets delete, edit and publish.
            holder.getView<View>(R.id.tv_delete).showView()
            holder.getView<View>(R.id.tv_edit).showView()
            holder.getView<View>(R.id.tv_post).showView()
        }
        holder.getView<ImageView>(R.id.iv_status).showView()
        (holder.getView<View>(com.peldevia.amoycar.R.id.tv_price) as TextView).text = item.priceDesc
        // The checkbox is visible only in edit mode, and its state is read from selectedItems on
        // every bind.
        holder.setVisible(R.id.cb_select, editMode)
        val cb = holder.getView<CheckBox>(R.id.cb_select)
        cb.isChecked = selectedItems.contains(item)
        // In edit mode a click toggles the row's selection. Otherwise it opens the detail page as
        // owner.
        holder.itemView.onClick {
            if (editMode) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                    cb.isChecked = false
                } else {
                    selectedItems.add(item)
                    cb.isChecked = true
                }
                // When every loaded row is selected, the title bar gets the reset listener;
                // otherwise it gets the select-all listener.
                if (selectedItems.size == refresh_layout.list.size) deselectAll() else selectAll()
            } else {
                startActivity<EnquireDetailAcitivty>("carid" to item.car_id.toString(), "isOwner" to "true", "src" to "我的-批发车辆列表")
            }
        }
        holder.getView<View>(R.id.tv_delete).setOnClickListener { //删除车源
            // Each action button does nothing in edit mode, so in that mode a tap only toggles
            // selection.
            if (editMode)return@setOnClickListener
            showConfirmDialog("您确定删除车辆记录吗？", item.car_id.toString(), -1, i, item.vin ?:"")
        }
        holder.getView<View>(R.id.tv_edit).setOnClickListener {
            //编辑车源
            if (editMode)return@setOnClickListener
            val vin = item.vin
            // The edit page opens only after the VIN and certificate check succeeds; its failure
            // callback is empty.
            PostCarUtil.checkVinAndCert(this@MyEnquiryActivity, vin ?: "", "4", "", {
                EventTracker(mContext).put("来源", "批发车辆下架tab页-编辑").track("进入发车页")
                openEditPage(item.car_id.toString())
            }, {})
        }
        holder.getView<View>(R.id.tv_post).setOnClickListener { //发布车源
            if (editMode)return@setOnClickListener
            val vin = item.vin ?: ""
            // Action 10 is the only one that showConfirmDialog routes through another VIN check
            // before updating.
            showConfirmDialog("您确定发布该车辆吗？", item.car_id.toString(), 10, i, vin)
        }
        holder.getView<View>(R.id.tv_down).setOnClickListener { //下架车辆
            if (editMode)return@setOnClickListener
            // Take-down sends action 20 with this row's position, so on success the row is removed
            // in place.
            showConfirmDialog("您确定把车辆下架吗？", item.car_id.toString(), 20, i, item.vin ?:"")
        }
        holder.getView<View>(R.id.tv_top).setSingleClickListener {
            if (editMode) return@setSingleClickListener
            TrackUtil.getInstance().trackEvent(this@MyEnquiryActivity, "来源", "我的-二手批发-在售tab", "批发车源置顶")
            // Sticking a car needs permission first; checkTopPermission calls stickCar only when
            // the status is 0.
            checkTopPermission(item.car_id.toString())
        }
        holder.getView<View>(R.id.tv_adjust_price).setSingleClickListener {  //调价
            if (editMode)return@setSingleClickListener
            // The price TextView is passed in so the dialog can update this row's label directly
            // after a successful change.
            showAdjustPriceDialog(this@MyEnquiryActivity, item, holder.getView<View>(com.peldevia.amoycar.R.id.tv_price) as TextView)
        }
        holder.getView<View>(R.id.tv_share_car).setSingleClickListener {
            if (editMode)return@setSingleClickListener
            EventTracker(mContext).put("来源", "我的-二手批发在售列表-分享按钮").track("同行批发车源分享")
            ShareHelper.requestShareInfo(this@MyEnquiryActivity, item.car_id.toString(), "2")
        }
    }

    /**
     * Missing tabs are skipped through the null-safe getTabAt. Example: counts "8" and "3" label
     * the tabs with 8 and 3 in brackets.
     */
    fun updateTabTitles(online: String, offline: String) {
        tab_layout.getTabAt(0)?.text = "在售($online)"
        tab_layout.getTabAt(1)?.text = "下架($offline)"
    }

    /**
     * Maps the four grade labels to "level_a" through "level_d". Any other text maps to an empty
     * string.
     */
    fun levelToCode(levelText: String): String {
        return when(levelText){
            "优"-> "level_a"
            "良"-> "level_b"
            "中"-> "level_c"
            "差"-> "level_d"
            else-> ""
        }
    }

    private fun openEditPage(carId: String) {
        // The signed text is "car_id" followed directly by the id, for example id 42 gives
        // "car_id42". The signature is sent together with the plain id.
        val params = "car_id$carId"
        val sign = Crypt.b(mContext, params)
        HttpUtil.Builder("demo/carPeerSale/getSaleDetail")
                .Params("car_id",carId)
                .Params("sign",sign)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { model -> model.trueStatus(mContext) }
                .subscribe({ model ->
                    val enquirydetailinfo = Gson().fromJson<Enquirydetailinfo>(model.data, typeToken<Enquirydetailinfo>())
                    // The filter on trueStatus means only successful responses reach this point
                    // and are parsed. The post page then opens in edit mode with the fetched
                    // details.
                    startActivity<PostCarActivity>("enquiryInfo" to enquirydetailinfo, "edit" to true, "enquiry" to true, "type" to "2")
                }, { throwable ->
                    throwable.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    private fun checkTopPermission(carId: String) {
        // Asks for permission 16. The response status picks the branch: -10 offers the upgrade
        // dialog, 0 sticks the car, and anything else shows the server message.
        AuthHelper.checkPermissionV1(mContext, this, 16)
                .compose(NetSchedulersTransformer.applySchedulersAndLife<BaseModel>(this))
                .subscribe({
                    val data = it.data
                    val content = JsonUtils.getString(data, "content") ?: ""
                    // A missing status defaults to -1, so it falls through to the toast branch.
                    val status = JsonUtils.getInt(it.data, "status", -1)
                    //权限不够，去开通权限
                    if (status == -10) {
                        DialogBuilder2(mContext)
                                .hideTitleBar()
                                .setMessageGravity(Gravity.CENTER)
                                .setMessage(JsonUtils.getString(content, "title") ?: "开通置顶权限，大幅提升排名和浏览量，获取更多销售线索")
                                .setCancelText("果断放弃")
                                .setSureText2("去看看")
                                .setSureColor(R.color.blue_2a8cff)
                                .setSureListener(View.OnClickListener {
                                    EventTracker(mContext).put("来源", "批发车源置顶无权限引导").track("进入城市好店招募页")
                                    // The dialog's text and target route come from the response's
                                    // "content" object. A missing url is routed as an empty
                                    // string.
                                    val url = JsonUtils.getString(content, "url")
                                    Router.build(url ?: "").go(mContext)
                                })
                                .create()
                                .show()

                    } else if (status == 0) {
                        stickCar(carId)
                    } else {
                        showToast(it.msg)
                    }
                }, { throwable ->
                    throwable.printStackTrace()
                    HttpUtil.showError(mContext)
                })
    }

    /**
     * Reads the raw JSON response. The popup shows the returned data, and its callback reloads the
     * list so the stuck car's label updates.
     */
    private fun stickCar(carId: String) {
        HttpUtil.Builder("/pro/v1/car/stick")
                .Params("car_id", carId)
                .Params("type", "2")
                .Params("token",DataLoader.getToken())
                .Obpost()
                .applySchedulersLifeLoading(this)
                .subscribe({ t ->
                    if (JsonUtil.getBoolean(t, "status")) {
                        val data = JsonUtil.getString(t, "data")
                        CarStickPopup.showStickPopup(this, contentView, data, "popup_my_enquiry_stick") {
                            refresh_layout.refresh()
                        }
                    } else {
                        val msg = JsonUtil.getString(t, "msg")
                        showToast(msg)
                    }
                }, { throwable ->
                    showToast("网络异常")
                })
    }

    /**
     * ids may be one id or a comma-joined list. actionId becomes the status sent to the server,
     * and itemPosition selects the row removed on success.
     */
    fun showConfirmDialog(msg: String, ids: String, actionId: Int, itemPosition: Int, vin: String) {
        DialogBuilder2(mContext)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER)
                .setMessage(msg)
                .setSureColor(R.color.blue_2a8cff)
                .setSureListener(View.OnClickListener {
                    // Publishing (10) needs the VIN and certificate check to succeed first; the
                    // other actions update at once after the user confirms.
                    if (actionId == 10) { //发布
                        PostCarUtil.checkVinAndCert(this@MyEnquiryActivity, vin, "4", "", {
                            updateSaleStatus(ids, actionId, itemPosition)
                        }, {})
                    } else {
                        updateSaleStatus(ids, actionId, itemPosition)
                    }
                })
                .create().show()
    }

    /**
     * Non-successful responses are dropped by the filter, so the success block runs only for
     * accepted changes. Errors show a generic message and change nothing.
     */
    fun updateSaleStatus(ids: String, actionId: Int, itemPosition: Int) {
        HttpUtil.Builder("demo/carPeerSale/updateSaleStatus")
                .Params("car_id", ids)
                .Params("status", actionId.toString())
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { model -> model.trueStatus(mContext) }
                .subscribe({ model ->
                    if (actionId == 10) {
                        EventTracker(mContext).put("来源", "我的-二手批发-下架tab-发布").track("成功发布车辆")
                    }
                    showToast(model.msg)
                    // Leaving edit mode clears the selection and, through refreshAdapter, turns
                    // refresh and load-more back on.
                    exitEditMode()
                    refresh_layout.setRefreshEnabled(true)
                    // A valid position removes just that row, renumbers the rows after it, and
                    // lowers the current tab's count, for example "8" becomes "7". The batch path
                    // passes -1 and reloads instead.
                    if (refresh_layout.adapter.data.size > itemPosition && itemPosition > -1) {
                        refresh_layout.adapter.data.removeAt(itemPosition)
                        (refresh_layout.adapter as RPAdapter<*>).notifyItemRemoved(itemPosition)
                        (refresh_layout.adapter as RPAdapter<*>).notifyItemRangeChanged(itemPosition, refresh_layout.adapter.data.size - itemPosition)
                        if (statusFilter == saleStatus) {
                            saleCount = (saleCount.toIntOrDefault() - 1).toString()
                        } else if (statusFilter == shelfStatus) {
                            shelfCount = (shelfCount.toIntOrDefault() - 1).toString()
                        }
                        updateTabTitles(saleCount, shelfCount)
                    } else {
                        refresh_layout.refresh()
                    }
                }, { throwable ->
                    HttpUtil.showError(mContext)
                })
    }

    /**
     * price holds the text to restore when negotiable pricing is turned off again. It starts as
     * the item's price or "" when there is none.
     */
    private fun showAdjustPriceDialog(context: Context, item: EnquiryInfo, tvPrice: TextView) {
        var price = item.price ?: ""
        // priceTalk "1" marks the item's current price as negotiable, which shows the negotiable
        // text and hides the unit.
        val oriIsPver = item.priceTalk == "1"
        val view = LayoutInflater.from(context).inflate(R.layout.layout_enquiry_adjust_price, null)
        view.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val oldPriceTextView = view.findViewById<TextView>(R.id.tv_old_price)
        val newPriceEditView = view.findViewById<EditText>(R.id.et_new_price)
        val deletePriceView = view.findViewById<View>(R.id.v_clear)
        val pverCheckBox = view.findViewById<CheckBox>(R.id.cb_pver)
        val unitView = view.findViewById<TextView>(R.id.tv_price_unit)
        oldPriceTextView.text = pick(oriIsPver, "价格电议", price)
        (unitView).showOrGone(!oriIsPver)
        deletePriceView.setSingleClickListener {
            newPriceEditView.setText("")
        }
        pverCheckBox.setOnCheckedChangeListener { _, isDianYi ->
                if (isDianYi) {
                    hideKeyboard(newPriceEditView)
                    price = newPriceEditView.text.toString()
                    newPriceEditView.hint = "价格电议"
                    newPriceEditView.setText("")
                    newPriceEditView.textColor = ContextCompat.getColor(mContext, R.color.gray_333333)
                    newPriceEditView.setCursorVisible(false);//设置输入框中的光标不可见
                    newPriceEditView.setFocusable(false);//无焦点
                    newPriceEditView.setFocusableInTouchMode(false);//触摸时也得不到焦点
                } else {
                    newPriceEditView.hint = "请输入"
                    newPriceEditView.setText(price)
                    newPriceEditView.setSelection(price.length)
                    newPriceEditView.textColor = ContextCompat.getColor(mContext, R.color.gray_cccccc)
                    newPriceEditView.setCursorVisible(true);
                    newPriceEditView.setFocusable(true);
                    newPriceEditView.setFocusableInTouchMode(true);
                }
            }
        // The watcher also receives the clear button view along with the field.
        newPriceEditView.addTextChangedListener(FourDigitDecimalClearWatcher(newPriceEditView, deletePriceView))
        newPriceEditView.setOnClickListener {
                // Tapping the field while negotiable is checked unchecks it, and that in turn runs
                // the checkbox listener's restore branch. The lines below repeat the restore and
                // also focus the field and open the keyboard.
                if (pverCheckBox.isChecked) {
                    pverCheckBox.isChecked = false
                    newPriceEditView.hint = "请输入"
                    newPriceEditView.setText(price)
                    newPriceEditView.setSelection(price.length)
                    newPriceEditView.textColor = ContextCompat.getColor(mContext, R.color.gray_cccccc)
                    newPriceEditView.setCursorVisible(true);
                    newPriceEditView.setFocusable(true);
                    newPriceEditView.setFocusableInTouchMode(true);
                    newPriceEditView.requestFocus();
                    showKeyboard(newPriceEditView)
                }
            }

        val dialog = DialogBuilder2(context).hideTitleBar().setSureColor(R.color.blue_2a8cff).setSureText2("确定").setCancelText("取消")
                .setContentView(view)
                .setSureCallback(object : DialogBuilder2.SureCallback {
                    override fun onSure(dialog: Dialog) {
                        val isDianYi = pverCheckBox.isChecked
                        val string = newPriceEditView.text.toString()
                        // An empty price is rejected only when not negotiable; the dialog stays
                        // open after the toast.
                        if (!isDianYi && string.isEmpty()) {
                            showToast("请输入新的售价");return }

                        // The server gets price_talk "1" for negotiable and "0" otherwise,
                        // together with whatever text is in the field.
                        val priceTalk = pick(isDianYi, "1", "0")
                        updatePrice(item.car_id.toString(), string, priceTalk) {
                            isSuccess ->
                            if (isSuccess) {
                                showToast("调价成功")
                                var firstHalf =""
                                if (!isDianYi && !string.isEmpty()){
                                    val decimalFormat = DecimalFormat("#0.00")
                                    // Example: input "12.5" formats to "12.50", which is stored on
                                    // the item, priceNum becomes "12", and the row label becomes
                                    // "12.x" followed by the unit.
                                    val formatPrice = decimalFormat.format(string.toFloat())
                                    item.price = formatPrice
                                    val priceNum = formatPrice.substring(0, formatPrice.indexOf("."))
                                    firstHalf = "$priceNum.x"
                                }
                                item.priceTalk = priceTalk
                                tvPrice.text = if (isDianYi) "价格电议" else "${firstHalf}万"
                                // The dialog closes only on success; after a failure it stays open
                                // for another try.
                                dialog.dismiss()
                            }
                        }
                    }
                }).create()
        // Focus and the keyboard are requested only once the dialog is showing.
        dialog.setOnShowListener {
            newPriceEditView.requestFocus()
            showKeyboard(newPriceEditView)
        }
        dialog.show()
    }

    /**
     * Reports the outcome through callback. A false server status shows its message and returns
     * false, and a network error also returns false. The default callback ignores the result.
     */
    private fun updatePrice(carId: String, price: String, priceTalk: String, callback: (Boolean) -> Unit = {}) {

        HttpUtil.Builder("pro/v1/cars-peer/update-price")
                .Params("car_id", carId)
                .Params("price", price)
                .Params("price_talk", priceTalk)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({ model: BaseModel ->
                    if (!model.status) {
                        showToast(model.msg)
                        callback(false)
                        return@subscribe
                    }
                    callback(true)
                }, { _->
                    HttpUtil.showError(mContext)
                    callback(false)
                })

    }

    /**
     * Delivered on the main thread because the handler touches views. Only ENQUIRY_CHANGED
     * triggers a reload, and every other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun enquiryChangedEvent(event: EventBusEvent) {
        if (event == EventBusEvent.ENQUIRY_CHANGED) {
            refresh_layout.refresh()
        }
    }
}
