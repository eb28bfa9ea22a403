/*
 * Runs a dealer search screen that shows either saved search history or a paged list of matching
 * dealers, one at a time. Pressing the keyboard's search key or pausing typing calls
 * store_list.refresh, whose refresh listener asks the presenter for the first page with the
 * current text; the presenter answers through showDealers. The history list is backed in place by
 * searchHistory and is reloaded on every onStart. Opening a history entry or a result saves it to
 * history and then shows its URL in SimpleWebViewActivity. Because presenter is lateinit,
 * initViews must run before onStart or any listener that uses it.
 */
package com.ralrevel.kotlin.modules.store

import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.TextView

import com.ralrevel.kotlin.data.StoreSearchInfo
import com.ralrevel.kotlin.util.getString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.store.DealerInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.KeyboardUtil
import com.jakewharton.rxbinding.widget.RxTextView
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener

import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_search_direct_store.*

import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class DirectStoreSearchActivity : MVPActivity(), StoreSearchView {

    lateinit var presenter: StoreSearchPresenter
    /**
     * Backing list of the history ArrayAdapter; it is changed in place and followed by
     * notifyDataSetChanged, so assigning a new list here would leave the adapter showing the old
     * one.
     */
    var searchHistory = ArrayList<StoreSearchInfo>()

    override fun onStart() {
        super.onStart()
        // Reloading on each start lets entries saved while the web view was open appear when the
        // user comes back.
        loadSearchHistory()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_direct_store
    }

    override fun initViews(savedInstanceState: Bundle?) {
        rootLayout.removeView(titleBar)
        presenter = StoreSearchPresenter(mContext, this)
        lv_search.adapter = ArrayAdapter(this, R.layout.item_search_store, R.id.text, searchHistory)
        // Each DealerInfo row is filled by bindView; the empty title and image appear when a
        // search returns nothing.
        store_list.setAdapter(ListViewAdapter<DealerInfo>(mContext).setLayoutId(R.layout.item_direct_store_list)
                .setConverter { h, item -> bindView(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyTitle("未搜索到此车商")
                .setEmptyImage(R.drawable.img_no_direct_store)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        // A refresh always reloads the first page for whatever text is in the box
                        // at that moment; the true flag makes showDealers replace the list rather
                        // than append.
                        presenter.loadDealers(et_search.getString(), true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        // Passing false asks for the next page, which showDealers appends to the
                        // rows already shown.
                        presenter.loadDealers(et_search.getString(), false)
                    }
                })
        bindSearchInput()
        showHistoryLayout()
    }

    override fun initData() {
    }

    fun initListener() {
    }

    private fun bindSearchInput() {

        RxTextView.editorActions(et_search).subscribe(object : Action1<Int?> {
            override fun call(actionId: Int?) {
                // Only the search key counts, and blank input is ignored, so no request is sent
                // for an empty keyword.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (et_search.text.isNotEmpty()) {
                        store_list.refresh()
                        showStoreLayout()
                        KeyboardUtil.hideSystemKeyboard(this@DirectStoreSearchActivity, et_search)
                    }
                }
            }
        })


        val textObserver = RxTextView.textChanges(et_search)
        textObserver.subscribe(object : Action1<CharSequence> {
            override fun call(t: CharSequence) {
                // Clearing the text brings the history back but leaves the last results loaded in
                // store_list.
                iv_del.visibility = if (t.isEmpty()) View.GONE else View.VISIBLE
                if (t.isEmpty()) {
                    showHistoryLayout()
                }
            }
        })

        // search again once typing pauses, only for non-empty input
        textObserver
                .debounce(800, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .filter(object : Func1<CharSequence,Boolean>{
                    // Each keystroke within 800 ms restarts the timer, so typing "abc" quickly and
                    // then pausing gives one refresh for "abc"; empty text is dropped here and
                    // handled by the observer above. Unlike the search key, this path does not
                    // switch layouts itself; showDealers does that when results arrive.
                    override fun call(sequence: CharSequence): Boolean {
                        return sequence.isNotEmpty()
                    }
                })
                .subscribe(object : Action1<CharSequence> {
                    override fun call(t: CharSequence) {
                        store_list.refresh()
                    }
                },object:Action1<Throwable>{
                    override fun call(t: Throwable) {
                        t.printStackTrace()
                    }
                })


        iv_del.onClick {
            // Setting empty text fires textChanges, which hides this button and shows the history.
            et_search.setText("")
        }
        tv_cancel.onClick {
            finish()
        }
        tv_clear.onClick {
            // The in-memory list is emptied only after the presenter's call succeeds; its Boolean
            // value is not checked, and a failure is only logged.
            presenter.clearHistory().subscribe(object : Action1<Boolean> {
                override fun call(t: Boolean) {
                    searchHistory.clear()
                    line.visibility = View.GONE
                    (lv_search.adapter as ArrayAdapter<*>).notifyDataSetChanged()
                }

            },object:Action1<Throwable>{
                override fun call(t: Throwable) {
                    t.printStackTrace()
                }
            })
        }

        lv_search.setOnItemClickListener { parent, view, position, id ->
            val info = searchHistory[position]
            // position indexes searchHistory directly because the adapter is built on that same
            // list.
            saveSearchHistory(info.storeName, info.storeUrl)
            startActivity<SimpleWebViewActivity>("url" to info.storeUrl)
        }
    }


    /**
     * This and showStoreLayout are opposites: exactly one of store_list and search_history is left
     * visible.
     */
    override fun showHistoryLayout() {
        if (store_list.visibility == View.VISIBLE) {
            store_list.visibility = View.GONE
        }
        if (search_history.visibility != View.VISIBLE) {
            search_history.visibility = View.VISIBLE
        }
    }

    /**
     * Contents are copied into the existing list so the adapter stays bound to it; the divider
     * line is hidden when there is no history.
     */
    override fun showHistory(storeSearchHis: List<StoreSearchInfo>) {
        searchHistory.clear()
        if (!storeSearchHis.isEmpty()) {
            searchHistory.addAll(storeSearchHis)
        }
        line.visibility = if (searchHistory.size == 0) View.GONE else View.VISIBLE
        (lv_search.adapter as ArrayAdapter<*>).notifyDataSetChanged()

    }

    override fun showStoreLayout() {
        if (store_list.visibility != View.VISIBLE) {
            store_list.visibility = View.VISIBLE
        }
        if (search_history.visibility == View.VISIBLE) {
            search_history.visibility = View.GONE
        }
    }

    /**
     * For example, a first page of 20 dealers replaces the list, and a following page of 20 grows
     * it to 40.
     */
    override fun showDealers(isFirstPage: Boolean, date: List<DealerInfo>) {
        showStoreLayout()
        if (isFirstPage) {
            store_list.setData(date)
        } else {
            store_list.addData(date)
        }
    }


    fun bindView(holder: Holder, item: DealerInfo) {
        holder.getView<TextView>(R.id.name)
                .text = Html.fromHtml(presenter.highlightKeyword(item.dealer_name))
        holder.setText(R.id.location, item.address)
        holder.setText(R.id.tv_score, "商家指数:" + item.score)
        if (isEmptyStr(item.manage)) {
            holder.getView<View>(R.id.tv_manage).goneView()
        } else {
            holder.getView<View>(R.id.tv_manage).showView()
            holder.setText(R.id.tv_manage, "主营:" + item.manage)
        }
        // Only dealers flagged "1" show the brand row; comma-separated brands such as "A,B" are
        // shown as "A B".
        if (item.is_top == "1") {
            holder.getView<View>(R.id.ll_brand).visibility = View.VISIBLE
            holder.getView<View>(R.id.tv_top).visibility = View.VISIBLE
            holder.setText(R.id.tv_car_count, "在售：" + item.onsale_count + "辆")
            holder.setText(R.id.tv_brand_name, item.onsale_brands.replace(",", " "))
        } else {
            holder.getView<View>(R.id.ll_brand).visibility = View.GONE
            holder.getView<View>(R.id.tv_top).visibility = View.GONE
        }

        val marketCarCount = holder.getView<TextView>(R.id.tv_market_car_number);
        val marketCarLabel = holder.getView<TextView>(R.id.tv_market_car_number_label);
        // The count is always written but shown only when it is non-empty and not "0".
        marketCarCount.text = item.onsale_count

        if (isNotEmptyStr(item.onsale_count) && item.onsale_count != "0") {
            marketCarCount.showView()
            marketCarLabel.showView()
        } else {
            marketCarCount.goneView()
            marketCarLabel.goneView()
        }

        holder.getView<View>(R.id.tv_authed).visibility = ifElse(item.is_certified == "1", View.VISIBLE, View.GONE)
        // The listener is set again on every bind because rows are reused for different dealers;
        // it opens the detail page and then records the dealer in history.
        holder.itemView.onClick {
            startActivity<SimpleWebViewActivity>("url" to item.detail_url)
            saveSearchHistory(item.dealer_name, item.detail_url)
        }

    }



    fun loadSearchHistory() {
        // On failure the error is only logged and the current history stays as it was.
        presenter.loadHistory().subscribe(object : Action1<List<StoreSearchInfo>> {
            override fun call(t: List<StoreSearchInfo>) {
                showHistory(t)
            }

        },object:Action1<Throwable>{
            override fun call(t: Throwable) {
                t.printStackTrace()
            }
        })
    }

    fun saveSearchHistory(dealerName: String, storeUrl: String) {
        // The save result is ignored, so the new entry shows up in the history list only when it
        // is next loaded in onStart.
        presenter.saveHistory(StoreSearchInfo(storeName = dealerName, storeUrl = storeUrl))
                .subscribe(object:Action1<Boolean>{
                    override fun call(t: Boolean) {

                    }

                },object:Action1<Throwable>{
                    override fun call(t: Throwable) {
                        t.printStackTrace()
                    }
                })
    }

}
