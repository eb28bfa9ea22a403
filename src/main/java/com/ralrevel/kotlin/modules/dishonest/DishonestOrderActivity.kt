/*
 * Shows query orders on four tabbed pages, each a DishonestOrderFragment created with a status
 * type from the tab list, and runs one delete mode across them. The title bar's right button
 * toggles delete mode. openDeletion puts only the current fragment into edit mode, while
 * closeDeletion resets every fragment. The left text switches between select-all and reset for the
 * current page. The bottom delete view joins the selected order ids and sends them to
 * DishonestOrderApi.deleteOrders, then reloads the page. Any DishonestInfo event posted on
 * EventBus closes the screen.
 */
package com.ralrevel.kotlin.modules.dishonest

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
import com.ralrevel.price.data.DishonestInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

class DishonestOrderActivity : MVPActivity(), DeleteCallBack {
    /**
     * The right button listener reads this flag to decide whether to open or close delete mode.
     */
    var isDeleteMode = false
    /**
     * fragments and tabs are parallel lists, so index i in both is page i. The adapter reads them
     * only when asked, which is why they are filled before view_pager.adapter is set.
     */
    var fragments: MutableList<DishonestOrderFragment> = mutableListOf()
    var tabs: MutableList<TabInfo> = mutableListOf()
    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        setTitleText(if (title.isNullOrBlank()) DishonestOrderApi.queryTitle else title)
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return tabs[position].title
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount(): Int {
                return fragments.size
            }
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        // Each type is passed to its fragment as the "type" argument, and hideDelete and
        // showDelete compare against these same strings.
        tabs.add(TabInfo("全部", "0"))
        tabs.add(TabInfo("查询中", "3"))
        tabs.add(TabInfo("报告已出", "4"))
        tabs.add(TabInfo("查询失败", "-1"))

        for (item in tabs) {
            val fragment = DishonestOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", item.type)
            fragment.arguments = bundle
            fragments.add(fragment)
        }

        view_pager.adapter = adapter
        // With four pages, a limit of 3 keeps every page alive next to the current one.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        // The "tab" extra is a page index, not a status type: "2" opens the third tab. A
        // non-numeric value makes toInt throw.
        val tab = intent.getStringExtra("tab") ?: "0"
        view_pager.currentItem = tab.toInt()
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Switching pages leaves delete mode and hides the right button until showDelete is
            // called for the new page, then reloads that page.
            override fun onPageSelected(position: Int) {
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].reloadList()
            }

        })


        titleBar.apply {
            setRightClickListener(View.OnClickListener {
                if (!isDeleteMode) {
                    openDeletion()
                } else
                    closeDeletion()

            })
            setRightButtonText("删除")
        }
        // leftText is lateinit, so it must be assigned here before closeDeletion, showCheckAll or
        // showReset touch it.
        leftText = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        titleBar.addView(leftText, RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 48F), DensityUtil.dp2px(context, 48F)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.dp2px(context, 10F), 0, 0, 0)
        })
        leftText.goneView()

        tv_delete.onClick {
            EventTracker(context).addParam("来源", "我的车源-已联系列表")
                    .report("个人车源-批量删除车源")
            val items = fragments[view_pager.currentItem].selectedItems

            // This check also protects reduce, which throws on an empty list. The ids "12" and
            // "15" join to "12,15".
            if (items.isEmpty()) {
                showMessage("未选中查询记录")
            } else {
                // Order ids of the selected records, comma separated
                val ids = items.map { it.orderId }.reduce { acc, s -> "$acc,$s" }
                // When the delete succeeds, the callback leaves delete mode and reloads the page
                // that is visible at that moment.
                DishonestOrderApi.deleteOrders(ids, this@DishonestOrderActivity) {
                    closeDeletion()
                    fragments[view_pager.currentItem].reloadList()

                }
            }
        }
    }

    lateinit var leftText: TextView
    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        leftText.goneView()
        isDeleteMode = false
        // All fragments are reset, not just the current one, because closeDeletion runs on a page
        // change after the old page was put in edit mode.
        fragments.forEach { it.switchEditMode(isDeleteMode) }
        tv_delete.goneView()
    }


    private fun openDeletion() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        // Delete mode always starts with the left text offering select-all.
        showCheckAll()
        leftText.showView()
        isDeleteMode = true
        fragments[view_pager.currentItem].switchEditMode(isDeleteMode)
        tv_delete.showView()
    }

    /**
     * showCheckAll and showReset each rebind the same listener, so every tap on leftText acts on
     * the current page and flips to the other state.
     */
    override fun showCheckAll() {
        leftText.text = "全选"
        leftText.setOnClickListener {
            fragments[view_pager.currentItem].selectAllItems()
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

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_info_query_order
    }


    override fun hideDelete(type: String) {
        // Only a callback whose type matches the visible page changes the button.
        if (tabs[view_pager.currentItem].type != type)
            return
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        // tabs[1] is the "3" in-progress tab, so the delete button is never shown there.
        if (tabs[view_pager.currentItem].type == type && type != tabs[1].type)
            titleBar.showRightButton()
    }

    /**
     * Any DishonestInfo event closes this screen through onBackPressed.
     */
    @Subscribe
    fun reQuery(event: DishonestInfo) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the guarded registration in initViews.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
