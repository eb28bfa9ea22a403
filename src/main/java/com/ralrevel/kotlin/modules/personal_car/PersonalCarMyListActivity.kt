/*
 * Shows two PersonalCarMyListFragment pages in a ViewPager with tabs, and runs a title-bar
 * deletion mode over them. initViews builds a pager adapter that reads the fragments and titles
 * lists, fills both lists, and opens the page given by the "tab" intent extra. The right title-bar
 * button switches between enterDeletionMode and closeDeletion. deletePage remembers which fragment
 * entered delete mode, so closing always reaches that same fragment. A left TextView in the title
 * bar alternates between select-all and reset on the current page.
 */
package com.ralrevel.kotlin.modules.personal_car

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
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.DensityUtil
import java.lang.reflect.Method
import kotlinx.android.synthetic.main.activity_personal_car_my_list.*
import org.jetbrains.anko.startActivity

class PersonalCarMyListActivity: MVPActivity(),
    DeleteCallBack {
    /**
     * Index i here matches titles[i], and the adapter reads both by the same position.
     */
    var fragments: MutableList<PersonalCarMyListFragment> = ArrayList()
    var titles: MutableList<String> = ArrayList()
    /**
     * Must be assigned in initViews before closeDeletion, showCheckAll or showReset run, or they
     * throw.
     */
    lateinit var left: TextView
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的车源")
        val fragmentAdapter =
            object : FragmentPagerAdapter(supportFragmentManager) {
                override fun getPageTitle(position: Int):
                        CharSequence {
                    return titles.get(position)
                }

                override fun getItem(position: Int): Fragment {
                    return fragments.get(position);
                }

                override fun destroyItem(container: ViewGroup,
                                         position: Int, obj: Any) {
                    super.destroyItem(container, position, obj)
                }

                override fun getCount(): Int { return fragments.size }
            }
        // The adapter has no pages yet at this point; setupWithViewPager below rebuilds the tabs
        // once the lists are filled.
        findViewById<TabLayout>(R.id.tab_layout).setTabsFromPagerAdapter(fragmentAdapter)
        findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(resources.getColor(
            R.color.white))

        titles.add("未处理")
        titles.add("已联系")
        // The two pages differ only in the "type" argument, "contact" for page 0 and "contacted"
        // for page 1.
        val fragment = PersonalCarMyListFragment().apply {
            val bundle = Bundle()
            bundle.putString("type", "contact")
            arguments = bundle
        }
        fragments.add(fragment)
        val fragment1 = PersonalCarMyListFragment().apply {
            val bundle = Bundle()
            bundle.putString("type", "contacted")
            arguments = bundle
        }
        fragments.add(fragment1)
        view_pager.setAdapter(fragmentAdapter)
        tab_layout.setupWithViewPager(view_pager)
        // Defaults to 0 when the extra is absent; ViewPager clamps values outside 0..1.
        val tab = intent.getIntExtra("tab", 0)
        view_pager.currentItem = tab
        // The listener is added after currentItem is set, so it reacts only to later page changes.
        view_pager.addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // Closes deletion on the page that entered it before the new page is shown.
                closeDeletion()
                // Page 0 hides the delete button, and any other page shows it.
                if (position == 0){
                    hideDelete("")
                }else{
                    showDelete("")
                }
            }
        })

        titleBar.setRightClickListener(
            View.OnClickListener(function = {
                if (deleteMode) {
                    closeDeletion()
                } else {
                    // 显示删除模式
                    enterDeletionMode()
                }
            })
        )
        titleBar.setRightButtonText("删除")
        // context is used as the Context here and for the dp conversions below.
        left = TextView(context)
        left.gravity = Gravity.CENTER
        left.textSize = 16f
        left.setTextColor(Color.WHITE)
        // Builds a 48dp square, vertically centred, left-aligned, with a 10dp left margin.
        val layoutParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(context, 48f),
            DensityUtil.dp2px(context, 48f))
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.setMargins(DensityUtil.dp2px(context, 10f), 0, 0, 0)
        titleBar.addView(left, layoutParams)
        // Stays hidden until enterDeletionMode shows it.
        goneView(left)

    }

    override fun closeDeletion() {
        titleBar.setRightButtonText("删除")
        titleBar.getLeftButton().visibility = View.VISIBLE
        goneView(left)
        deleteMode = false
        // Uses deletePage, not the current item, because the user may have swiped since entering
        // deletion mode.
        fragments[deletePage].toggleDeleteMode(deleteMode)
    }

    var deleteMode = false
    /**
     * Starts at 0, so a closeDeletion before any deletion mode targets the first fragment.
     */
    private var deletePage = 0
    private fun enterDeletionMode() {
        titleBar.setRightButtonText("取消")
        titleBar.getLeftButton().visibility = View.GONE
        // Resets the left label to select-all each time deletion mode opens.
        showCheckAll()
        showView(left)
        deleteMode = true
        // Records the page so closeDeletion reaches the same fragment later.
        deletePage = view_pager.currentItem
        fragments[deletePage].toggleDeleteMode(deleteMode)
    }

    override fun showCheckAll() {
        left.text = "全选"
        // Selects everything on the current page, then swaps the label and listener to reset;
        // showReset swaps them back, so each tap replaces the other's listener.
        left.setOnClickListener(View.OnClickListener(function = {
            fragments[view_pager.currentItem].selectAll()
            showReset()
        }))
    }

    override fun showReset() {
        left.text = "重置"
        left.setOnClickListener(View.OnClickListener(function = {
            fragments[view_pager.currentItem].clearSelection()
            showCheckAll()
        }))
    }

    override fun initData() {

    }

    // 选中当前的select
    fun selectTabAt(position: Int) {
        // Throws if no tab exists at position; only positions 0 and 1 have tabs.
        val tab = tab_layout.getTabAt(position)!!
        try {
            // Calls TabLayout's non-public selectTab(Tab, Boolean) by reflection. Any failure,
            // including a missing method, is printed and leaves the selection unchanged.
            val field: Method =
                tab_layout.javaClass.getDeclaredMethod("selectTab", TabLayout.Tab::class.java,
                    Boolean::class.java)
            field.isAccessible = true
            field.invoke(tab_layout,tab,true)
        }catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun setTabTitles(leftTitle: String, rightTitle: String){
        // A missing tab is skipped silently.
        tab_layout.getTabAt(0)?.setText(leftTitle)
        tab_layout.getTabAt(1)?.setText(rightTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_personal_car_my_list
    }

    /**
     * The type argument is not used; hideDelete and showDelete only toggle the right button.
     */
    override fun hideDelete(type: String){
        titleBar.hideRightButton()
    }

    override fun showDelete(type: String) {
        titleBar.showRightButton()
    }

    /**
     * Does not call super, so Back does not finish this activity; it starts PersonalCarActivity
     * instead.
     */
    override fun onBackPressed() {
        startActivity<PersonalCarActivity>()
    }
}
