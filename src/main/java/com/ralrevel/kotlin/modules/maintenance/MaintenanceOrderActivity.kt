/*
 * Shows the user's maintenance-query orders in four pager tabs, each a MaintenanceOrderFragment
 * filtered by a type code, and drives search and batch deletion from the title bar. getFragmentAt
 * is the single way to reach a page's fragment, and every flow below reads or changes that
 * fragment's vinLike, selection or delete mode and then calls reloadAndScrollTop. Search pushes
 * one keyword into all tabs and reloads the visible one. Delete mode swaps the title bar controls,
 * lets the user select all or reset, and sends the selected ids to MaintenanceOrderActions.
 * EventBus is registered in initViews and unregistered in onDestroy.
 */
package com.ralrevel.kotlin.modules.maintenance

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
import com.ralrevel.keyboards.PlateKeyboardHelper
import com.ralrevel.kotlin.component.MaskTransformationMethod
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.MaintenanceOrderInfo
import com.ralrevel.price.data.TabInfo
import com.ralrevel.price.event.UpdateOrderListEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.trello.rxlifecycle.android.ActivityEvent
import rx.Observable
import kotlinx.android.synthetic.main.activity_maintenance_order.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick

class MaintenanceOrderActivity : MVPActivity(), DeleteCallBack {
    private var keyboardHelper: PlateKeyboardHelper? = null
    // Order type passed to the fragment of each tab, by tab position
    private val typeCodes = arrayListOf("", "2", "4", "3")
    lateinit var searchIcon: ImageView
    lateinit var deleteIcon: ImageView
    /**
     * True only between enterDeleteMode and closeDeletion; the page-change listener reads it to
     * know whether a fragment is still in delete mode.
     */
    var isDeleting = false
    /**
     * Page that was current when delete mode began, kept because by the time onPageSelected runs
     * the pager already points at the new page.
     */
    private var deletingPage = 0
    lateinit var leftText: TextView
    var tabs = mutableListOf<TabInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_maintenance_order
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        // Falls back to the default title when the "title" extra is missing or empty.
        setTitleText(title.isEmptyStr().pick("维保查询订单", title))
        initTitleBarIcons()
        keyboardHelper = PlateKeyboardHelper(this)
                .apply {
                    // The search field is registered here so the cancel button can hide this
                    // keyboard and onDestroy can release the field.
                    registerEditTexts(*arrayOf(et_search to 2))
                }


        // The check prevents a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getPageTitle(position: Int): CharSequence {
                return tabs[position].title
            }

            // Pages not yet held by the fragment manager are built by getFragmentAt with their
            // tab's type code as an argument.
            override fun getItem(position: Int): Fragment {
                return getFragmentAt(position)
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                super.destroyItem(container, position, obj)
            }

            override fun getCount(): Int {
                return tabs.size
            }
        }
        tab_layout.setTabsFromPagerAdapter(adapter)
        tab_layout.setBackgroundColor(resources.getColor(R.color.white))
        // Tab types match typeCodes by position, and showDelete treats the type of tabs[1]
        // specially; the list must be filled before the adapter is attached at the next step
        // because getCount reads its size.
        tabs.apply {
            add(TabInfo("全部", ""))
            add(TabInfo("查询中", "2"))
            add(TabInfo("报告已出", "4"))
            add(TabInfo("查询失败", "3"))
        }
        view_pager.adapter = adapter
        // With four pages, a limit of 3 keeps every created page alive, so findPagerFragment can
        // reach all tabs when searchAllPages and resetSearchKeywords loop over them.
        view_pager.offscreenPageLimit = 3
        tab_layout.setupWithViewPager(view_pager)
        val tabName = intent.getStringExtra("tab_name")
        // A tab name that matches none of the four labels leaves the pager on the first tab.
        if (Util.isValid(tabName) && tabName != null) {
            when (tabName) {
                "全部" -> view_pager.currentItem = 0
                "查询中" -> view_pager.currentItem = 1
                "报告已出" -> view_pager.currentItem = 2
                "查询失败" -> view_pager.currentItem = 3
            }
        }
        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The old delete page is switched off explicitly because closeDeletion only resets
                // the fragment that is now current.
                if (isDeleting) getFragmentAt(deletingPage).switchDeleteMode(false)
                closeDeletion()
                titleBar.hideRightButton()
                // Every tab switch reloads the newly shown list, which is also how tabs pick up a
                // keyword set while they were hidden.
                getFragmentAt(view_pager.currentItem).reloadAndScrollTop()
            }
        })

        // This text sits in the back button's place during delete mode and toggles between
        // select-all and reset; it stays hidden otherwise.
        leftText = TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        val layoutParams = RelativeLayout.LayoutParams(
                DensityUtil.dp2px(context, 48f),
                DensityUtil.dp2px(context, 48f)
        )
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        layoutParams.setMargins(DensityUtil.dp2px(context, 10f), 0, 0, 0)
        titleBar.addView(leftText, layoutParams)
        leftText.goneView()

        tv_delete.onClick {
            EventTracker(context)
                    .put("来源", "我的车源-已联系列表")
                    .track("个人车源-批量删除车源")
            // Only the visible tab's selection is deleted.
            val selectedOrders = getFragmentAt(view_pager.currentItem).mSelectList
            if (selectedOrders.isEmpty()) {
                showMessage("未选中查询记录")
                return@onClick
            }
            // Ids are joined with commas, e.g. ids 5 and 9 become "5,9"; the empty check above is
            // needed because reduce throws on an empty list. On success the screen leaves delete
            // mode and reloads.
            MaintenanceOrderActions.deleteOrders(
                    selectedOrders.map { it.id }.reduce { s1, s2 -> "$s1,$s2" },
                    this@MaintenanceOrderActivity
            ){
                closeDeletion()
                getFragmentAt(view_pager.currentItem).reloadAndScrollTop()
            }
        }
    }

    /**
     * Returns the fragment the pager already holds for this position; if there is none, returns a
     * new, unattached fragment carrying the tab's type and the intent's fromCode, defaulting to 1.
     */
    private fun getFragmentAt(position: Int): MaintenanceOrderFragment {
        val fragment = (view_pager as? ViewPager)
                ?.let {
                    it.findPagerFragment(supportFragmentManager, position) as MaintenanceOrderFragment?
                }
        return fragment ?: MaintenanceOrderFragment()
                .apply {
                    arguments = Bundle().apply {
                        putString("type", typeCodes[position])
                        putInt("fromCode", this@MaintenanceOrderActivity.intent.getIntExtra("fromCode", 1))
                    }
                }
    }

    /**
     * Restores the normal title bar: back button and both icons visible, select text, right button
     * and delete bar hidden, and the current fragment out of delete mode.
     */
    override fun closeDeletion() {
        titleBar.leftButton.visibility = View.VISIBLE
        leftText.goneView()
        isDeleting = false
        getFragmentAt(view_pager.currentItem).switchDeleteMode(isDeleting)
        searchIcon.showView()
        deleteIcon.showView()
        titleBar.hideRightButton()
        tv_delete.goneView()
    }

    private fun initTitleBarIcons() {

        searchIcon = ImageView(context).apply {
            setImageResource(R.drawable.search_white)
        }
        // Both icons are 18dp and right-aligned; the 53dp margin puts search to the left of the
        // delete icon at 15dp.
        var layout = RelativeLayout.LayoutParams(dip(18), dip(18)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(53), 0)
        }
        titleBar.addView(searchIcon, layout);

        val deleteText1 = ImageView(context).apply {
            setImageResource(R.drawable.ic_bar_delete)
        }
        layout = RelativeLayout.LayoutParams(dip(18), dip(18)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(15), 0)
        }
        deleteIcon = deleteText1
        titleBar.addView(deleteIcon, layout)
        searchIcon.setSingleClickListener {
            EventTracker(context)
                    .put("来源", "维保订单列表")
                    .track("维保订单搜索")
            // Search replaces the title bar with the search row instead of opening a new screen.
            titleBar.goneView()
            rl_search.showView()
            et_search.requestFocus()
        }
        deleteIcon.setSingleClickListener {
            enterDeleteMode()
        }
        // During delete mode the right button reads "取消", so pressing it leaves that mode.
        titleBar.setRightClickListener(View.OnClickListener { closeDeletion() })
        initSearchBar()

    }

    private fun initSearchBar() {
        // Clearing the text fires afterTextChanged, which resets all tabs only if the current one
        // had a keyword; resetSearchKeywords then clears and reloads any tab still holding one.
        tv_cancel.setSingleClickListener {
            rl_search.goneView()
            titleBar.showView()
            et_search.setText("")
            resetSearchKeywords()
            keyboardHelper?.hideKeyboard()
        }
        // Pressing the keyboard's search key runs a search only for non-blank text; the
        // subscription ends when the activity is destroyed.
        RxTextView.editorActions(et_search).compose(bindUntilEvent<Int>(ActivityEvent.DESTROY)).subscribe { actionId ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val text = et_search.text.toString()
                if (text.trim().isNotEmptyStr()) {
                    searchAllPages(et_search.text.toString().trim())
                }
            }
        }
        et_search.transformationMethod = MaskTransformationMethod(true)
        et_search.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val temp = s.toString().trim()
                when (temp) {
                    "" -> iv_cancel.goneView()
                    else -> iv_cancel.showView()
                }
                // A search runs on each edit; an empty field triggers one only when the current
                // tab still holds a keyword, so emptying the field removes the filter without
                // repeating empty searches.
                if (temp != "" || getFragmentAt(view_pager.currentItem).vinLike != "") {
                    searchAllPages(temp)
                }
            }

        })
        // The clear icon empties the field and drops the filter on every tab.
        iv_cancel.onClick {
            iv_cancel.goneView()
            et_search.setText("")
            searchAllPages("")
        }
    }

    /**
     * Sets the keyword on every tab but reloads only the visible one; the others reload when
     * selected through onPageSelected.
     */
    private fun searchAllPages(vinLike: String) {
        tabs.indices.forEach {
            val fragment = getFragmentAt(it)
            fragment.vinLike = vinLike
        }
        getFragmentAt(view_pager.currentItem).reloadAndScrollTop()
    }

    /**
     * Only tabs that still hold a keyword are cleared and reloaded, so untouched tabs keep their
     * loaded lists.
     */
    private fun resetSearchKeywords() {
        tabs.indices.forEach {
            if (getFragmentAt(it).vinLike != "") {
                val fragment = getFragmentAt(it)
                fragment.vinLike = ""
                fragment.reloadAndScrollTop()
            }
        }
    }

    /**
     * Records deletingPage so a later tab switch can turn delete mode off on this page.
     */
    private fun enterDeleteMode() {
        titleBar.setRightButtonText("取消")
        titleBar.leftButton.visibility = View.GONE
        searchIcon.goneView()
        deleteIcon.goneView()
        titleBar.showRightButton()
        showCheckAll()
        leftText.showView()
        isDeleting = true
        deletingPage = view_pager.currentItem
        getFragmentAt(view_pager.currentItem).switchDeleteMode(isDeleting)
        tv_delete.showView()
    }

    /**
     * Select-all and reset replace each other as the left text's label and action after every tap.
     */
    override fun showCheckAll() {
        leftText.text = "全选"
        leftText.setOnClickListener {
            getFragmentAt(view_pager.currentItem).selectAllDeletable()
            showReset()
        }
    }

    override fun showReset() {
        leftText.text = "重置"
        leftText.setOnClickListener {
            getFragmentAt(view_pager.currentItem).clearSelection()
            showCheckAll()
        }
    }

    /**
     * Fragments of other tabs may report their state too; only the visible tab's type changes the
     * icons.
     */
    override fun hideDelete(type: String) {
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        deleteIcon.goneView()
        searchIcon.goneView()
    }

    /**
     * Icons stay hidden for the tab whose type equals tabs[1].type and while the delete bar is
     * showing, so they cannot reappear mid-deletion.
     */
    override fun showDelete(type: String) {
        if (tabs[view_pager.currentItem].type != type) {
            return
        }
        if (type == tabs[1].type) {
            return
        }
        if (tv_delete.visibility == View.VISIBLE) {
            return
        }
        deleteIcon.showView()
        searchIcon.showView()
    }

    /**
     * Any posted MaintenanceOrderInfo closes this screen.
     */
    @Subscribe
    fun reQuery(info: MaintenanceOrderInfo) {
        onBackPressed()
    }

    /**
     * Unregistering here pairs with the register call in initViews; the keyboard helper's
     * registered fields are cleared as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        keyboardHelper?.clearEditTexts()
    }

    /**
     * Runs on the main thread because it touches the pager's fragment; only the visible list is
     * reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateRecord(event: UpdateOrderListEvent) {
        getFragmentAt(view_pager.currentItem).reloadAndScrollTop()
    }
}
