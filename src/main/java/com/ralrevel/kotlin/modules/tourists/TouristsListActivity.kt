/*
 * Shows a pull-to-refresh list of buyer leads (TouristsInfo) and hands loading, deleting, calling
 * and contact checks to ContactPresenter, which reports back through the TouristsListView
 * callbacks. onDataLoaded parses the returned JSON with Gson and gives the list to RefreshLayout,
 * whose adapter renders each row through bindView. The persenter field is lateinit and set only in
 * initPresenter, so initPresenter must run before initData, bindView or onRestart use it. Both the
 * manager button and the empty view's button open the booking screen, whose result triggers a
 * reload.
 */
package com.ralrevel.kotlin.modules.tourists

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.help.VipChecker
import com.ralrevel.kotlin.util.type.fromJson
import com.ralrevel.price.R
import com.ralrevel.price.data.TouristsInfo
import com.ralrevel.price.modules.MVPActivity
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.NoDataView
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.startActivity

class TouristsListActivity : MVPActivity(), TouristsListView {

    lateinit var persenter: ContactPresenter

    fun initPresenter() {
        persenter = ContactPresenter(this)
    }

    override fun getLayoutId(): Int = R.layout.activity_tourists_list

    override fun initViews(savedInstanceState: Bundle?) {
        initPresenter()
        setTitleText("买车客源")
        titleBar.showRightButton()
        titleBar.setRightButtonText("已联系")
        titleBar.setRightClickListener(View.OnClickListener {
            // The navigation is passed as the callback to VipChecker.checkOptionalPackage, so it
            // happens only when that check invokes it.
            VipChecker.checkOptionalPackage(mContext, 4, true) {
                startActivity<TouristsContactedListActivity>()
            }
        })
        findViewById<View>(R.id.tourists_manager)
                .setOnClickListener {
                    startBooking()
                }
        val refreshLayout = findViewById<RefreshLayout>(R.id.refresh_layout)
        // The converter casts the adapter's holder to Holder so each row is filled by bindView
        // with its TouristsInfo.
        val adapter = ListViewAdapter<TouristsInfo>(mContext)
                .setLayoutId(R.layout.item_tourists_list)

        refreshLayout
                .setAdapter(
                    adapter.setConverter { holder, item -> bindView(holder as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyView(NoDataView(mContext)
                        .setButtonBackground(R.drawable.round_btn)
                        .setButtonClickListener { startBooking() })
                .setEmptyTitle("暂无买车客源，添加或修改客源管理条件获取专属买车客源")
                .setEmptySubtitle("客源管理")
                .setEmptyImage(R.drawable.img_no_car_tourists)
                .setRefreshListener { persenter.loadList(true) }
    }

    override fun initData() {
        stopRefreshing()
        persenter.loadList(true)
    }

    fun bindView(holder: Holder, item: TouristsInfo) {
        if (item.tel.isNotEmpty()) {
            // Last four digits of the phone number
            holder.setText(R.id.title, "尾号${item.tel.substring(7, 11)}用户的求购意向：${item.seriesName}")
        }
        holder.setText(R.id.text, persenter.joinNonEmpty(item.cityName, item.price, item.extraInfo))
        holder.setText(R.id.time, item.createTime)
        holder.setOnClickListener(R.id.delete) {
            VipChecker.checkOptionalPackage(mContext, 4, true) {
                persenter.showDeleteDialog(mContext, "确认删除此客源?", item.sourceId)
            }
        }
        holder.setOnClickListener(R.id.call) {
            // Tracking runs before the VIP check, so every tap is counted even when the check does
            // not run the call dialog.
            EventTracker(mContext).setParam("来源", "买车客源").track("买车客源_电话联系")
            VipChecker.checkOptionalPackage(mContext, 4, true) {
                persenter.showCallDialog(this@TouristsListActivity, item.tel, item.sourceId)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Runs each time the activity restarts after being stopped, so contacted state is checked
        // again when the user comes back to this screen.
        persenter.checkContacted(mContext)
    }

    /**
     * Puts RefreshLayout into its refreshing state; callers invoke it just before
     * persenter.loadList.
     */
    override fun stopRefreshing() {
        findViewById<RefreshLayout>(R.id.refresh_layout)
                .showRefreshing()
    }

    override fun onDataLoaded(success: Boolean, data: String) {
        val gson = Gson()
        // When parsing gives null, nothing changes: the list and the manager button keep their
        // current state.
        val ls: List<TouristsInfo>? = gson.fromJson<List<TouristsInfo>>(data)
        if (ls != null) {
            findViewById<RefreshLayout>(R.id.refresh_layout).setData(ls)
            if (ls.isNotEmpty()) {
                // A non-empty result turns hasMore off, so the list stops paging after this one
                // load.
                findViewById<RefreshLayout>(R.id.refresh_layout).updateHasMore(false)
            }
            if (ls.isNullOrEmpty()) {
                // When the list is empty, the empty view's own button opens the same booking flow,
                // so the manager button is hidden.
                findViewById<View>(R.id.tourists_manager).visibility = View.GONE
            } else {
                findViewById<View>(R.id.tourists_manager).visibility = View.VISIBLE
            }
        }
    }

    /**
     * The subscription is bound to DESTROY, so a result that arrives after the activity is
     * destroyed is dropped; without sub_data, the activity finishes only when finishIfNoResult is
     * true.
     */
    fun startBooking(finishIfNoResult: Boolean = false) {
        val intent = Intent(this, TouristsBookActivity::class.java)
        ActivityResultLauncher.with(this)
            .startForResult(intent, "sub_type" to "cust")
            .compose(bindUntilEvent(ActivityEvent.DESTROY))
            .subscribe { data ->
                val subData = data.getStringExtra("sub_data")
                if (subData != null) {
                    stopRefreshing()
                    persenter.loadList(true, subData)
                } else if (finishIfNoResult) {
                    finish()
                }
            }
    }

    override fun onLoadError(code: Int) {
        findViewById<View>(R.id.tourists_manager).visibility = View.GONE
        // Code 20 is shown as an empty list with the empty view, while any other code shows
        // RefreshLayout's request error.
        if (code != 20) {
            findViewById<RefreshLayout>(R.id.refresh_layout)
                    .onRequestError()
        } else {
            findViewById<RefreshLayout>(R.id.refresh_layout)
                    .setData(ArrayList<TouristsInfo>())
        }
    }
}
