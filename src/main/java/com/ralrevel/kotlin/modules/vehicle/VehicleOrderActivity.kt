/*
 * Shows vehicle-condition pricing orders in four tabs, each backed by a VehicleOrderFragment that
 * receives its tab's type string as an argument. The activity owns a delete mode shared by the
 * title bar, a left-hand text toggle and the bottom delete button. Entering the mode affects only
 * the current fragment. Closing it resets every fragment, and any page change closes it. Fragments
 * report back through DeleteCallBack to show or hide the right button. An EventBus subscription,
 * registered in initViews and removed in onDestroy, refreshes the visible page on
 * UpdateOrderListEvent.
 */
package com.ralrevel.kotlin.modules.vehicle

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_vehicle_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class VehicleOrderActivity : MVPActivity(), DeleteCallBack {
    /**
     * True while the title bar's right button reads cancel and the current fragment shows
     * selection checkboxes.
     */
    var deleteMode = false
    lateinit var leftText: TextView
    /**
     * Index-aligned with tabs: fragments[i] shows the orders for tabs[i], and the pager's current
     * item indexes both lists.
     */
    var fragments= mutableListOf<VehicleOrderFragment>()
    var tabs= mutableListOf<TabInfo>()
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车况定价订单")
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }
        val pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return tabs[position].title
            }

            override fun getItem(position: Int): Fragment = fragments[position]
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount() = fragments.size
        }
        tab_layout.setTabsFromPagerAdapter(pagerAdapter)


        //改变Tab 的颜色
        tab_layout.setBackgroundColor(this@VehicleOrderActivity.resources.getColor(R.color.white))

        // The type strings are only passed through to the fragments; showDelete below additionally
        // checks tabs[1]'s type.
        tabs.add(TabInfo("全部", ""))
        tabs.add(TabInfo("查询中", "3"))
        tabs.add(TabInfo("报告已出", "2"))
        tabs.add(TabInfo("查询失败", "-1"))

        for (info in tabs) {
            val fragment = VehicleOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", info.type)
            // Every fragment gets the same fromCode, defaulting to 1 when the intent has none.
            bundle.putInt("fromCode",intent.getIntExtra("fromCode",1))
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        val pager = view_pager
        pager.adapter = pagerAdapter
        // With four pages, a limit of 3 keeps every fragment alive, so calls to fragments other
        // than the visible one reach created views.
        pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)

        val tabName = intent.getStringExtra("tab_name")
        if (Util.isValid(tabName)) {
            // Matches the tab titles exactly; an unknown or missing name leaves the pager on page
            // 0.
            when (tabName) {
                "全部" -> {
                    pager.currentItem = 0
                }
                "查询中" -> {
                    pager.currentItem = 1
                }
                "报告已出" -> {
                    pager.currentItem = 2
                }
                "查询失败" -> {
                    pager.currentItem = 3
                }
            }
        }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Leaving a page always ends delete mode, so at most the current fragment is ever
                // in select mode.
                closeDeletion()
                titleBar.hideRightButton()
                // By the time onPageSelected runs, pager.currentItem already equals position, so
                // this refreshes the newly shown page.
                fragments[pager.currentItem].refreshAndScrollTop()

            }

        })
        titleBar.setRightClickListener(View.OnClickListener {
            if (deleteMode) {
                closeDeletion()
            } else {
                enterDeletionMode()
            }
        })
        titleBar.setRightButtonText("删除")//删除

        // A title-bar text that replaces the back button while deleting; it toggles between
        // select-all and reset.
        leftText = TextView(context)
        leftText.gravity = Gravity.CENTER
        leftText.textSize = 16f
        leftText.setTextColor(Color.WHITE)
        val params = RelativeLayout.LayoutParams(
                DensityUtil.dp2px(context, 48f),
                DensityUtil.dp2px(context, 48f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.setMargins(DensityUtil.dp2px(context, 10f), 0, 0, 0)
        titleBar.addView(leftText, params)
        leftText.goneView()

        tv_delete.onClick {
            EventTracker(context)
                    .put("来源", "我的车源-已联系列表")
                    .onEvent("个人车源-批量删除车源")
            val selectedOrders = fragments[pager.currentItem].selectedOrders
            // This guard is required, because reduce below throws on an empty list.
            if (selectedOrders.isEmpty()) {
                showMessage("未选中查询记录")
                return@onClick
            }
            // Joins the ids with commas, e.g. orders 12 and 34 give "12,34".
            val ids: String = selectedOrders.map { it.order_id.toString() }.reduce { acc, i -> "$acc,$i" }
            // After deletion succeeds, the callback leaves delete mode and reloads the page that
            // was visible.
            VehicleOrderHelper.deleteOrder(ids, this@VehicleOrderActivity) {
                closeDeletion()
                fragments[pager.currentItem].refreshAndScrollTop()
            }
        }
    }

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        leftText.goneView()

        deleteMode = false
        // Resets every fragment, not just the current one, so stale selection state cannot survive
        // on other pages.
        fragments.forEach { it.updateSelectMode(deleteMode) }
        tv_delete.goneView()
    }

    private fun enterDeletionMode() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        showCheckAll()
        leftText.showView()

        deleteMode = true
        fragments[view_pager.currentItem].updateSelectMode(deleteMode)
        tv_delete.showView()
    }

    override fun showCheckAll() {
        leftText.text = "全选"
        // Each tap replaces this listener, so the same view alternates between selecting all and
        // clearing the selection.
        leftText.setOnClickListener {
            fragments[view_pager.currentItem].deleteAllSelectable()
            showReset()
        }
    }

    override fun showReset() {
        leftText.text = "重置"
        leftText.setOnClickListener {
            fragments[view_pager.currentItem].clearSelection()
            showCheckAll()
        }
    }

    override fun hideDelete(type: String) {
        // Ignores reports from fragments whose type is not the visible tab's type.
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        if (tabs[view_pager.currentItem].type != type ||
                type == tabs[1].type) {//查询中不可删除
            return
        }
        titleBar.showRightButton()
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        // Runs on the main thread; only the visible page is refreshed, not the other fragments.
        fragments[view_pager.currentItem].refreshAndScrollTop()
    }

    override fun getLayoutId() = R.layout.activity_vehicle_order

}
