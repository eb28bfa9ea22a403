/*
 * Shows personal-info query orders in four status tabs, one fragment per tab, and runs a
 * batch-delete mode across them. initViews builds the tab descriptors, gives each fragment its
 * tab's type code, wires everything to a pager and opens the tab requested by the intent. The
 * title bar's right button toggles deletion: startDeletion puts the current fragment into edit
 * mode and shows the select-all label and delete bar, while closeDeletion resets every fragment.
 * The delete bar joins the selected order ids, sends them to the delete API, then leaves delete
 * mode and reloads the list.
 */
package com.ralrevel.kotlin.modules.personal_info_query

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.PersonalInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.activity_personal_info_query_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.sdk27.coroutines.onClick

class PersonalInfoQueryOrderActivity : MVPActivity(), DeleteCallBack {
    /**
     * True while batch-delete mode is on; the right-button listener reads it to choose between
     * starting and closing deletion.
     */
    var deleting = false
    /**
     * Kept index-aligned with titles; both are filled before the adapter is attached, and every
     * pager callback indexes them by the current page.
     */
    var fragments: MutableList<PersonalInfoQueryOrderFragment> = mutableListOf()
    var titles: MutableList<TabInfo> = mutableListOf()

    override fun getLayoutId() = R.layout.activity_personal_info_query_order

    override fun initViews(savedInstanceState: Bundle?) {
        var title = intent.getStringExtra("title")
        // The condition is true both when the extra is missing (null compared with false) and when
        // it is blank.
        title = pick(title?.isBlank() != false, "伽马反欺诈", title)
        setTitleText(title)
        // Guarded so the subscription to reQuery is made at most once.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)

        val fragmentAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int) = titles[position].title

            override fun getItem(position: Int) = fragments[position]

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getCount() = fragments.size

        }

        tab_layout.setTabsFromPagerAdapter(fragmentAdapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))

        // Each type code goes to its fragment as the "type" argument and is what hideDelete and
        // showDelete compare against the current tab.
        titles.add(TabInfo("全部", "0"))
        titles.add(TabInfo("已支付", "2"))
        titles.add(TabInfo("待支付", "1"))
        titles.add(TabInfo("查询失败", "-1"))

        // Appends one fragment per title in order, so fragments[i] always belongs to titles[i].
        titles.mapTo(fragments) {
            val fragment = PersonalInfoQueryOrderFragment()
            fragment.arguments = Bundle().apply { putString("type", it.type) }
            fragment
        }

        view_pager.adapter = fragmentAdapter
        tab_layout.setupWithViewPager(view_pager)
        view_pager.currentItem = getIntent().getIntExtra("tab", 0)

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Any page change leaves delete mode, then shows the right button only if the new
            // page's list has items; passing the current tab's own type makes the type check in
            // hideDelete and showDelete pass.
            override fun onPageSelected(position: Int) {
                closeDeletion()
                if (fragments[view_pager.currentItem].isListEmpty())
                    hideDelete(titles[view_pager.currentItem].type)
                else
                    showDelete(titles[view_pager.currentItem].type)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        with(titleBar) {
            setRightClickListener(View.OnClickListener {
                if (deleting)
                    closeDeletion()
                else
                    startDeletion()
            })
            setRightButtonText("删除")
        }
        // Stands in for the back button during deletion: a 48dp square at the left edge with a
        // 10dp margin, hidden until startDeletion.
        left = TextView(context)
        with(left) {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        titleBar.addView(left, RelativeLayout.LayoutParams(
                DensityUtil.dp2px(context, 48f), DensityUtil.dp2px(context, 48f)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.dp2px(context, 10f), 0, 0, 0)
        })
        left.goneView()
        tv_delete.onClick {
            EventTracker(context)
                    .addParam("来源", "我的车源-已联系列表")
                    .report("个人车源-批量删除车源")
            val selectedItems = fragments[view_pager.currentItem].selectedItems
            // Returning here also keeps reduce from running on an empty list, which would throw.
            if (selectedItems.isEmpty()) {
                showToast("未选中查询记录")
                return@onClick
            }
            // order ids of the selected records, comma separated
            selectedItems.map { it.orderId }.reduce { acc, s ->
                "$acc,$s"
            }.let {
                // Ids a, b and c reach the API as "a,b,c"; the lambda then leaves delete mode and
                // reloads the current tab.
                PersonalInfoApi.deleteOrder(it, this@PersonalInfoQueryOrderActivity) {
                    closeDeletion()
                    fragments[view_pager.currentItem].refreshList()
                }
            }

        }
    }

    override fun initData() {
    }

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.leftButton.visibility = View.VISIBLE
        left.goneView()
        deleting = false
        // Fragments whose view is not created yet only get the flag, so they start in the right
        // mode once built.
        fragments.forEach { if (it.view != null) it.switchEditMode(deleting) else it.editMode = deleting }
        tv_delete.goneView()
    }

    private fun startDeletion() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        showCheckAll()
        left.showView()
        deleting = true
        // Only the visible fragment enters edit mode; changing pages calls closeDeletion, so no
        // other page stays in it.
        fragments[view_pager.currentItem].switchEditMode(deleting)
        tv_delete.showView()
    }

    /**
     * showCheckAll and showReset each install a handler that calls the other, so the label
     * alternates between selecting all and clearing the current tab's selection.
     */
    override fun showCheckAll() {
        left.text = "全选"
        left.setOnClickListener {
            fragments[view_pager.currentItem].selectAll()
            showReset()
        }
    }

    override fun showReset() {
        left.text = "重置"
        left.setOnClickListener {
            fragments[view_pager.currentItem].clearSelection()
            showCheckAll()
        }
    }

    override fun hideDelete(type: String) {
        // Calls for a type other than the current tab's are ignored, so only the visible tab
        // controls the right button.
        if (titles[view_pager.currentItem].type != type)
             return
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        if (titles[view_pager.currentItem].type != type)
            return
        titleBar.showRightButton()
    }

    /**
     * Assigned in initViews; reading it before then throws.
     */
    lateinit var left: TextView

    @Subscribe
    fun reQuery(event: PersonalInfo) {
        // Any PersonalInfo event received while registered closes this screen via back navigation.
        onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }
}
