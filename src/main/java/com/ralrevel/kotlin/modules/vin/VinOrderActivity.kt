/*
 * Shows a four-tab pager of VIN order lists and manages title-bar search and bulk deletion for
 * those lists. Each page gets a VinOrderFragment whose "type" argument comes from tabTypes at the
 * same position. The search field pushes its trimmed text into every tab fragment's vinLike.
 * Delete mode puts the current fragment into select mode, and tv_delete joins the selected order
 * ids into one string for VinRecognitionHelper.deleteOrders. deleteMode and deletingPage record
 * which page must leave select mode when the user swipes, and addTitleBarIcons must run before any
 * method that touches the icons.
 */
package com.ralrevel.kotlin.modules.vin

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jakewharton.rxbinding.widget.RxTextView
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.AsteriskPasswordTransformationMethod
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util._3m
import com.ralrevel.kotlin.util.showToast
import com.trello.rxlifecycle.android.ActivityEvent
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.singleClick
import com.ralrevel.price.R
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.google.android.material.tabs.TabLayout
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.UselessViewPager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class VinOrderActivity : MVPActivity(), DeleteCallBack {

    /**
     * Created in addTitleBarIcons, which initViews calls early; closeDeletion, hideDelete and
     * showDelete read these fields, so calling them before that step throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchIcon: ImageView
    lateinit var deleteIcon: ImageView
    /**
     * Hidden outside delete mode; its label and click action are swapped by showCheckAll and
     * showReset.
     */
    lateinit var leftText: TextView
    private var keyboardHelper: PlateKeyboardHelper? = null
    var deleteMode: Boolean = false
    /**
     * Index of the page whose fragment entered select mode; onPageSelected needs it because
     * currentItem already points at the new page by then.
     */
    private var deletingPage = 0
    /**
     * The adapter's getCount and getPageTitle read this list, and hideDelete and showDelete
     * compare its type values against the current page.
     */
    var tabs: MutableList<TabInfo> = ArrayList()
    /**
     * Position i here must match tabs[i].type, because getFragment gives new fragments their type
     * from this list and not from tabs.
     */
    private val tabTypes = arrayListOf("", "2,3", "1", "-1,-2")

    // Reuses the fragment already attached to the pager, otherwise builds a new one for the tab
    private fun getFragment(index: Int = findViewById<UselessViewPager>(R.id.view_pager).currentItem): VinOrderFragment {
        val vp = findViewById<UselessViewPager>(R.id.view_pager) as? ViewPager
        val cached = vp?.findPagerFragment(supportFragmentManager, index) as VinOrderFragment?
        if (cached != null) return cached
        return VinOrderFragment().apply {
            val args = Bundle()
            args.putString("type", tabTypes[index])
            args.putInt("fromCode", intent.getIntExtra("fromCode", 1))
            // The flag comes only from whether the sourse extra equals 2; a missing extra defaults
            // to 0.
            args.putBoolean("IsFromDj", intent.getIntExtra("sourse", 0).let { it == 2 }._3m(true, false))
            arguments = args
        }
    }

    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.activity_vin_order

    override fun initViews(savedInstanceState: Bundle?) {
        val titleStr = intent.getStringExtra("title")
        setTitleText(titleStr.isEmptyStr()._3m("车型识别订单", titleStr))
        // Must run before anything below that touches searchIcon or deleteIcon.
        addTitleBarIcons()
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(Pair(findViewById<EditText>(R.id.et_search), 2))
        // EventBus throws if the same subscriber registers twice, so the check avoids that.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence = tabs[position].title
            // Routing through getFragment tries the fragment already attached to the pager before
            // building a new one.
            override fun getItem(position: Int): Fragment = getFragment(position)
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) { super.destroyItem(container, position, `object`) }
            override fun getCount(): Int = tabs.size
        }
        findViewById<TabLayout>(R.id.tab_layout).setTabsFromPagerAdapter(adapter)
        findViewById<TabLayout>(R.id.tab_layout).setBackgroundColor(resources.getColor(R.color.white))
        // Same order as tabTypes, so the page index, tab title and fragment type stay aligned.
        tabs.add(TabInfo("全部", ""))
        tabs.add(TabInfo("已支付", "2,3"))
        tabs.add(TabInfo("待支付", "1"))
        tabs.add(TabInfo("查询失败", "-1,-2"))
        findViewById<UselessViewPager>(R.id.view_pager).adapter = adapter
        // A limit of 3 keeps all four pages alive (current plus three), so getFragment(index)
        // usually finds an attached fragment.
        findViewById<UselessViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<UselessViewPager>(R.id.view_pager))
        val tabName = intent.getStringExtra("tab_name")
        // Only the listed names change the starting page; any other valid name leaves page 0.
        if (Util.isValid(tabName)) {
            when (tabName) {
                "全部" -> findViewById<UselessViewPager>(R.id.view_pager).currentItem = 0
                "查询中" -> findViewById<UselessViewPager>(R.id.view_pager).currentItem = 1
                "报告已出" -> findViewById<UselessViewPager>(R.id.view_pager).currentItem = 2
                "查询失败" -> findViewById<UselessViewPager>(R.id.view_pager).currentItem = 3
            }
        }
        findViewById<UselessViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Switches off select mode on the page where it began; closeDeletion then switches
                // it off on the newly selected page.
                if (deleteMode) getFragment(deletingPage).toggleSelectMode(false)
                closeDeletion()
                titleBar.showDefaultMode()
                getFragment().scrollToTop()
            }
        })
        leftText = TextView(mContext)
        leftText.gravity = android.view.Gravity.CENTER
        leftText.textSize = 16f
        leftText.setTextColor(Color.WHITE)
        val leftParams = RelativeLayout.LayoutParams(DensityUtil.dp2px(mContext, 48f), DensityUtil.dp2px(mContext, 48f))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        leftParams.setMargins(DensityUtil.dp2px(mContext, 10f), 0, 0, 0)
        titleBar.addView(leftText, leftParams)
        leftText.hideView()
        findViewById<TextView>(R.id.tv_delete).onClick {
            val selected = getFragment().selectedItems
            if (selected.isNotEmpty()) {
                // Order ids 5 and 9 become "5,9"; reduce throws on an empty list, which the
                // isNotEmpty check prevents.
                val ids = selected.map { it.order_id }.reduce { acc, id -> "$acc,$id" }
                // Once the delete finishes, the callback leaves delete mode and scrolls the
                // current list to the top.
                VinRecognitionHelper.deleteOrders(ids, this@VinOrderActivity) { closeDeletion(); getFragment().scrollToTop() }
            }
            else showToast("未选中查询记录")
        }
    }

    /**
     * Undoes enterDeleteMode step by step; the title bar's right button, page changes and the
     * delete callback call it.
     */
    override fun closeDeletion() {
        titleBar.leftButton.visibility = View.VISIBLE
        leftText.hideView()
        deleteMode = false
        getFragment().toggleSelectMode(deleteMode)
        searchIcon.showView()
        deleteIcon.showView()
        titleBar.showDefaultMode()
        findViewById<TextView>(R.id.tv_delete).hideView()
    }

    private fun addTitleBarIcons() {
        searchIcon = ImageView(mContext)
        searchIcon.setImageResource(R.drawable.search_white)
        // Both icons are 18dp; right margins of 53dp and 15dp place search to the left of delete.
        val searchParams = RelativeLayout.LayoutParams(this.dip(18), this.dip(18))
        searchParams.addRule(RelativeLayout.CENTER_VERTICAL)
        searchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        searchParams.setMargins(0, 0, this.dip(53), 0)
        titleBar.addView(searchIcon, searchParams)
        deleteIcon = ImageView(mContext)
        deleteIcon.setImageResource(R.drawable.ic_bar_delete)
        val deleteParams = RelativeLayout.LayoutParams(this.dip(18), this.dip(18))
        deleteParams.addRule(RelativeLayout.CENTER_VERTICAL)
        deleteParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        deleteParams.setMargins(0, 0, this.dip(15), 0)
        titleBar.addView(deleteIcon, deleteParams)
        searchIcon.singleClick {
            EventTracker(mContext).put("来源", "车型识别订单列表").track("车型识别订单搜索")
            // Search hides the whole title bar and shows the search row in its place until cancel
            // is tapped.
            titleBar.hideView()
            findViewById<RelativeLayout>(R.id.rl_search).showView()
            findViewById<EditText>(R.id.et_search).requestFocus()
        }
        deleteIcon.singleClick { enterDeleteMode() }
        // enterDeleteMode sets the right button's label, and tapping it ends delete mode.
        titleBar.setRightClickListener(View.OnClickListener { closeDeletion() })
        initSearchBar()
    }

    private fun initSearchBar() {
        findViewById<TextView>(R.id.tv_cancel).singleClick {
            findViewById<RelativeLayout>(R.id.rl_search).hideView()
            titleBar.showView()
            // Clearing the text fires afterTextChanged; clearSearchKeyword then resets and scrolls
            // any fragment still holding a keyword.
            findViewById<EditText>(R.id.et_search).setText("")
            clearSearchKeyword()
            keyboardHelper?.hideKeyboard()
        }
        // Editor actions are unsubscribed on activity DESTROY; action 3 is
        // EditorInfo.IME_ACTION_SEARCH, and only non-blank trimmed text is applied.
        RxTextView.editorActions(findViewById<EditText>(R.id.et_search)).compose(bindActivityEvent(ActivityEvent.DESTROY)).subscribe { actionId: Int? ->
            if (actionId == 3 && findViewById<EditText>(R.id.et_search).text.toString().trim().isNotEmptyStr()) {
                setSearchKeyword(findViewById<EditText>(R.id.et_search).text.toString().trim())
            }
        }
        findViewById<EditText>(R.id.et_search).transformationMethod = AsteriskPasswordTransformationMethod(true)
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val keyword = s.toString().trim()
                if (keyword != "") findViewById<ImageView>(R.id.iv_cancel).showView() else findViewById<ImageView>(R.id.iv_cancel).hideView()
                // Blank text is pushed only while the current fragment still has a filter.
                // Example: deleting the last letter of "A" sends "" once, and further blank edits
                // do nothing.
                if ("" != keyword || getFragment().vinLike != "") setSearchKeyword(keyword)
            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // setText("") may already push the empty keyword through afterTextChanged, and the
        // explicit call here pushes it again.
        findViewById<ImageView>(R.id.iv_cancel).onClick {
            findViewById<ImageView>(R.id.iv_cancel).hideView()
            findViewById<EditText>(R.id.et_search).setText("")
            setSearchKeyword("")
        }
    }

    private fun setSearchKeyword(keyword: String) {
        // Every tab gets the same keyword, so the filter stays the same when the user switches
        // tabs.
        tabs.forEachIndexed { index, _ -> getFragment(index).vinLike = keyword }
        getFragment().scrollToTop()
    }

    private fun clearSearchKeyword() {
        tabs.forEachIndexed { index, _ ->
            if (getFragment(index).vinLike != "") {
                getFragment(index).vinLike = ""
                getFragment(index).scrollToTop()
            }
        }
    }

    private fun enterDeleteMode() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        searchIcon.hideView()
        deleteIcon.hideView()
        titleBar.showSelectMode()
        showCheckAll()
        leftText.showView()
        deleteMode = true
        // Saved so that onPageSelected can take the page that began delete mode out of select
        // mode.
        deletingPage = findViewById<UselessViewPager>(R.id.view_pager).currentItem
        getFragment().toggleSelectMode(deleteMode)
        findViewById<TextView>(R.id.tv_delete).showView()
    }

    override fun showCheckAll() {
        leftText.text = "全选"
        // Selecting all switches the label to reset, and reset switches it back; each method
        // installs the other's listener.
        leftText.setOnClickListener { getFragment().selectAllDeletable(); showReset() }
    }

    override fun showReset() {
        leftText.text = "重置"
        leftText.setOnClickListener { getFragment().clearSelection(); showCheckAll() }
    }

    override fun hideDelete(type: String) {
        // Calls whose type differs from the current tab's type are ignored, so only the visible
        // page's fragment can hide the icons.
        if (tabs[findViewById<UselessViewPager>(R.id.view_pager).currentItem].type != type) return
        deleteIcon.hideView()
        searchIcon.hideView()
    }

    override fun showDelete(type: String) {
        // Icons return only for the current tab's type, never for the type at tabs[1], and only
        // while the delete bar is hidden, meaning delete mode is off.
        if (tabs[findViewById<UselessViewPager>(R.id.view_pager).currentItem].type == type && type != tabs[1].type && findViewById<TextView>(R.id.tv_delete).visibility != View.VISIBLE) {
            deleteIcon.showView()
            searchIcon.showView()
        }
    }

    /**
     * Any VinOrderInfo posted to the bus closes the screen through onBackPressed; without a thread
     * mode it runs on the posting thread.
     */
    @Subscribe
    fun reQuery(event: VinOrderInfo) { onBackPressed() }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops the bus from holding a reference to the destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        keyboardHelper?.clearEditTexts()
    }

    /**
     * Delivered on the main thread, so the current list can be scrolled directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        getFragment().scrollToTop()
    }
}
