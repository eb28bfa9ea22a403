/*
 * Hosts an OEM part-number search with one or two result pages in a ViewPager2 under a tab strip,
 * the second only when a model id was passed in the intent. Each page is an
 * OemSearchResultFragment whose "type" argument comes from its position. Text edits, the keyboard
 * search action, a page swipe settling and a preset "oe" code all lead to performSearch.
 * performSearch hides the pager for short input, otherwise asks the fragment found by
 * findFragmentByTag to search and shows the pager from that call's callback. The title bar gets a
 * centered brand logo and name from intent extras.
 */
package com.ralrevel.commonepc.oem

import android.os.Bundle
import android.text.Editable
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.ralrevel.commonboot.base.ITitleBar
import com.ralrevel.commonboot.extend.findFragmentByTag
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.hideKeyboard
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.widgets.TextWatcherImpl
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcTitleBar
import com.ralrevel.commonepc.image.load
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.epc_activity_oem_model_search.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class OemModelSearchActivity : EpcBaseActivity() {

    /**
     * Tab labels; their count sets the adapter's page count, and the mediator labels tabs by
     * index.
     */
    private var tabTitles = arrayListOf("品牌内搜索", "车型内搜索")
    /**
     * Search type by page position: page 0 sends "1" and page 1 sends "2".
     */
    private val searchTypes = arrayListOf("1", "2")

    /**
     * Blank means brand-wide mode with a single page; the value is also passed to every search.
     */
    private var modelId = ""
    private var oeCode = ""
    override fun createTitle(): ITitleBar? = createHeaderBar()

    override fun getLayoutId(): Int = R.layout.epc_activity_oem_model_search

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("")
        modelId = intent.getStringExtra("model_id") ?: ""
        oeCode = intent.getStringExtra("oe") ?: ""

        // Called with false when no model id arrived, since that mode has only one page.
        tab_layout.isShow(modelId.isNotBlank())

        // Must run before setupTabs, because the adapter and mediator read tabTitles.
        if (modelId.isBlank()) {
            tabTitles = arrayListOf("品牌内搜索")
        }

        setupTabs()
        bindListeners()
        // The text watcher is already bound, so setText starts a search; the posted call searches
        // again after queued UI work has run.
        if (oeCode.isNotBlank()) {
            cet_oem_search.setText(oeCode)
            cet_oem_search.post {
                performSearch()
            }
        }
    }

    override fun createHeaderBar(): EpcTitleBar? {
        // If the bar's view is not a RelativeLayout, the brand block is skipped but the bar is
        // still returned.
        return super.createHeaderBar()?.also { bar ->
            val container = bar.view as? RelativeLayout ?: return@also
            // Brand logo and name shown centered in the title bar
            val brandLayout = LinearLayout(this@OemModelSearchActivity).apply {
                orientation = LinearLayout.HORIZONTAL
                imageView {
                    layoutParams = LinearLayout.LayoutParams(dip(24), dip(24)).apply {
                        rightMargin = dip(8)
                    }
                }.load(intent.getStringExtra("brand_pic") ?: "")
                textView {
                    textColor = ContextCompat.getColor(this@OemModelSearchActivity, R.color.epc_333333)
                    textSize = 18f
                    text = intent.getStringExtra("brand_name") ?: ""
                }
            }
            container.addView(brandLayout, RelativeLayout.LayoutParams(wrapContent, wrapContent).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
            })
        }
    }

    private fun setupTabs() {
        // Tabs added here come before the mediator is attached below.
        tabTitles.forEachIndexed { index, title ->
            val tab = tab_layout.newTab()
            tab.text = title
            tab_layout.addTab(tab, index)
        }

        view_pager.run {
            adapter = object : FragmentStateAdapter(supportFragmentManager, lifecycle) {
                override fun getItemCount(): Int = tabTitles.size

                override fun createFragment(position: Int): Fragment {
                    return OemSearchResultFragment().also { fragment ->
                        fragment.arguments = Bundle().also { bundle ->
                            bundle.putString("type", searchTypes[position])
                        }
                    }
                }
            }
        }

        TabLayoutMediator(tab_layout, view_pager, object : TabLayoutMediator.TabConfigurationStrategy {
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                tab.text = tabTitles[position]
            }
        }).attach()
        // Searching when a swipe settles sends the current keyword to the page now in view.
        view_pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    performSearch()
                }
            }
        })
    }

    private fun bindListeners() {

        cet_oem_search.addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(s: Editable?) {
                performSearch()
            }
        })

        // Only the search action is consumed; other actions return false and keep their default
        // handling.
        cet_oem_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                hideKeyboard(cet_oem_search)
                true
            } else {
                false
            }
        }
    }

    private fun performSearch() {
        val keyword = cet_oem_search.text.toString()
        // Keywords under three characters hide results, so "AB" hides the pager while "ABC"
        // searches.
        if (keyword.isEmpty() || keyword.length < 3) {
            view_pager.gone()
            return
        }
        view_pager.run {
            // The cast is nullable, so if nothing is found no search runs and the pager stays as
            // it was.
            val fragment = findFragmentByTag(supportFragmentManager) as OemSearchResultFragment?
            fragment?.search(true, keyword, modelId) {
                // The pager becomes visible only when the fragment invokes this callback.
                view_pager.show()
            }
        }
    }
}
