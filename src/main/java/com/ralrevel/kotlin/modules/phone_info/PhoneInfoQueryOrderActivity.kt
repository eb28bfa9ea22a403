/*
 * Hosts a tabbed list of phone-info query orders, with one PhoneInfoQueryOrderFragment per status
 * tab, plus a batch-delete mode toggled from the title bar. initViews builds the tabs and
 * fragments, attaches them to a ViewPager and adds a left-side text button used for select-all and
 * reset. The isDeleting flag is shared by the title-bar toggle, the page-change listener and
 * closeDeletion, and changing pages leaves delete mode. Fragments report back through
 * DeleteCallBack to show or hide the delete button for their type, and a PhoneInfo event on the
 * EventBus closes the screen.
 */
package com.ralrevel.kotlin.modules.phone_info

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.visible
import com.ralrevel.price.R
import com.ralrevel.price.data.PhoneInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

class PhoneInfoQueryOrderActivity: MVPActivity() , DeleteCallBack {

    /**
     * True while multi-select deletion is active; only startDeletion and closeDeletion change it.
     */
    var isDeleting = false
    /**
     * Assigned in initViews before any click can reach closeDeletion, showCheckAll or showReset.
     */
    lateinit var leftText: TextView


    override fun getLayoutId() = R.layout.activity_personal_info_query_order

    override fun initData() {
    }



    /**
     * Shares indices with tabs: fragment i is created with tabs[i].type, and both lists are read
     * with view_pager.currentItem.
     */
    var fragments: MutableList<PhoneInfoQueryOrderFragment> = arrayListOf()
    var tabs: MutableList<TabInfo> = mutableListOf()

    override fun initViews(savedInstanceState: Bundle?) {

        // Falls back to the default title when the extra is missing or blank.
        setTitleText(intent.getStringExtra("title").let { if (it.isNullOrBlank()) "运营商报告" else it })
        // The check keeps the activity from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence = tabs[position].title

            override fun getItem(position: Int) = fragments[position]

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
            }

            // The count comes from fragments, so the adapter is set on view_pager only after the
            // loop below has filled the list.
            override fun getCount() = fragments.size
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        // The second value is the type handed to each fragment; list order sets the page index.
        tabs.add(TabInfo("全部", "0"))
        tabs.add(TabInfo("查询中", "3"))
        tabs.add(TabInfo("报告已出", "4"))
        tabs.add(TabInfo("查询失败", "-1"))
        for (tab in tabs) {
            val fragment = PhoneInfoQueryOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", tab.type)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        view_pager.adapter = adapter
        // A limit of 3 keeps all four pages alive beside the current one.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        // The extra is a page index, so "2" opens the 报告已出 tab.
        val tab = intent.getStringExtra("tab") ?: "0"
        view_pager.currentItem = tab.toInt()
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // The right button stays hidden until the new page's fragment calls showDelete, and
            // that page's list is reloaded.
            override fun onPageSelected(position: Int) {
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].refreshList()
            }
        })

        titleBar.setRightClickListener {
            if(isDeleting){
                closeDeletion()
            }else {
                startDeletion()
            }
        }
        titleBar.setRightButtonText("删除")

        // Shown in place of the back button while deleting.
        leftText = TextView(context)
        leftText.gravity = Gravity.CENTER
        leftText.textSize = 16f
        leftText.setTextColor(Color.WHITE)
        val params = RelativeLayout.LayoutParams(DensityUtil.dpToPx(context, 48f), DensityUtil.dpToPx(context, 48f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.setMargins(DensityUtil.dpToPx(context, 10f), 0, 0, 0)
        titleBar.addView(leftText, params)
        leftText.gone()
        tv_delete.onClick {
            EventTracker(context)
                    .addParam("来源", "我的车源-已联系列表")
                    .track("个人车源-批量删除车源")

            // Only the visible fragment's selection is deleted.
            val selectedItems = fragments[view_pager.currentItem].selectedItems
            if (selectedItems.isEmpty()) {
                showMessage("未选中查询记录")
                return@onClick
            }
            // Joins the ids with commas, so orders "12" and "15" give "12,15"; reduce needs a
            // non-empty list, which the check above ensures.
            val ids = selectedItems.map {
                it.getOrderId()
            }.reduce { acc, s -> "$acc,$s" }
            // After deletion, delete mode ends and the visible list is reloaded.
            CarrierOrderHelper.deleteOrder(ids, this@PhoneInfoQueryOrderActivity) {
                closeDeletion()
                fragments[view_pager.currentItem].refreshList()
            }
        }
    }

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        leftText.gone()
        isDeleting = false
        // Every fragment leaves multi-select here, while startDeletion switches only the visible
        // one.
        fragments.forEach { it.switchMultiSelect(isDeleting) }
        tv_delete.gone()
    }

    private fun startDeletion() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        showCheckAll()
        leftText.visible()
        isDeleting = true
        fragments[view_pager.currentItem]
                .switchMultiSelect(isDeleting)
        tv_delete.visible()
    }

    /**
     * showCheckAll and showReset each install the other's click listener, so the left text
     * alternates between select-all and clear.
     */
    override fun showCheckAll() {
        leftText.text = "全选"
        leftText.setOnClickListener {
            fragments[view_pager.currentItem].setSelectedItemsAll()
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
        // Calls from fragments not on the visible page are ignored, matched by type.
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        // records that are still being queried cannot be deleted
        if (type != tabs[1].type) {
            titleBar.showRightButton()
        }
    }

    /**
     * Any PhoneInfo posted to the default bus makes this screen go back.
     */
    @Subscribe
    fun reQuery(event: PhoneInfo) {
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in initViews.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
