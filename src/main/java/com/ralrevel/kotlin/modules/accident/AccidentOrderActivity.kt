/*
 * Lists accident-order query records on four tabbed pages, one AccidentOrderFragment per tab, and
 * runs a batch-delete mode across them. initViews fills tabInfos and fragments in the same order,
 * so index i of either list describes the same page, and a pager adapter reads both lists on
 * demand. The title bar's right button toggles delete mode, a left text view switches between
 * select-all and reset, and the delete bar sends the selected order ids as one request. Page
 * changes, finished deletions and UpdateOrderListEvent posts each reload the page being shown.
 */
package com.ralrevel.kotlin.modules.accident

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
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk27.coroutines.onClick

class AccidentOrderActivity : MVPActivity(), DeleteCallBack {
    /**
     * Parallel to tabInfos: entry i is the fragment for tab i, and both lists are filled once in
     * initViews.
     */
    var fragments = mutableListOf<AccidentOrderFragment>()
    /**
     * Entering delete mode turns on edit mode only in the current fragment, while closeDeletion
     * turns it off in every fragment.
     */
    var deleteMode = false
    lateinit var leftTextView: TextView
    var tabInfos = mutableListOf<TabInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info_query_order
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // A null or blank title extra falls back to the fixed default title.
        var title = intent.getStringExtra("title")
        setTitleText(title.isNullOrBlank().pick("事故车查询", title))
        // EventBus throws if the same subscriber registers twice, and the check prevents that;
        // onDestroy undoes the registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The adapter reads fragments and tabInfos lazily, so it can be built before the lists are
        // filled, as long as both are complete when view_pager.adapter is set.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun getPageTitle(position: Int): CharSequence {
                return tabInfos[position].title
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        tabInfos.add(
            TabInfo(
                "全部",
                "0"
            )
        )
        tabInfos.add(
            TabInfo(
                "查询中",
                "3"
            )
        )
        tabInfos.add(
            TabInfo(
                "报告已出",
                "2"
            )
        )
        tabInfos.add(
            TabInfo(
                "查询失败",
                "-1"
            )
        )
        // Each fragment receives its tab's type string under the "type" argument; for example, the
        // third tab passes "2".
        tabInfos.forEach {
            val fragment = AccidentOrderFragment()
            val arguments = Bundle()
            arguments.putString("type", it.type)
            fragment.arguments = arguments
            fragments.add(fragment)
        }
        view_pager.adapter = adapter
        // With four pages and a limit of 3, every fragment stays attached, so closeDeletion and
        // the page callbacks can reach all of them.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        // The "tab" extra holds a page index as text, and page 0 opens when it is absent.
        view_pager.currentItem = Integer.parseInt(intent.getStringExtra("tab") ?: "0")
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Leaving a page ends delete mode and hides the delete button, which stays hidden
                // until showDelete is called with the new page's type.
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].refreshList()
            }
        })
        titleBar.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (deleteMode) {
                    closeDeletion()
                } else {
                    enterDeletion()
                }
            }
        })
        titleBar.setRightButtonText("删除")
        // A 48dp square, vertically centred 10dp from the title bar's left edge, shown only in
        // delete mode, where it replaces the hidden left button.
        leftTextView = TextView(context)
        leftTextView.gravity = Gravity.CENTER
        leftTextView.textSize = 16f
        leftTextView.setTextColor(Color.WHITE)
        val lp = RelativeLayout.LayoutParams(
            DensityUtil.dip2px(context, 48f),
            DensityUtil.dip2px(context, 48f)
        )
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.setMargins(DensityUtil.dip2px(context, 10f), 0, 0, 0)
        titleBar.addView(leftTextView, lp)
        leftTextView.goneView()
        tv_delete.onClick {
            //删除记录
            EventTracker(context)
                .addParam("来源", "我的车源-已联系列表")
                .onEvent("个人车源-批量删除车源")
            val selected = fragments[view_pager.currentItem].selectedList
            // This check also ensures that reduce below gets at least one element, because reduce
            // throws on an empty list.
            if (selected.isEmpty()) {
                showToast("未选中查询记录")
                return@onClick
            }
            // Order ids are joined with commas, so ids 7, 9 and 12 become "7,9,12".
            val info_id = selected.map { accidentOrder ->
                accidentOrder.order_id
            }.reduce { acc, s -> "$acc,$s" }
            // The trailing lambda ends delete mode and reloads only the current page.
            AccidentOrderManager.deleteAccident(info_id, this@AccidentOrderActivity) {
                closeDeletion()
                fragments[view_pager.currentItem].refreshList()
            }
        }
    }

    /**
     * Restores the normal title bar and clears edit mode on every fragment, not only the visible
     * one.
     */
    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        leftTextView.goneView()
        deleteMode = false
        fragments.forEach { it.setEditMode(deleteMode) }
        tv_delete.goneView()
    }

    /**
     * Always starts with the select-all label, whatever the previous selection was.
     */
    private fun enterDeletion() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        showCheckAll()
        leftTextView.showView()
        deleteMode = true
        fragments[view_pager.currentItem].setEditMode(deleteMode)
        tv_delete.showView()
    }

    /**
     * showCheckAll and showReset alternate: each click acts on the current page and then installs
     * the other label and listener.
     */
    override fun showCheckAll() {
        leftTextView.text = "全选"
        leftTextView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragments[view_pager.currentItem].selectAll()
                    showReset()
                }
            }
        )
    }

    override fun showReset() {
        leftTextView.text = "重置"
        leftTextView.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    fragments[view_pager.currentItem].clearSelection()
                    showCheckAll()
                }
            }
        )
    }

    override fun hideDelete(type: String) {
        // Calls whose type differs from the current tab's type are ignored, so a page that is not
        // showing cannot change the button.
        if (tabInfos[view_pager.currentItem].type != type) return
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        if (tabInfos[view_pager.currentItem].type != type) return
        titleBar.showRightButton()
    }

    /**
     * Delivered on the main thread, and reloads only the page being shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        fragments[view_pager.currentItem].refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
