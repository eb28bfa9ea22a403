/*
 * Implements a screen for searching past vehicle price reports by model name, with one tab for
 * each report type. Typing (debounced) or pressing the search key triggers refresh_layout, which
 * calls fetchRecords to load a paged list from the server; bindViewData fills each row and routes
 * taps to the matching report screen. When the search box is empty, a tag panel shows recent
 * keywords. These are kept per report type in shared preferences as a JSON array, written by
 * saveSearchKeyword and read by loadHistoryTags. The fields reportType and page are shared state:
 * the tab listener sets reportType, and fetchRecords both reads and advances page.
 */
package com.ralrevel.kotlin.modules.pricetool

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.AbsListView
import android.widget.TextView
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.commonboot.extend.hideKeyboard
import com.ralrevel.commonboot.extend.showKeyboard
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.removeShared
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.data.AssessRecordInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.DensityUtils
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.NetSchedulersTransformer
import com.chenenyu.router.Router
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_price_history_search.*
import com.trello.rxlifecycle.android.ActivityEvent
import rx.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.toast
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.lang.reflect.ParameterizedType
import java.text.DecimalFormat
import java.text.MessageFormat
import java.util.concurrent.TimeUnit

/**
 * All setup happens in initViews. The tab listener is registered before the initial tab is
 * selected, so that selection can already change reportType.
 */
class PriceHistorySearchActivity : MVPActivity() {
    /**
     * This prefix is joined with reportType to form the preference key, so each tab keeps a
     * separate keyword history.
     */
    val historyKeyPrefix = "PriceHistorySearchKey"
    /**
     * The tab listener sets this value. It is sent as the report_type query parameter and also
     * picks the history key. The default matches the first tab.
     */
    var reportType = "eval_price"
    /**
     * This is the next page to request. A refresh resets it to 1, and each successful response
     * increments it.
     */
    var page = 1

    override fun initViews(savedInstanceState: Bundle?) {
        rootLayout.removeView(titleBar)
        et_search.hint = "请输入车型名称"
        RxTextView.editorActions(et_search)
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe {
                    // Action id 3 is EditorInfo.IME_ACTION_SEARCH. Blank input is ignored.
                    // Otherwise the list is refreshed, the history panel hidden, the keyword saved
                    // under the current tab, and the keyboard closed.
                    if (it != null && it == 3) {
                        if (et_search.text.toString().trim().isNotEmptyStr()) {
                            refresh_layout.refresh()
                            showHistoryPanel()
                            saveSearchKeyword(et_search.text.toString().trim())
                            KeyboardUtil.hideSystemKeyboard(this@PriceHistorySearchActivity, et_search)
                        }
                    }
                }
        // The delete icon is toggled inside map, before the debounce, so it reacts on every
        // keystroke. The search itself waits for 200 ms without typing.
        RxTextView.textChanges(et_search)
                .map {
                    iv_del.visibility = if (it.toString().trim().isEmptyStr()) View.GONE else View.VISIBLE
                    it
                }
                .debounce(200L, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe({
                    // Text longer than 20 characters is cut to its first 20, with the cursor at
                    // the end. For example, 23 characters become 20. The setText call emits a new
                    // change event, so that later event runs the search with the shortened text.
                    if (it.length > 20) {
                        toast("当前仅支持20个字符以下的搜索")
                        et_search.setText(et_search.text.subSequence(0, 20).toString())
                        et_search.setSelection(20)
                        return@subscribe
                    }
                    // Empty text brings back the history panel instead of querying with a blank
                    // model_name.
                    if (it.toString().trim().isEmptyStr()) {
                        refreshHistoryView()
                        return@subscribe
                    }
                    refresh_layout.refresh()
                    showHistoryPanel()
                }, { it.printStackTrace() })
        iv_del.onClick {
            // Clearing the text fires textChanges, and its empty branch then shows the history
            // again.
            showKeyboard(et_search)
            et_search.setText("")
        }
        tv_cancel.onClick {
            finish()
        }
        tv_clear.onClick {
            DialogBuilder2(context).hideTitleBar()
                    .setMessage("是否删除所有搜索记录？\n删除后所有历史搜索记录将会清空")
                    .setSureText2("删除").setSureColor(R.color.blue_2a8cff)
                    .setSureListener(View.OnClickListener {
                        // Only the current tab's history is removed; the other report types keep
                        // their keywords. The tags are reloaded right away so the empty-state view
                        // appears.
                        removeShared(historyKeyPrefix + this@PriceHistorySearchActivity.reportType)
                        loadHistoryTags()
                    }).create().show()
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Tab text is mapped to a report type, and text not listed leaves reportType
            // unchanged. Afterwards, an empty search box reloads that type's history; otherwise
            // the current keyword is queried again under the new type.
            override fun onTabSelected(tab: TabLayout.Tab) {
                @Suppress("IMPLICIT_CAST_TO_CHAR_SEQUENCE")
                when (tab.text) {
                    "免费估值" -> reportType = "eval_price"
                    "精准定价" -> {
                        EventTracker(context)
                                .putParam("来源", "估值页面tab切换")
                                .track("进入精准定价")
                        reportType = "precise_price"
                    }
                    "车况定价" -> reportType = "vehicle_history"
                }
                if (et_search.text.toString().trim().isEmptyStr()) {
                    loadHistoryTags()
                } else {
                    refresh_layout.refresh()
                }
            }
        })
        // When the extra is absent, position 0 is used. An out-of-range index returns null, so no
        // tab is selected. Selecting the tab that is already selected counts as a reselect, which
        // the listener ignores.
        val tabPosition = intent.getIntExtra("tabPosition", 0)
        tab_layout.getTabAt(tabPosition)?.select()

        // The page size of 100 is only a starting value, because fetchRecords replaces it with the
        // server's page_size. Refresh starts again from page 1, while load-more continues from the
        // current page.
        refresh_layout.setAdapter(ListViewAdapter<AssessRecordInfo>(context).setLayoutId(R.layout.assess_record_item).setConverter { h, item -> bindViewData(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyTitle("暂无查询记录").setPageSize(100).setEmptyImage(R.drawable.ic_no_make_price_order)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        fetchRecords(true)
                    }
                }).setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        fetchRecords(false)
                    }
                })
        val listView = refresh_layout.listView
        // The 10 dp divider between report rows is converted to pixels.
        listView.dividerHeight = DensityUtils.dp2px(context, 10f)
        // History is shown on entry, since the search box starts empty.
        refreshHistoryView()
        refresh_layout.setScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
                // State 1 is SCROLL_STATE_TOUCH_SCROLL. Dragging the list closes the keyboard.
                if (scrollState == 1) {
                    KeyboardUtil.hideSystemKeyboard(context, et_search)
                }
            }

            override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            }
        })
        // The request is posted so the keyboard is asked for only after the view is attached.
        et_search.post {
            showKeyboard(et_search)
        }
        // The keyboard is kept visible, and the window resizes so the list is not covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }


    private fun refreshHistoryView() {
        loadHistoryTags()
        ll_history.showView()
    }

    fun loadHistoryTags() {
        // A missing preference falls back to an empty JSON array, so Gson returns an empty list.
        val tagsJson = getSharedString(historyKeyPrefix + reportType) ?: "[]"
        val type = object : TypeToken<List<String>>() {}.type
        // The generic type from the TypeToken is resolved through the type helpers before it is
        // passed to Gson.
        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
        val data: List<String> = Gson().fromJson(tagsJson, rawType)
        // With no history, the empty view is shown, the tip hidden and old tags cleared. The early
        // return skips setting an adapter.
        if (data.isEmpty()) {
            ll_no_history.showView()
            tv_tips.goneView()
            flow_layout.removeAllViews()
            return
        } else {
            ll_no_history.hideView()
        }
        // The tip appears only when the list has reached the cap of 20 kept by saveSearchKeyword.
        if (data.size == 20) {
            tv_tips.showView()
        } else {
            tv_tips.goneView()
        }
        // Each tag is a TextView built in code. Tapping one fills the search box and moves the
        // cursor to the end. That setText fires textChanges, which starts the search.
        flow_layout.adapter = object : TagAdapter<String>(data) {
            override fun getView(parent: FlowLayout, p1: Int, c: String?): View {
                val tvTag = TextView(parent.context)
                tvTag.setTextColor(parent.resources.getColor(R.color.gray333333))
                tvTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                tvTag.setBackgroundResource(R.drawable.round_f2f7fa_radius_13dp)
                tvTag.text = c
                tvTag.onClick {
                    et_search.setText(c)
                    et_search.setSelection(c?.length ?: 0)
                    hideKeyboard(et_search)
                }
                return tvTag
            }
        }
    }


    /**
     * Keeps a most-recent-first list with no duplicates, capped at 20. For example, [a,b,c] plus b
     * becomes [b,a,c]. With 20 entries and a new key, the list grows to 21 and the oldest entry at
     * index 20 is dropped.
     */
    fun saveSearchKeyword(key: String) {
        val historyJson = getSharedString(historyKeyPrefix+ reportType) ?: "[]"
        val type = object : TypeToken<ArrayList<String>>() {}.type
        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
        val history :ArrayList<String> = Gson().fromJson(historyJson, rawType)
        history.remove(key)
        history.add(0,key)
        if(history.size > 20){
            history.removeAt(20)
        }
        putSharedString(historyKeyPrefix+ reportType, JsonUtils.toJson3(history))
    }

    /**
     * Nothing to do here; all setup is in initViews.
     */
    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_price_history_search
    }

    /**
     * This hides the history block so the result list is visible. It is called whenever a search
     * starts.
     */
    private fun showHistoryPanel() {
        ll_history.goneView()

    }

    /**
     * Rows are recycled by the adapter, so the shared views are first reset to a default
     * visibility. The branch for each report type then adjusts them.
     */
    private fun bindViewData(holder: Holder, info: AssessRecordInfo) {
        holder.setText(R.id.tv_name, info.model_name)
        holder.setText(R.id.tv_city, info.city_name)
        holder.setText(R.id.tv_reg_time, info.reg_year + "-" + info.reg_month + "上牌")
        holder.setText(R.id.tv_mile_age, info.mile_age + "万公里")
        // Prices are shown with two decimals. For example, "12.5" becomes "12.50" and "0.8"
        // becomes "0.80". An empty price leaves that text view as it was.
        val df = DecimalFormat("##0.00")
        if (!TextUtils.isEmpty(info.c2b_price)) {
            val price1 = df.format(info.c2b_price.toFloat())
            holder.setText(R.id.tv_price, price1 + "万")
        }
        if (!TextUtils.isEmpty(info.b2c_price)) {
            val price2 = df.format(info.b2c_price.toFloat())
            holder.setText(R.id.tv_price_sell, price2 + "万")
        }
        holder.setText(R.id.tv_timestamp, info.format_time)
        holder.getView<View>(R.id.accident).visibility = View.GONE
        holder.getView<View>(R.id.tv_price).visibility = View.VISIBLE
        holder.getView<View>(R.id.tv_price_tip).visibility = View.VISIBLE
        holder.getView<View>(R.id.b2c_price_layout).visibility = View.VISIBLE
        when (info.report_type) {
            "eval_price" -> {
                holder.getView<View>(R.id.content_body).visibility = View.GONE
                holder.getView<View>(R.id.report_type).visibility = View.GONE
            }
            "vehicle_history" -> {
                holder.getView<View>(R.id.content_body).visibility = View.GONE
                holder.getView<View>(R.id.report_type).visibility = View.GONE
                // For an accident record, the accident marker replaces both price views and the
                // price tip.
                if (info.is_accident()) {
                    holder.getView<View>(R.id.accident).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_price).visibility = View.GONE
                    holder.getView<View>(R.id.tv_price_tip).visibility = View.GONE
                    holder.getView<View>(R.id.b2c_price_layout).visibility = View.GONE
                } else {
                    holder.getView<View>(R.id.accident).visibility = View.GONE
                    holder.getView<View>(R.id.tv_price).visibility = View.VISIBLE
                    holder.getView<View>(R.id.tv_price_tip).visibility = View.VISIBLE
                    holder.getView<View>(R.id.b2c_price_layout).visibility = View.VISIBLE
                }
            }
            "precise_price" -> {
                // Only precise reports show the detail body: transfer count, color and three level
                // badges.
                holder.getView<View>(R.id.content_body).visibility = View.VISIBLE
                holder.getView<View>(R.id.report_type).visibility = View.VISIBLE
                // MessageFormat puts transfer_times into the {0} slot.
                holder.setText(R.id.tv_transfer_times, MessageFormat.format("过户次数：{0}次", info.transfer_times))
                holder.setText(R.id.tv_color, "车身颜色：" + info.color)
                setLevelText(holder.getView<TextView>(R.id.tv_paint), info.surface)
                setLevelText(holder.getView<TextView>(R.id.tv_trim), info.interior)
                setLevelText(holder.getView<TextView>(R.id.tv_work), info.work_state)
            }
        }
        // The selection checkbox is always reset to unchecked when binding.
        holder.setChecked(R.id.cb_select, false)
        // Row taps route by report_type. Free and precise reports both open MakePriceActivity and
        // differ only in the isleft extra; model_id is parsed from a string. vehicle_history
        // reports go through Router, with report_url appended.
        holder.getView<View>(R.id.content_layout).setOnClickListener {
            when (info.report_type) {
                "eval_price" -> {
                    //日志追加
                    EventTracker(context)
                            .putParam("来源", "模糊搜索结果列表页")
                            .track("进入免费估值报告")
                    startActivity(Intent(context, MakePriceActivity::class.java)
                            .putExtra("report_id", info.report_id)
                            .putExtra("isleft", false)
                            .putExtra("brand_name", info.brand_name)
                            .putExtra("model_id", Integer.parseInt(info.model_id))
                            .putExtra("isFirstIn", true))
                }
                "vehicle_history" -> {
                    //日志追加
                    EventTracker(context)
                            .putParam("来源", "模糊搜索结果列表页")
                            .track("进入车况定价报告")
                    Router.build("che300://open/webv/" + info.report_url).go(context)
                }
                "precise_price" -> {
                    //日志追加
                    EventTracker(context)
                            .putParam("来源", "模糊搜索结果列表页")
                            .track("进入精准定价报告")
                    startActivity(Intent(context, MakePriceActivity::class.java)
                            .putExtra("report_id", info.report_id)
                            .putExtra("isleft", true)
                            .putExtra("brand_name", info.brand_name)
                            .putExtra("model_id", Integer.parseInt(info.model_id))
                            .putExtra("isFirstIn", true))
                }
            }
        }
    }

    /**
     * Maps level_a to level_d to a grade label and background. Any other value leaves the text
     * view unchanged.
     */
    private fun setLevelText(textView: TextView, value: String) {
        when (value) {
            "level_a" -> {
                textView.text = "优"
                textView.setBackgroundResource(R.drawable.excellent)
            }
            "level_b" -> {
                textView.text = "良"
                textView.setBackgroundResource(R.drawable.excellent)
            }
            "level_c" -> {
                textView.text = "中"
                textView.setBackgroundResource(R.drawable.excellent)
            }
            "level_d" -> {
                textView.text = "差"
                textView.setBackgroundResource(R.drawable.excellent)
            }
        }
    }

    /**
     * Used by both refresh (isRefresh true) and load-more (false). Both read the trimmed search
     * text and the current reportType at call time.
     */
    private fun fetchRecords(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        // This GET request sends the page number, the model name and the report type.
        HttpUtil.Builder("pro/v1/estimate/history-list")
                .Params("page", Integer.toString(page))
                .Params("model_name", et_search.text.toString().trim())
                .Params("report_type", reportType)
                .Obget()
                .compose(NetSchedulersTransformer.applySchedulers())
                .map { BaseModel(it) }
                .subscribe({
                    // If "list" is missing, data stays null and is still passed to setData or
                    // addData.
                    val info = JsonUtils.getString2(it.data, "list")
                    val data = if (info == null) null else {
                        val type = object : TypeToken<List<AssessRecordInfo>>() {}.type
                        val rawType = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                        Gson().fromJson<List<AssessRecordInfo>>(info, rawType)
                    }
                    // The server's page_size replaces the adapter's page size; when the field is
                    // absent, the value is 100.
                    refresh_layout.setPageSize(Integer.parseInt(JsonUtils.getString2(it.data, "page_size") ?: "100"))
                    // The counter advances only on success. For example, a refresh requests page 1
                    // and leaves page at 2, so the next load-more asks for page 2.
                    page++
                    if (isRefresh) {
                        refresh_layout.setData(data)
                    } else {
                        refresh_layout.addData(data)
                    }
                }, { HttpUtil.showError(this); refresh_layout.onRequestError() })
    }
}
