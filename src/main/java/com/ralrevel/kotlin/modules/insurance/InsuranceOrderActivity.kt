/*
 * Shows an order list split into four tabs, each backed by an InsuranceOrderFragment in a
 * ViewPager, with search and batch-delete controls added to the title bar. Text typed in the
 * search row is pushed as vinLike into every fragment, and only the visible one refreshes at once.
 * Delete mode switches the fragments into selection mode and sends the selected order ids, joined
 * by commas, to InsuranceQueryHelper.deleteOrder. Fragments report back through the DeleteCallBack
 * overrides. EventBus is registered in initViews and unregistered in onDestroy.
 */
package com.ralrevel.kotlin.modules.insurance

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.jakewharton.rxbinding.widget.RxTextView
import com.trello.rxlifecycle.android.ActivityEvent
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.MaskTransformationMethod
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.show
import com.ralrevel.price.R
import com.ralrevel.price.data.InsuranceInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.DensityUtil

import kotlinx.android.synthetic.main.activity_insurance_order.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class InsuranceOrderActivity : MVPActivity(), DeleteCallBack {
    override fun initData() {
    }

    /**
     * Label added at the left of the title bar, visible only in delete mode; its text and click
     * handler alternate between select-all and reset.
     */
    lateinit var left: TextView
    lateinit var iv_delete: ImageView
    lateinit var iv_search: ImageView
    /**
     * Set by enterDeletion and closeDeletion and passed to the fragments' switchSelectMode.
     */
    var inDeleteMode = false

    private var keyboardHelper: PlateKeyboardHelper? = null

    /**
     * fragments and titles are parallel lists indexed by page position, and titles[i].type becomes
     * fragment i's "type" argument; the adapter and every callback index both with
     * view_pager.currentItem, so they must keep the same size and order.
     */
    var fragments = mutableListOf<InsuranceOrderFragment>()
    var titles = mutableListOf<TabInfo>()

    override fun initViews(savedInstanceState: Bundle?) {
        // Falls back to a fixed title when the "title" extra is missing or empty.
        intent.getStringExtra("title").apply {
            setTitleText(isEmptyStr(this).pick("碰撞记录订单", this))
        }
        initSearchIcons()
        keyboardHelper = PlateKeyboardHelper(this)
        keyboardHelper?.registerEditTexts(*arrayOf(Pair(et_search, 2)))
        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // The adapter reads fragments and titles live, so it reports zero pages until the loop
        // below fills them; it is attached to view_pager only after that.
        val tabPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                super.destroyItem(container, position, `object`)
            }

            override fun getPageTitle(position: Int): CharSequence {
                return titles[position].title
            }
        }
        tab_layout.setTabsFromPagerAdapter(tabPagerAdapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        titles.add(TabInfo("全部", ""))
        titles.add(TabInfo("查询中", "2"))
        titles.add(TabInfo("报告已出", "4"))
        titles.add(TabInfo("查询失败", "3"))
        // FragmentPagerAdapter stores pages under the tag "android:switcher:<pagerId>:<index>", so
        // after recreation the restored instance is reused instead of adding a second fragment for
        // the same page.
        titles.forEachIndexed { index, it ->
            ((supportFragmentManager.findFragmentByTag("android:switcher:${view_pager.id}:$index")
                    as? InsuranceOrderFragment) ?: InsuranceOrderFragment()).apply {
                this.arguments = Bundle().apply {
                    this.putString("type", it.type)
                    // fromCode defaults to 1 when the extra is absent.
                    this.putInt("fromCode", intent.getIntExtra("fromCode", 1))
                }
                fragments.add(this)
            }
        }
        view_pager.adapter = tabPagerAdapter
        // With four pages and a limit of 3, every fragment stays alive, so the loops that set
        // vinLike or selection mode reach live instances.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)

        // Picks the starting tab from the "tab_name" extra; an invalid or unmatched value leaves
        // page 0.
        intent.getStringExtra("tab_name").apply {
            if (Util.isValid(this)) {
                when (this) {
                    "全部" -> view_pager.currentItem = 0
                    "查询中" -> view_pager.currentItem = 1
                    "报告已出" -> view_pager.currentItem = 2
                    "查询失败" -> view_pager.currentItem = 3
                }
            }
        }
        // Added after the initial page is set, so the starting selection does not trigger it; any
        // later tab switch leaves delete mode and refreshes the new page.
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                closeDeletion()
                titleBar.hideRightButton()
                fragments[view_pager.currentItem].refreshAndScrollToTop()
            }
        })
        left = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16F
            setTextColor(Color.WHITE)
        }
        // The label is a 48sp square, sized with sp2px rather than dip.
        RelativeLayout.LayoutParams(DensityUtil.sp2px(context, 48F), DensityUtil.sp2px(context, 48F)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.sp2px(context, 10F), 0, 0, 0)
            titleBar.addView(left, this)
        }
        left.gone()
        // Joins the order_id of each selected item, e.g. ids 12 and 7 give "12,7"; reduce throws
        // on an empty list, which the isEmpty branch rules out. On success, delete mode ends and
        // the current page reloads.
        tv_delete.onClick {
            EventTracker(context).addParam("来源", "我的车源-已联系列表")
                    .trackClick("个人车源-批量删除车源")
            fragments[view_pager.currentItem].selectedItems.run {
                if (isEmpty()) {
                    showMessage("未选中查询记录")
                } else {
                    InsuranceQueryHelper.deleteOrder(this.map { it.order_id.toString() }.reduce { acc, s ->
                        "$acc,$s"
                    }, this@InsuranceOrderActivity) {
                        closeDeletion()
                        fragments[view_pager.currentItem].refreshAndScrollToTop()
                    }
                }
            }

        }
    }

    /**
     * Resolves the visible page through findPagerFragment, returning a new unattached fragment
     * when none is found.
     */
    private fun getCurrentFragment(): InsuranceOrderFragment {
        return view_pager.findPagerFragment(supportFragmentManager)
                ?: InsuranceOrderFragment()
    }

    /**
     * Both icons are 18dp and right-aligned in the title bar; the 53dp and 15dp right margins
     * place search to the left of delete.
     */
    private fun initSearchIcons() {
        iv_search = ImageView(context).apply {
            setImageResource(R.drawable.search_white)
            RelativeLayout.LayoutParams(this@InsuranceOrderActivity.dip(18), this@InsuranceOrderActivity.dip(18)).run {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                setMargins(0, 0, this@InsuranceOrderActivity.dip(53), 0)
                titleBar.addView(this@apply, this)
            }
        }
        iv_delete = ImageView(context).apply {
            setImageResource(R.drawable.ic_bar_delete)
            RelativeLayout.LayoutParams(this@InsuranceOrderActivity.dip(18), this@InsuranceOrderActivity.dip(18)).run {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                setMargins(0, 0, this@InsuranceOrderActivity.dip(15), 0)
                titleBar.addView(this@apply, this)
            }
        }
        iv_search.setSingleClickListener {
            EventTracker(context).addParam("来源", "出险订单列表")
                    .trackClick("出险订单搜索")
            // Search mode replaces the whole title bar with the search row.
            titleBar.gone()
            rl_search.show()
            et_search.requestFocus()
        }
        iv_delete.setSingleClickListener {
            enterDeletion()
        }
        // The right button is shown only in delete mode, where it acts as cancel.
        titleBar.setRightClickListener {
            closeDeletion()
        }
        initSearchBehavior()
    }

    private fun initSearchBehavior() {
        // setText("") fires afterTextChanged first, which clears the filter and refreshes if the
        // current page had one; clearAllQueries then resets any page still holding a filter.
        tv_cancel.setSingleClickListener {
            rl_search.gone()
            titleBar.show()
            et_search.setText("")
            clearAllQueries()
            keyboardHelper?.hideKeyboard()
        }
        // Only the IME search action with non-blank trimmed text triggers a search; the
        // subscription ends at DESTROY.
        RxTextView.editorActions(et_search).compose(bindUntilEvent<Int>(ActivityEvent.DESTROY)).subscribe {
            (it as Int?)?.let { action ->
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    if (et_search.text.toString().trim().isNotEmptyStr()) {
                        searchFragments(et_search.text.toString().trim())
                    }
                }
            }
        }
        et_search.transformationMethod = MaskTransformationMethod(true)
        // Searches on every edit. When the text is empty and the current page already has no
        // filter, it returns early, so clearing an empty field causes no reload.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                s.toString().trim().let {
                    if (it != "") iv_cancel.show() else iv_cancel.gone()
                    if ("" == it && fragments[view_pager.currentItem].vinLike == "") return
                    searchFragments(it)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        iv_cancel.onClick {
            iv_cancel.gone()
            et_search.setText("")
            searchFragments("")
        }
    }

    /**
     * Every fragment gets the filter so other tabs use it later, but only the visible one reloads
     * now; the others reload when selected through the page listener.
     */
    private fun searchFragments(vinLike: String) {
        fragments.forEach {
            it.vinLike = vinLike
        }
        fragments[view_pager.currentItem].refreshAndScrollToTop()
    }

    /**
     * Only fragments holding a non-empty filter are reset and reloaded.
     */
    private fun clearAllQueries() {
        fragments.forEach {
            if (it.vinLike != "") {
                it.vinLike = ""
                it.refreshAndScrollToTop()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_insurance_order
    }

    /**
     * Turns selection mode off in every fragment, even though enterDeletion turns it on only in
     * the current one.
     */
    override fun closeDeletion() {
        titleBar.leftButton.visibility = View.VISIBLE
        left.gone()
        inDeleteMode = false
        fragments.forEach { it.switchSelectMode(inDeleteMode) }
        iv_search.show()
        iv_delete.show()
        titleBar.hideRightButton()
        tv_delete.gone()
    }

    private fun enterDeletion() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        iv_search.gone()
        iv_delete.gone()
        titleBar.showRightButton()
        showCheckAll()
        left.show()
        inDeleteMode = true
        // Only the visible page enters selection mode; switching tabs calls closeDeletion.
        fragments[view_pager.currentItem].switchSelectMode(inDeleteMode)
        tv_delete.show()
    }

    /**
     * After select-all, the label switches to reset, and reset switches it back, so one tap undoes
     * the other.
     */
    override fun showCheckAll() {
        left.text = "全选"
        left.setOnClickListener {
            fragments[view_pager.currentItem].selectAllDeletable()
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


    /**
     * Fragments call this with their own type; calls from a page other than the visible one are
     * ignored.
     */
    override fun hideDelete(type: String) {
        if (titles[view_pager.currentItem].type != type) return
        iv_search.gone()
        iv_delete.gone()
    }

    /**
     * Ignores calls from pages other than the visible one and from the type of titles[1]. While
     * tv_delete is visible, which means delete mode is on, the icons stay hidden.
     */
    override fun showDelete(type: String) {
        if (titles[view_pager.currentItem].type != type) return
        if (type == titles[1].type) return
        if (tv_delete.visibility != View.VISIBLE) {
            iv_search.show()
            iv_delete.show()
        }
    }

    /**
     * Any posted InsuranceInfo closes this screen through onBackPressed, delivered on the posting
     * thread because no threadMode is given.
     */
    @Subscribe
    fun reQuery(event: InsuranceInfo) {
        onBackPressed()
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
        // Releases the edit text registered with the keyboard helper in initViews.
        this.keyboardHelper?.clearEditTexts()
    }

    /**
     * Refreshes only the visible page, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        fragments[view_pager.currentItem].refreshAndScrollToTop()
    }
}
