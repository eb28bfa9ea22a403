package com.ralrevel.kotlin.modules.mortgage

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity

/**
 * Order list of the mortgage status check: one MortgageOrderFragment a status tab, with batch deletion
 * from the title bar. "title" names the screen; "fromCode" goes to each fragment, which passes it on when
 * an order is opened (1: back to the query screen that opened this list).
 */
class MortgageOrderActivity : MVPActivity(), DeleteCallBack {

    private val tabs = listOf(TabInfo("全部", "0"), TabInfo("待支付", "1"), TabInfo("查询中", "3"), TabInfo("报告已出", "2"))
    private val fragments = mutableListOf<MortgageOrderFragment>()
    private val viewPager by lazy { findViewById<ViewPager>(R.id.view_pager) }
    private val tvDelete by lazy { findViewById<TextView>(R.id.tv_delete) }
    private var isDeleting = false
    private var selectingPage = 0

    override fun getLayoutId() = R.layout.activity_personal_info_query_order

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title").takeUnless { it.isNullOrBlank() } ?: "抵押状态核验记录")
        for (tab in tabs) {
            fragments.add(MortgageOrderFragment().apply {
                arguments = Bundle().apply {
                    putString("type", tab.type)
                    putInt("fromCode", intent.getIntExtra("fromCode", 0))
                }
            })
        }
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence = tabs[position].title
            override fun getItem(position: Int) = fragments[position]
            override fun getCount() = fragments.size
        }
        viewPager.offscreenPageLimit = tabs.size - 1
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(viewPager)
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (isDeleting) fragments[selectingPage].toggleSelecting(false)
                closeDeletion()
                fragments[position].refreshList()
            }
        })
        titleBar.setRightButtonText("删除")
        titleBar.setRightClickListener(View.OnClickListener { if (isDeleting) closeDeletion() else startDeletion() })
        tvDelete.setSingleClickListener {
            val selected = fragments[viewPager.currentItem].getSelectedOrders()
            if (selected.isEmpty()) {
                showMessage("未选中查询记录")
                return@setSingleClickListener
            }
            MortgageOrderActions.deleteOrders(selected.joinToString(",") { it.orderId }, this) {
                closeDeletion()
                fragments[viewPager.currentItem].refreshList()
            }
        }
    }

    override fun initData() {
    }

    private fun startDeletion() {
        isDeleting = true
        titleBar.setRightButtonText("取消")
        selectingPage = viewPager.currentItem
        fragments[viewPager.currentItem].toggleSelecting(true)
        tvDelete.showView()
    }

    override fun closeDeletion() {
        isDeleting = false
        titleBar.setRightButtonText("删除")
        fragments[viewPager.currentItem].toggleSelecting(false)
        tvDelete.goneView()
    }

    /** The fragment tells whether all its rows are selected; this screen has no select-all control to switch. */
    override fun showCheckAll() {
    }

    override fun showReset() {
    }

    override fun showDelete(type: String) {
        if (tabs[viewPager.currentItem].type == type) titleBar.showRightButton()
    }

    override fun hideDelete(type: String) {
        if (tabs[viewPager.currentItem].type == type) titleBar.hideRightButton()
    }
}
