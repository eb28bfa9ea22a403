/*
 * Shows authentication query orders in four tabbed pages and a multi-select delete mode over them.
 * initViews gives each page its own fragment carrying a type code, binds the pages to the pager
 * and tab strip, and makes the title bar's right button toggle delete mode. The deleteMode flag, a
 * left-hand select-all/reset label and the tv_delete bar change together in openDeleteMode and
 * closeDeletion. The DeleteCallBack overrides switch that label and show or hide the right button
 * for the visible tab only. Any posted AuthenticationInfo event closes the screen, so the EventBus
 * registration made in initViews is undone in onDestroy.
 */
package com.ralrevel.kotlin.modules.authentication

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
import com.ralrevel.price.data.AuthenticationInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import kotlinx.android.synthetic.main.activity_authentication_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

class AuthenticationOrderActivity : MVPActivity(), DeleteCallBack {

    override fun getLayoutId() = R.layout.activity_authentication_query_order

    override fun initData() {
    }

    var deleteMode = false
    var fragments: MutableList<AuthenticationOrderFragment> = mutableListOf()
    var tabs: MutableList<TabInfo> = mutableListOf()

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText(intent.getStringExtra("title").let { pick(it.isNullOrBlank(), AuthenticationFlow.getAuthenticationType(), it) })
        // EventBus throws when an already registered subscriber registers again, so the check lets
        // initViews run more than once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // The adapter reads fragments and tabs on each call; at setTabsFromPagerAdapter both lists
        // are still empty, and they hold four entries once view_pager.adapter is set.
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getPageTitle(position: Int): CharSequence = tabs[position].title

            override fun getItem(position: Int): Fragment = fragments[position]

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount() = fragments.size
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))

        // List order is page order, and each type string goes to its fragment as the "type"
        // argument; hideDelete and showDelete compare against these codes.
        tabs.add(TabInfo("全部", "0"))
        tabs.add(TabInfo("已支付", "4"))
        tabs.add(TabInfo("待支付", "1"))
        tabs.add(TabInfo("查询失败", "-1"))

        tabs.forEach {
            val fragment = AuthenticationOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", it.type)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        view_pager.adapter = adapter
        // A limit of 3 with four pages keeps every page retained next to the current one.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        // The "tab" extra is a page index, not a type code: "2" opens 待支付, the third page;
        // non-numeric text makes toInt throw.
        val tab = intent.getStringExtra("tab") ?: "0"
        view_pager.currentItem = tab.toInt()
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Changing pages leaves delete mode and hides the right button until showDelete is
            // called with the new tab's type, then reloads the new page.
            override fun onPageSelected(page: Int) {
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].refreshData()
            }
        })

        titleBar.setRightClickListener {
            if (deleteMode) {
                closeDeletion()
            } else {
                openDeleteMode()
            }
        }

        titleBar.setRightButtonText("删除")
        leftTextView = TextView(mContext).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        titleBar.addView(leftTextView, RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 48f), DensityUtil.dp2px(mContext, 48f)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.dp2px(mContext, 10f), 0, 0, 0)
        })
        leftTextView.goneView()
        // deletes the orders selected in the current tab
        tv_delete.onClick() {
            val items = fragments[view_pager.currentItem].selectedItems
            if (items.isEmpty()) {
                showMessage("未选中查询记录")
            } else {
                // Selected ids 12, 15 and 20 become "12,15,20"; reduce throws on an empty list,
                // which the isEmpty branch keeps from reaching here.
                val param = items.map { it.orderId }.reduce { acc, name -> "$acc,$name" }
                // Once the delete finishes, delete mode ends and the current page reloads so
                // removed orders disappear.
                AuthenticationFlow.deleteOrders(param, this@AuthenticationOrderActivity) {
                    closeDeletion()
                    fragments[view_pager.currentItem].refreshData()
                }
            }
        }
    }

    lateinit var leftTextView: TextView

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        leftTextView.goneView()
        deleteMode = false
        // Leaving edit mode is pushed to every fragment, including the one just left.
        fragments.forEach { it.updateEditMode(deleteMode) }
        tv_delete.goneView()
    }

    private fun openDeleteMode() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        showCheckAll()
        leftTextView.showView()
        deleteMode = true
        // Only the visible page switches to edit mode; the other pages keep their state.
        fragments[view_pager.currentItem].updateEditMode(deleteMode)
        tv_delete.showView()
    }

    /**
     * showCheckAll and showReset replace each other's label and click handler, so taps alternate
     * between selecting all and clearing the current page.
     */
    override fun showCheckAll() {
        leftTextView.text = "全选"
        leftTextView.setOnClickListener {
            fragments[view_pager.currentItem].selectAll()
            showReset()
        }
    }

    override fun showReset() {
        leftTextView.text = "重置"
        leftTextView.setOnClickListener {
            fragments[view_pager.currentItem].clearSelection()
            showCheckAll()
        }
    }

    override fun hideDelete(type: String) {
        // A call whose type differs from the visible tab's code is ignored, so another page cannot
        // change the button.
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        titleBar.showRightButton()
    }

    @Subscribe
    fun reQuery(event: AuthenticationInfo) {
        // Any AuthenticationInfo posted on the default bus closes this screen through the back
        // action.
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
