/*
 * Shows query orders in four tabbed pages, each a TaoBaoOrderFragment filtered by a status type,
 * and runs a batch delete mode. tabs and fragments are filled in the same order, so one ViewPager
 * index selects both. deleteMode, the title bar's right button and the injected leftText together
 * track that mode. Entering it switches only the visible page to edit, while closing it resets
 * every page, and a page change or a successful delete closes it. The DeleteCallBack overrides
 * show or hide the delete button only for the visible tab's type.
 */
package com.ralrevel.kotlin.modules.taobao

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
import com.ralrevel.price.data.TaoBaoInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

/** 淘宝订单界面*/
class TaoBaoOrderActivity : MVPActivity(), DeleteCallBack {

    lateinit var leftText: TextView
    /**
     * True while the visible page is in edit mode; decides whether the right button enters or
     * closes that mode.
     */
    var deleteMode = false
    /**
     * Index-aligned with tabs; filled once in initViews and never replaced.
     */
    var fragments = mutableListOf<TaoBaoOrderFragment>()
    /**
     * Each TabInfo pairs a title with the type string passed to its fragment and compared in
     * hideDelete and showDelete.
     */
    var tabs = mutableListOf<TabInfo>()

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        setTitleText(pick(title.isNullOrBlank(), TaoBaoOrderHelper.sourceType, title))
        // The check avoids a second registration; paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence = tabs[position].title

            override fun getItem(position: Int): Fragment = fragments[position]

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int = fragments.size
        }

        tab_layout.setTabsFromPagerAdapter(adapter)

        tab_layout.setBackgroundColor(resources.getColor(R.color.white))

        tabs.add(TabInfo("全部", "0"))
        tabs.add(TabInfo("查询中", "3"))
        tabs.add(TabInfo("报告已出", "4"))
        tabs.add(TabInfo("查询失败", "-1"))

        // One fragment per tab, created in tab order, each given its tab's type under the "type"
        // argument.
        for (tab in tabs) {
            val fragment = TaoBaoOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", tab.type)
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        view_pager.adapter = adapter

        // With four pages, the current one plus three offscreen keeps every fragment alive.
        view_pager.offscreenPageLimit = 3

        tab_layout.setupWithViewPager(view_pager)

        val tab = intent.getStringExtra("tab")

        // A missing extra opens the first tab; a non-numeric one makes toInt throw
        // NumberFormatException.
        view_pager.currentItem = tab?.toInt() ?: 0

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Leaving a page ends delete mode and hides the button until showDelete is called
                // for the new tab.
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].refreshList()
            }
        })


        titleBar.setRightClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                if (deleteMode) closeDeletion()
                else TaoBaoOrderActivity@ enterDeleteMode()
            }
        })

        titleBar.setRightButtonText("删除")

        // Select-all and reset text, placed at the title bar's left as a 48dp square with a 10dp
        // inset. It stays hidden until delete mode, where it takes the place of the hidden left
        // button.
        leftText = TextView(context)

        leftText.gravity = Gravity.CENTER

        leftText.textSize = 16f

        leftText.setTextColor(Color.WHITE)

        val lp = RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 48f), DensityUtil.dpToPx(context, 48f))

        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.setMargins(DensityUtil.dpToPx(context, 10f), 0, 0, 0)

        titleBar.addView(leftText, lp)

        leftText.goneView()

        tv_delete.onClick {
            EventTracker(context).add("来源", "我的车源-已联系列表")
                    .add("个人车源-批量删除车源")

            val infoIds = fragments[view_pager.currentItem].selectedItems

            // Checked first because reduce below throws on an empty sequence.
            if (infoIds.isEmpty()) {
                showMessage("未选中查询记录")
                return@onClick
            }

            // Joins order ids with commas, e.g. ids 12 and 15 give "12,15".
            val idString = infoIds.asSequence().map { it.orderId }.reduce { acc, s -> "$acc,$s" }

            // On success, leave delete mode and reload the visible page.
            TaoBaoOrderHelper.deleteOrders(idString, this@TaoBaoOrderActivity) {
                closeDeletion()
                fragments[view_pager.currentItem].refreshList()
            }
        }
    }

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")

        titleBar.leftButton.visibility = View.VISIBLE

        leftText.goneView()

        deleteMode = false

        // Resets every page, not only the visible one.
        fragments.forEach { it.switchEditMode(deleteMode) }

        tv_delete.goneView()
    }

    private fun enterDeleteMode() {
        titleBar.setRightButtonText("取消")

        titleBar.leftButton.visibility = View.GONE

        showCheckAll()

        leftText.showView()

        deleteMode = true

        // Only the visible page enters edit mode; the page listener closes the mode before any
        // page switch.
        fragments[view_pager.currentItem].switchEditMode(deleteMode)

        tv_delete.showView()
    }

    /**
     * showCheckAll and showReset swap leftText's label and listener, so taps alternate between
     * selecting all and clearing.
     */
    override fun showCheckAll() {
        leftText.text = "全选"
        leftText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                fragments[view_pager.currentItem].selectAll()
                showReset()
            }
        })
    }

    override fun showReset() {
        leftText.text = "重置"
        leftText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                fragments[view_pager.currentItem].clearSelection()
                showCheckAll()
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_personal_info_query_order

    override fun hideDelete(type: String) {
        // Ignored unless the type matches the visible tab.
        if (tabs[view_pager.currentItem].type != type) return
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        // Never shows the button on the second tab (type "3"), even when that tab is visible.
        if (tabs[view_pager.currentItem].type == type && type != tabs[1].type)
            titleBar.showRightButton()
    }

    /**
     * Any TaoBaoInfo posted on the default EventBus closes this screen.
     */
    @Subscribe
    fun reQuery(infoEvent: TaoBaoInfo) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

}
