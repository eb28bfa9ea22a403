/*
 * Shows a paged, pull-to-refresh list of job log records that can be filtered by business type and
 * by a date range, with the active filters shown as removable tags. initData registers for events,
 * builds the tag row, wires the two filter popups and the refresh layout, then fetches the
 * business types. Picking filters in a popup writes the shared fields businessTypes, startDate and
 * endDate, rebuilds the tags in updateTagList and refreshes the list. Removing a tag clears its
 * filter the same way. loadData reads those fields for each request and advances page, while
 * bindViewData wires each row's chat, dial, edit, swipe and delete actions.
 */
package com.ralrevel.kotlin.modules.job_log

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.data.JobLogItem
import com.ralrevel.kotlin.modules.im.ChatActivity
import com.ralrevel.kotlin.modules.im.IMLoginManager
import com.ralrevel.kotlin.modules.im.IMManager
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.price.R
import com.ralrevel.price.data.Constant
import com.ralrevel.price.data.ManageType
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.event.RefreshJobLogListEvent
import com.ralrevel.price.modules.MVPActivity
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.SharedUtil2
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.layout_job_log_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

class JobLogListActivity : MVPActivity() {

    /**
     * Holds the filter tags; it must be built in initTagList before updateTagList or removeTag use
     * it.
     */
    lateinit var tagAdapter: RBAdapter<TagInfo>
    /**
     * Next page to request; loadData resets it to 1 on refresh and increments it only when the
     * server reports more data.
     */
    private var page = 1
    /**
     * Every bound row's SwipeLayout is registered with this one manager in bindViewData.
     */
    var swipeManager = SwipeItemManager()
    var typeIds = ""
    var startDate = ""
    var endDate = ""
    /**
     * Filled asynchronously by loadBusinessTypes; the selected flag on each entry is the
     * business-type filter state used by loadData and updateTagList.
     */
    var businessTypes = mutableListOf<ManageType>()
    /**
     * Tag type values that let removeTag tell a business-type tag from the date tag.
     */
    val businessTypeTag = "type_business"
    val dateTypeTag = "type_date"
    /**
     * Earliest date offered by the calendar popup, taken from the business-type response.
     */
    var dateFilterStart = ""

    override fun initData() {
        // Registration is guarded so a second initData call does not register twice; onDestroy
        // undoes it.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // Runs before initFilterViews and initRefreshLayout because their callbacks use
        // tagAdapter.
        initTagList()
        initFilterViews()
        initRefreshLayout()
        // Loaded last and asynchronously, so the first list request can go out with no type
        // filter.
        loadBusinessTypes()
    }

    private fun initTagList() {
        tagAdapter = RBAdapter<TagInfo>(mContext)
            .setLayoutId(R.layout.select_item)
            .setConverter(ItemConverter<TagInfo> { holder, item ->
                holder.setText(R.id.tv_select, item.value)
                // Tapping a tag removes it and its filter.
                holder.itemView.setSingleClickListener { removeTag(item) }
            })
        lv_tag_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        lv_tag_rv.adapter = tagAdapter
    }

    private fun removeTag(info: TagInfo) {
        // Business tags are matched to types by name, so every type sharing that name is
        // deselected. Removing the date tag clears both bounds at once.
        when {
            info.type == businessTypeTag -> {
                businessTypes.forEach {
                    if (it.name == info.value) it.selected = false
                }
            }
            info.type == dateTypeTag -> {
                startDate = ""
                endDate = ""
            }
        }
        tagAdapter.data.remove(info)
        tagAdapter.notifyDataSetChanged()
        lv_tag_rv.showOrGone(tagAdapter.data.isNotEmpty())
        // Reloads from page 1 so the list matches the reduced filters.
        refresh_layout.refresh()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title") ?: "业务日志")
        v_add_log.setSingleClickListener {
            EventTracker(mContext)
                .put("来源", "业务日志列表悬浮按钮")
                .track("进入业务日志添加页")
            startActivity<EditJobLogActivity>()
        }
    }

    private fun loadBusinessTypes() {
        // On a null result nothing is added, so businessTypes stays empty and the type popup will
        // retry the load.
        JobLogApi.fetchBusinessTypes(this) { types, dateStart ->
            if (types != null) {
                dateFilterStart = dateStart
                types.forEach { item ->
                    businessTypes.add(ManageType(item.id, item.name, false))
                }
            }
        }
    }

    private fun initFilterViews() {
        cv_business_type.setOnCheckChangedListener { isChecked ->
            if (!isChecked) return@setOnCheckChangedListener
            // An empty list means the types never arrived; the user sees a toast and a new fetch
            // starts instead of an empty popup.
            if (businessTypes.isEmpty()) {
                showToast("已断开网络连接")
                loadBusinessTypes()
                return@setOnCheckChangedListener
            }
            // On confirm the popup's list replaces businessTypes, the selected names are tracked
            // as a comma-terminated string such as "A,B,", and the tags are rebuilds, which also
            // refreshes the list.
            val typePopup = JobLogPopups.createManageTypePopup(
                context = mContext,
                oldList = businessTypes as ArrayList<ManageType>,
                i = Int.MAX_VALUE,
                dismiss = { cv_business_type.setChecked(false) },
                f = { selectedTypes ->
                    businessTypes = ArrayList(selectedTypes)
                    val selectedNames = selectedTypes.filter { it.selected }
                        .joinToString("") { "${it.name}," }
                    EventTracker(this@JobLogListActivity)
                        .put("业务类型", selectedNames)
                        .track("业务日志筛选")
                    cv_business_type.setChecked(false)
                    updateTagList()
                }
            )
            PopupUtils.showPopupAsDropDown(typePopup, v_line)
        }

        cv_date_add.setOnCheckChangedListener { isChecked ->
            if (!isChecked) return@setOnCheckChangedListener
            // fall back to a fixed start date when none was loaded
            if (dateFilterStart.isEmpty()) dateFilterStart = "2019-11-01"
            // The popup is seeded with the current bounds so an existing range stays preselected.
            val calPopup = JobLogPopups.createCalendarPopup(
                context = mContext,
                s = startDate,
                e = endDate,
                startTime = dateFilterStart,
                dismiss = { cv_date_add.setChecked(false) },
                f = { displayText, start, end ->
                    EventTracker(this@JobLogListActivity)
                        .put("添加日期", displayText)
                        .track("业务日志筛选")
                    startDate = start
                    endDate = end
                    updateTagList()
                    cv_date_add.setChecked(false)
                }
            )
            PopupUtils.showPopupAsDropDown(calPopup, v_line)
        }
    }

    private fun updateTagList() {
        // Rebuilds the tag list from scratch from the current filter fields rather than editing
        // the old one.
        val tags = mutableListOf<TagInfo>()
        businessTypes.filter { it.selected }.forEach { type ->
            tags.add(TagInfo(businessTypeTag, type.name))
        }
        var dateDisplay = ""
        val dayFormat = SimpleDateFormat("MM月dd日", Locale.CHINA)
        val apiFormat = SimpleDateFormat("yyyy-MM-dd")
        // Example: start "2020-03-05" and end "2020-03-09" give "03月05日至03月09日"; equal dates give
        // only "03月05日". parse throws if a stored date is not yyyy-MM-dd.
        if (0 < startDate.length) dateDisplay += dayFormat.format(apiFormat.parse(startDate))
        if (0 < endDate.length && startDate != endDate) {
            dateDisplay += "至" + dayFormat.format(apiFormat.parse(endDate))
        }
        var dateTagAdded = false
        tags.forEach { if (it.type == dateTypeTag) dateTagAdded = true }
        if (0 < dateDisplay.length && !dateTagAdded) {
            tags.add(TagInfo(dateTypeTag, dateDisplay))
        }
        lv_tag_rv.showOrGone(tags.isNotEmpty())
        // Replaces the adapter data, then reloads the records with the new filters.
        tagAdapter.setData(tags)
        refresh_layout.refresh()
    }

    private fun initRefreshLayout() {
        // The row converter hands every item to bindViewData; the two listeners route
        // pull-to-refresh and load-more into loadData.
        refresh_layout.setAdapter(
            ListViewAdapter<JobLogItem>(mContext)
                .setLayoutId(R.layout.layout_item_job_log)
                .setConverter(ItemConverter<JobLogItem> { h, i -> bindViewData(h as Holder, i) })
        )
            .setEmptyTitle("暂无工作日志")
            .setEmptyImage(R.drawable.no_job_log)
            .setRefreshListener(OnRefreshListener { loadData(true) })
            .setLoadMoreListener(OnLoadMoreListener { loadData(false) })
            .setDividerDrawable(R.drawable.divider_linearlayout)
            .setDividerHeight(dip(10))
            .setShowBackToTop(true)
            .refresh()
    }

    private fun loadData(refresh: Boolean) {
        if (refresh) page = 1
        // Joins the selected type ids with commas, for example ids 3 and 7 give "3,7"; with none
        // selected an empty string is sent.
        var ids = ""
        businessTypes.forEach {
            if (it.selected) {
                ids = if (ids.isEmpty()) ids + it.id else "$ids,${it.id}"
            }
        }
        JobLogApi.fetchRecordList(
            type = ids,
            page = page.toString(),
            start = startDate,
            end = endDate,
            view = this,
            function = { hasMore, records ->
                hasMore.ignore()
                if (records == null) {
                    // A null record list is treated as a failed request.
                    refresh_layout.onRequestError()
                } else {
                    if (refresh) {
                        refresh_layout.setData(records)
                        // After a refresh the list scrolls back to the top; load-more appends
                        // instead.
                        refresh_layout.listView.setSelection(0)
                    } else {
                        refresh_layout.addData(records)
                    }
                    refresh_layout.updateHasMore(hasMore)
                    // page only moves forward when more data exists, so a later load-more asks for
                    // the next page.
                    if (hasMore) page++
                }
            }
        )
    }

    private fun bindViewData(holder: Holder, item: JobLogItem) {
        holder.setText(R.id.tv_job_log, item.title)
        val tvInfoName = holder.getView<TextView>(R.id.tv_info_name)
        val tvInfoContent = holder.getView<TextView>(R.id.tv_info_content)
        tvInfoName.text = item.customer_info?.name ?: ""
        // The name and content views are shown only when their text is non-empty, so rows without
        // customer info collapse those lines.
        tvInfoName.showOrGone(!item.customer_info?.name.isNullOrEmpty())
        tvInfoContent.text = item.customer_info?.content ?: ""
        tvInfoContent.showOrGone(!item.customer_info?.content.isNullOrEmpty())
        // sample_sign "1" marks an example row: it shows this badge, ignores taps and cannot be
        // swiped.
        holder.getView<ImageView>(R.id.iv_eg_job_list).showOrGone(item.sample_sign == "1")
        holder.setText(R.id.tv_log, item.remarks)
        holder.setText(R.id.tv_job_log_date, item.update_time)
        holder.setChecked(R.id.tv_chat, item.is_register ?: false)
        holder.setOnClickListener(R.id.tv_chat, View.OnClickListener {
            // The chat opens only after the login check, the user lookup for this record and the
            // IM login have each called back, in that order.
            LoginUtils.checkLogin(mContext, LoginUtils.Callback {
                IMManager.identifyUser(this@JobLogListActivity, "12", "", item.record_id ?: "") { identify, c2cName ->
                    IMLoginManager.ensureLoggedIn(this@JobLogListActivity) {
                        EventTracker(this@JobLogListActivity)
                            .put("来源", "业务日志列表")
                            .track("进入单聊天")
                        startActivity<ChatActivity>("peer" to identify, "name" to c2cName)
                    }
                }
            })
        })
        holder.getView<TextView>(R.id.tv_dia).showOrGone(item.is_show_tel_button ?: false)
        holder.setOnClickListener(R.id.tv_dia, View.OnClickListener {
            EventTracker(this@JobLogListActivity)
                .put("来源", "业务日志列表")
                .track("业务日志打电话")
            // The customer_tel value is passed to dial without a null check here.
            ClipboardUtils.dial(this, item.customer_tel)
        })

        holder.itemView.setSingleClickListener {
            if (item.sample_sign == "1") return@setSingleClickListener
            // Rows without a record id cannot be opened for editing.
            if (item.record_id.isNullOrEmpty()) return@setSingleClickListener
            EventTracker(this@JobLogListActivity)
                .put("来源", "业务日志列表")
                .track("进入业务日志添加页")
            startActivity<EditJobLogActivity>(EditJobLogActivity.RECORD_ID to item.record_id)
        }

        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipe_job_log)
        swipeLayout.setSwipeEnabled(item.sample_sign != "1")
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown)
        // Binding through the shared manager happens on every bind, since rows are reused.
        swipeManager.bind(swipeLayout)

        holder.setOnClickListener(R.id.tv_job_log_delete, View.OnClickListener {
            DialogBuilder2(mContext)
                .hideTitleBar()
                .setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                .setMessage("是否确认删除此条日志")
                .setCancelText("取消").setCancelListener(View.OnClickListener { swipeLayout.close() })
                .setSureText2("删除").setSureColor(R.color.blue_2a8cff)
                .setSureListener(View.OnClickListener {
                    // An empty id is sent when record_id is null.
                    JobLogApi.deleteRecord(item.record_id ?: "", this@JobLogListActivity)
                        .subscribe({ response ->
                            if (!response.status) { showToast(response.msg); return@subscribe }
                            // On success the whole list reloads from page 1 so the deleted row
                            // goes away.
                            refresh_layout.refresh()
                            showToast(response.msg)
                            EventTracker(this@JobLogListActivity)
                                .put("来源", "业务日志列表")
                                .track("成功删除业务日志")
                        }, { throwable ->
                            throwable.printStackTrace()
                            // On a network error the row is swiped closed and a generic error is
                            // shown.
                            swipeLayout.close()
                            HttpUtil.showError(mContext)
                        })
                })
                .create().show()
        })
    }

    private fun showAddLogDialog() {
        val savedVer = SharedUtil2.getInt(mContext, Constant.SHOW_ADD_JOB_LOG_VERSION)
        val currentVer = NetworkUtil.getVersionCode(mContext, 0)
        // A newer app version than the stored one forces the show flag back to true.
        if (currentVer > savedVer) SharedUtil2.putBoolean(mContext, Constant.SHOW_ADD_JOB_LOG, true)
        // The flag defaults to true, so the dialog appears when it was never stored.
        if (SharedUtil2.getBoolean(mContext, Constant.SHOW_ADD_JOB_LOG, true)) {
            JobLogDialog.createInstance().show(supportFragmentManager, "JobLogDialog")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(event: RefreshJobLogListEvent) { refresh_layout.refresh() }

    override fun getLayoutId(): Int = R.layout.layout_job_log_list

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so the bus no longer delivers events to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }
}
