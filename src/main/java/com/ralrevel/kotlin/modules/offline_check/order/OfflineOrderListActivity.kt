/*
 * Hosts a two-page pager of offline order lists, each page built with its own status filter
 * string, plus a search bar that can take the title bar's place. Edits in the search field go
 * through one posted runnable that pushes the trimmed keyword into an activity-scoped
 * ActViewModel. Tab titles are rebuilt whenever that model's counts change, and selecting a tab
 * asks that page's fragment to refresh. The title and the starting tab come from the intent, both
 * at creation and in onNewIntent. actViewModel is assigned at the end of initViews, after the
 * search listeners are installed; this works because those listeners only fire on later user
 * input.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.ralrevel.commonboot.extend.onTextChangedListener
import com.ralrevel.kotlin.modules.offline_check.OfflineCheckManager
import com.ralrevel.kotlin.util.findPagerFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.parseIntOrDefault
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_offline_order_list.*

import org.jetbrains.anko.dip

class OfflineOrderListActivity : MVPActivity() {
    companion object {
        /**
         * Sets the adapter's page count, the updateTabs loop and the valid range for the "tab"
         * extra. getTabTitle and statusFilterFor only have their own cases for indexes 0 and 1.
         */
        private const val TAB_COUNT = 2
    }

    private lateinit var actViewModel: ActViewModel
    /**
     * True only while the search row is showing. It gates hideKeyboard and is the flag passed to
     * pick for the search delay.
     */
    private var searching = false
    /**
     * Held as a single instance so removeCallbacks can cancel a pending search before a new one is
     * posted, which keeps at most one search queued.
     */
    private val searchRunnable = Runnable(::search)

    private fun search() {
        val keyword = et_search.text.toString().trim()
        actViewModel.setKeyword(keyword)
    }

    /**
     * Does nothing unless the search row is open, so callers can invoke it freely.
     */
    fun hideKeyboard() {
        if (!searching) {
            return
        }
        KeyboardUtil.hideSystemKeyboard(this, et_search)
    }

    /**
     * Obtained through ViewModelProvider(this), so it is scoped to this activity. The activity
     * only writes keyword and only reads counts. setValue must run on the main thread, which holds
     * here because the runnable is posted to a view.
     */
    class ActViewModel : ViewModel() {
        val keyword = MutableLiveData<String>()
        val counts = MutableLiveData<Counts>()

        fun setKeyword(keyword: String?) {
            this.keyword.value = keyword
        }

        fun setCounts(counts: Counts?) {
            this.counts.value = counts
        }
    }

    private fun initSearchBar() {
        // An 18dp search icon is pinned to the right of the title bar with a 15dp right margin.
        // Tapping it swaps the title bar for the search row, focuses the field and opens the
        // keyboard.
        val ivSearch = ImageView(context).apply {
            setOnClickListener {
                searching = true
                titleBar.goneView()
                rl_search.showView()
                et_search.requestFocus()
                KeyboardUtil.showSystemKeyboard(this@OfflineOrderListActivity)
            }

            setImageResource(R.drawable.search_white)
            titleBar.addView(
                this,
                RelativeLayout.LayoutParams(
                    this@OfflineOrderListActivity.dip(18),
                    this@OfflineOrderListActivity.dip(18)
                ).apply {
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    setMargins(0, 0, this@OfflineOrderListActivity.dip(15), 0)
                })
        }

        tv_cancel.setOnClickListener {
            // searching is cleared before the text is reset, so the text change that setText(null)
            // triggers posts its search with the delay chosen for the closed state.
            searching = false
            titleBar.showView()
            rl_search.goneView()
            et_search.setText(null)
            KeyboardUtil.hideSystemKeyboard(this, et_search)
        }

        et_search.onTextChangedListener {
            afterTextChanged {
                // The clear icon shows only when there is text; a null Editable counts as length
                // 0.
                iv_cancel.showOrGone((it?.length ?: 0) > 0)
                et_search.removeCallbacks(searchRunnable)
                et_search.postDelayed(searchRunnable, searching.pick(500L, 0L))

            }
        }
        iv_cancel.setOnClickListener { et_search.setText(null) }
        et_search.setOnEditorActionListener { v, actionId, event ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also {
                if (it) {
                    et_search.removeCallbacks(searchRunnable)
                    search()
                    KeyboardUtil.hideSystemKeyboard(this, et_search)
                }
            }
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        initSearchBar()
        tab_layout.setupWithViewPager(view_pager)
        view_pager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            override fun getItem(position: Int): Fragment {
                // getItem is only called when the fragment manager holds no fragment for that
                // position, and each page is created with its status filter.
                return OfflineOrderListFragment.newInstance(statusFilterFor(position))
            }

            override fun getPageTitle(position: Int): CharSequence {
                return getTabTitle(position)
            }

            override fun getCount(): Int {
                return TAB_COUNT
            }
        }
        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // If the fragment for this page is not found, the lookup yields null and no
                // refresh is requested.
                tab?.position?.also { position ->
                    val fragment = view_pager.findPagerFragment(supportFragmentManager, position)
                        as OfflineOrderListFragment?

                    fragment?.requestRefresh()
                }
            }
        })

        handleIntent(intent)

        actViewModel = ViewModelProvider(this).get(ActViewModel::class.java)

        actViewModel.counts.observe(this, Observer(::updateTabs))
    }

    private fun updateTabs(counts: Counts?) {
        for (i in 0 until TAB_COUNT) {
            // When counts is null, or has no entry for this index, -1 is used, which shows "--".
            // For example, a count of 3 on tab 0 gives "未完成（3）".
            val count = counts?.get(i) ?: -1
            getTab(i)?.text = getTabTitle(i, count)
        }
    }

    // The tab views sit inside the TabLayout's first child, the sliding strip
    private fun getTab(i: Int): TabLayout.Tab? =
        ((tab_layout.getChildAt(0) as? ViewGroup)?.getChildAt(i) as? TabLayout.TabView)?.tab

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored and the current title and page are kept.
        intent ?: return
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        titleBar.setTitle(intent.getStringExtra("title") ?: "车辆检测")
        val tab = intent.getStringExtra("tab").parseIntOrDefault(-1)
        // Only indexes 0 and 1 move the pager. A missing or unparsable extra, or a value such as
        // 5, leaves the current page unchanged.
        if (tab >= 0 && TAB_COUNT > tab) {
            view_pager.currentItem = tab
        }
    }

    override fun getLayoutId() = R.layout.activity_offline_order_list

    override fun initData() {
        // The check items and rating screens are built from this form.
        OfflineCheckManager.fetchConfigs(this) {}
    }

    private fun getTabTitle(position: Int, totalCount: Int = -1): String {
        val res = when (position) {
            0 -> "未完成"
            1 -> "已结束"
            else -> "未完成"
        }
        // Any negative count, including the default, renders the placeholder instead of a number.
        return if (totalCount < 0) {
            "${res}（--）"
        } else {
            "${res}（${totalCount}）"
        }
    }

    private fun statusFilterFor(index: Int): String {
        // Indexes follow the same order as getTabTitle, so each title matches its filter; any
        // other index falls back to the first page's filter.
        return when (index) {
            0 -> "2,3,4"//未完成
            1 -> "-1,5"//已结束
            else -> "2,3,4"
        }
    }
}
