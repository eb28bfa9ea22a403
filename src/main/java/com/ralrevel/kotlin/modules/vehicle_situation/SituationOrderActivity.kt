/*
 * Lists vehicle situation query orders in four status tabs, each a SituationOrderFragment whose
 * "type" argument is the tab's type string, and adds a search bar and a multi-select deletion mode
 * on top of them. Search text is copied into every fragment's vin, and only the visible fragment
 * reloads at once. Deletion mode swaps the title bar icons for a select-all or reset toggle and a
 * delete button, and it ends through closeDeletion. initTitleIcons must run before any
 * DeleteCallBack override, because those overrides use the lateinit icons.
 */
package com.ralrevel.kotlin.modules.vehicle_situation

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.MaskTransformationMethod
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.show
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.UselessViewPager
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class SituationOrderActivity : MVPActivity(), DeleteCallBack {

    private var keyboardHelper: PlateKeyboardHelper? = null

    var fragments = mutableListOf<SituationOrderFragment>()

    var tabs = mutableListOf<TabInfo>()

    /**
     * Maps pager position to tab type in the same order as the tabs added below; only the fallback
     * in resolveCurrentFragment reads it, so both must change together.
     */
    private val tabTypes = hashMapOf(0 to "0", 1 to "2", 2 to "3", 3 to "-1")

    override fun initViews(savedInstanceState: android.os.Bundle?) {
        val customTitle = intent.getStringExtra("title")
        setTitleText(if (customTitle.isNullOrBlank()) "综合车况查询" else customTitle)
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(
            findViewById<EditText>(R.id.et_search) to 2
        )
        // The icon listeners set up here read leftText only when clicked, so leftText can still be
        // created afterwards.
        initTitleIcons()
        leftText = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        val leftParams = android.widget.RelativeLayout.LayoutParams(
            DensityUtil.dpToPx(context, 48f), DensityUtil.dpToPx(context, 48f)
        ).apply {
            addRule(android.widget.RelativeLayout.CENTER_VERTICAL)
            addRule(android.widget.RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.dpToPx(context, 10f), 0, 0, 0)
        }
        titleBar.addView(leftText, leftParams)
        // leftText stays hidden outside deletion mode, where it acts as the select-all or reset
        // toggle.
        leftText.gone()

        findViewById<TextView>(R.id.tv_delete).onClick {
            val selected = resolveCurrentFragment().selectedItems
            if (selected.isEmpty()) {
                showMessage("未选中查询记录")
            } else {
                // Joins the order ids with commas, for example "a","b","c" becomes "a,b,c"; reduce
                // throws on an empty list, which the isEmpty check above rules out.
                val ids = selected.map { it.orderId }.reduce { acc, s -> "$acc,$s" }
                // Once the delete completes, the callback leaves deletion mode and reloads the
                // visible tab.
                VehicleSituationManager.deleteOrders(ids, this@SituationOrderActivity) {
                    closeDeletion()
                    resolveCurrentFragment().reloadList()
                }
            }
        }

        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                // Throws if a TabInfo has a null title.
                return tabs[position].title!!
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
        // At this point fragments is still empty; setupWithViewPager further down rebuilds the
        // tabs from the adapter once the pages exist.
        findViewById<TabLayout>(R.id.tab_layout).setTabsFromPagerAdapter(adapter)

        findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(resources.getColor(R.color.white))
        tabs.add(TabInfo("全部", "0"))
        tabs.add(TabInfo("查询中", "2"))
        tabs.add(TabInfo("报告已出", "3"))
        tabs.add(TabInfo("查询失败", "-1"))
        // Creates one fragment per tab, so fragments and tabs share the same indices.
        tabs.forEach {
            val fragment = SituationOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", it.type)
            fragment.arguments = bundle
            fragments.add(fragment)
        }
        findViewById<UselessViewPager>(R.id.view_pager).adapter = adapter
        // With four pages, a limit of 3 keeps every created page retained while switching tabs.
        findViewById<UselessViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<UselessViewPager>(R.id.view_pager))
        // The "tab" extra is a pager index, not a type: "2" opens the third tab, whose type is
        // "3". A non-numeric value makes toInt throw.
        val type = intent.getStringExtra("tab") ?: "0"
        findViewById<UselessViewPager>(R.id.view_pager).currentItem = type.toInt()

        findViewById<UselessViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // closeDeletion only resets the current (new) page, so every fragment leaves
                // select mode here first.
                if (inDeletion) fragments.forEach { it.toggleSelectMode(false) }
                closeDeletion()
                titleBar.hideRightButton()
                // Each tab switch reloads the newly shown list, which also applies any vin set
                // while it was hidden.
                resolveCurrentFragment().reloadList()
            }
        })
    }

    // Falls back to a new, unattached fragment for the current tab when the pager holds none yet.
    private fun resolveCurrentFragment(): SituationOrderFragment {
        // The fallback fragment is never added to fragments or to the pager.
        val current = findViewById<UselessViewPager>(R.id.view_pager)
            .findPagerFragment(supportFragmentManager) as SituationOrderFragment?
        return if (current.isNotNull()) {
            current!!
        } else {
            val fragment = SituationOrderFragment()
            val bundle = Bundle()
            bundle.putString("type", tabTypes[findViewById<UselessViewPager>(R.id.view_pager).currentItem])
            fragment.arguments = bundle
            fragment
        }
    }

    lateinit var leftText: TextView
    lateinit var searchIcon: ImageView
    lateinit var deleteIcon: ImageView

    /**
     * Both icons are 18dp and right-aligned; margins of 53dp and 15dp place search to the left of
     * delete.
     */
    private fun initTitleIcons() {
        searchIcon = ImageView(context)
        searchIcon.setImageResource(R.drawable.search_white)
        val sParams = RelativeLayout.LayoutParams(dip(18), dip(18))
        sParams.addRule(RelativeLayout.CENTER_VERTICAL)
        sParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        sParams.setMargins(0, 0, dip(53), 0)
        titleBar.addView(searchIcon, sParams)

        deleteIcon = ImageView(context)
        deleteIcon.setImageResource(R.drawable.ic_bar_delete)
        val dParams = RelativeLayout.LayoutParams(dip(18), dip(18))
        dParams.addRule(RelativeLayout.CENTER_VERTICAL)
        dParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        dParams.setMargins(0, 0, dip(15), 0)
        titleBar.addView(deleteIcon, dParams)

        searchIcon.setSingleClickListener {
            EventTracker(context).put("来源", "出险订单列表").track("出险订单搜索")
            // Search replaces the title bar with the search row and focuses its input.
            titleBar.gone()
            findViewById<RelativeLayout>(R.id.rl_search).show()
            findViewById<EditText>(R.id.et_search).requestFocus()
        }
        deleteIcon.setSingleClickListener { showDeletionState() }
        // In deletion mode the right button reads "取消", so pressing it ends deletion.
        titleBar.setRightClickListener {
            closeDeletion()
        }

        bindSearchListeners()
    }

    private fun bindSearchListeners() {
        // Clearing the text fires afterTextChanged first; if the current fragment had a vin, that
        // resets every vin, and clearFragmentSearch then finds nothing left to reload.
        findViewById<TextView>(R.id.tv_cancel).setSingleClickListener {
            findViewById<RelativeLayout>(R.id.rl_search).gone()
            titleBar.show()
            findViewById<EditText>(R.id.et_search).setText("")
            clearFragmentSearch()
            keyboardHelper?.hideKeyboard()
        }

        // Subscribed until DESTROY; only the IME search action with non-blank trimmed text starts
        // a search.
        RxTextView.editorActions(findViewById<EditText>(R.id.et_search))
            .compose(bindUntilEvent<Int>(ActivityEvent.DESTROY))
            .subscribe { act ->
                if (act == EditorInfo.IME_ACTION_SEARCH) {
                    findViewById<EditText>(R.id.et_search).text.toString().trim().let {
                        if (it.isNotEmptyStr()) searchFragments(it)
                    }
                }
            }
        findViewById<EditText>(R.id.et_search).transformationMethod = MaskTransformationMethod(true)
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val text = s.toString().trim()
                if (text != "") {
                    findViewById<ImageView>(R.id.iv_cancel).show()
                } else {
                    findViewById<ImageView>(R.id.iv_cancel).gone()
                }
                // Searches on every edit with text, and also when the text becomes empty while a
                // filter is still active, so clearing restores the full list. Empty text with no
                // filter does not reload.
                if ("" != text || resolveCurrentFragment().vin != "") {
                    searchFragments(text)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // setText("") may already trigger a search through the watcher; the explicit call below
        // still resets all fragments and reloads the current one.
        findViewById<ImageView>(R.id.iv_cancel).onClick {
            findViewById<ImageView>(R.id.iv_cancel).gone()
            findViewById<EditText>(R.id.et_search).setText("")
            searchFragments("")
        }
    }

    /**
     * Every fragment gets the same vin, so the filter persists across tabs, but only the visible
     * fragment reloads now.
     */
    private fun searchFragments(s: String) {
        for (fragment in fragments) {
            fragment.vin = s
        }
        resolveCurrentFragment().reloadList()
    }

    /**
     * Only fragments whose vin was set are cleared and reloaded, which avoids needless reloads.
     */
    private fun clearFragmentSearch() {
        for (fragment in fragments) {
            if (fragment.vin != "") {
                fragment.vin = ""
                fragment.reloadList()
            }
        }
    }

    var inDeletion = false

    /**
     * Restores the normal title bar and hides the delete button; only the current fragment leaves
     * select mode.
     */
    override fun closeDeletion() {
        titleBar.getLeftButton().visibility = View.VISIBLE
        searchIcon.show()
        deleteIcon.show()
        titleBar.hideRightButton()
        leftText.gone()
        inDeletion = false
        resolveCurrentFragment().toggleSelectMode(inDeletion)
        findViewById<TextView>(R.id.tv_delete).gone()
    }

    /**
     * showCheckAll runs before leftText is shown, so the toggle always starts as "全选".
     */
    private fun showDeletionState() {
        titleBar.setRightButtonText("取消")
        titleBar.getLeftButton().visibility = View.GONE
        searchIcon.gone()
        deleteIcon.gone()
        titleBar.showRightButton()
        showCheckAll()
        leftText.show()
        inDeletion = true
        resolveCurrentFragment().toggleSelectMode(inDeletion)
        findViewById<TextView>(R.id.tv_delete).show()
    }

    /**
     * Tapping "全选" selects all deletable items and switches the label to "重置".
     */
    override fun showCheckAll() {
        leftText.text = "全选"
        leftText.setOnClickListener {
            resolveCurrentFragment().selectAllDeletable()
            showReset()
        }
    }

    /**
     * Tapping "重置" clears the selection and switches the label back to "全选", so the two methods
     * alternate.
     */
    override fun showReset() {
        leftText.text = "重置"
        leftText.setOnClickListener {
            resolveCurrentFragment().clearSelection()
            showCheckAll()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vehicle_situation_order
    }

    override fun initData() {

    }

    /**
     * Acts only when the type matches the visible tab's type; it ends deletion and then hides both
     * icons, overriding the show calls in closeDeletion.
     */
    override fun hideDelete(type: String) {
        if (tabs[findViewById<UselessViewPager>(R.id.view_pager).currentItem].type == type) {
            closeDeletion()
            searchIcon.gone()
            deleteIcon.gone()
        }
    }

    /**
     * Shows the icons only for the visible tab and only while the delete button is hidden, so it
     * has no effect during deletion mode.
     */
    override fun showDelete(type: String) {
        if (tabs[findViewById<UselessViewPager>(R.id.view_pager).currentItem].type == type
            && findViewById<TextView>(R.id.tv_delete).visibility != View.VISIBLE
        ) {
            searchIcon.show()
            deleteIcon.show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the edit text registered with the keyboard helper in initViews.
        keyboardHelper?.clearEditTexts()
    }
}
