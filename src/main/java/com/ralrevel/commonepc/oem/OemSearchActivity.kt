/*
 * Lets the user search OEM part numbers on one screen that switches between a stored
 * search-history list and a results fragment in fl_container. Typing and the keyboard search
 * action both run the same check: keywords under three characters show the history panel, and
 * longer ones go to the results fragment, whose callback swaps the panels. History is reread on
 * every resume from a JSON array kept in string storage under historyKey. Each entry is decoded
 * with Gson into the shared historyItems list that backs the adapter. Clearing history goes
 * through a confirmation dialog that overwrites the stored value with an empty array.
 */
package com.ralrevel.commonepc.oem

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.commonboot.extend.hideKeyboard
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.noDataView
import com.ralrevel.commonboot.extend.putString
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.widgets.DialogBuilder
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcTitleBar
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.widgets.EpcClearEditText
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.adapterlibrary.adapter.RBAdapter
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.jetbrains.anko.startActivity
import org.json.JSONArray

class OemSearchActivity : EpcBaseActivity() {

    /**
     * Created and added in initView; search() calls it, so initView must run before any search.
     */
    private lateinit var resultFragment: OemSearchResultFragment

    override fun getLayoutId() = R.layout.epc_layout_oem_search

    /**
     * The adapter is given this list, and loadHistory and clearHistory change it in place and then
     * push it to the RefreshLayout again.
     */
    val historyItems: ArrayList<OemSearchItem> = ArrayList()
    lateinit var adapter: RBAdapter<OemSearchItem>
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        (titleBar as EpcTitleBar).hideCloseButton()
        titleBar?.setTitle(intent?.getStringExtra("title") ?: "原厂配件OEM查询")
        // Added with commitAllowingStateLoss, so the add is not rejected if instance state has
        // already been saved.
        resultFragment = OemSearchResultFragment()
        supportFragmentManager
                .beginTransaction()
                .add(R.id.fl_container, resultFragment, "oemSearchResultFragment")
                .commitAllowingStateLoss()

        initListeners()
        // 设置适配器
        adapter = RBAdapter<OemSearchItem>(this)
                .setLayoutId(R.layout.epc_layout_oem_item)
                .withData(historyItems)
                .setConverter(object : ItemConverter<OemSearchItem> {
                    override fun convert(holder: ViewHelper, data: OemSearchItem) {
                        // The part number is followed directly by the name with no separator, e.g.
                        // oe "123" and name "Filter" show "123Filter".
                        holder.setText(R.id.tv_oem_item, "${data.oe}${data.name}")
                        // Tapping a row opens the detail screen with the part number, brand group
                        // and brand EPC as extras.
                        holder.itemView.singleClick {
                            startActivity<OeDetailActivity>(
                                    "oe" to data.oe
                                    , "brand_group_id" to data.brand_group_id
                                    , "brand_epc" to data.brand_epc
                            )
                        }
                    }
                })
        // Paging and pull-to-refresh are off because the whole history is loaded at once; an empty
        // list shows the themed no-data view.
        findViewById<RefreshLayout>(R.id.rv_oem_history)
                .setAdapter(adapter)
                .setLoadMoreEnabled(false)
                .setRefreshEnabled(false)
                .noDataView(resolveThemeAttr(R.attr.epcNoData).resourceId, "暂无查询历史")
    }

    override fun onResume() {
        super.onResume()
        // Reloading here picks up any change to the stored history made while this screen was not
        // in front.
        loadHistory()
    }

    private fun initListeners() {
        findViewById<LinearLayout>(R.id.ll_delete_history).singleClick {
            clearHistory()
        }
        // Only the IME search action is consumed by returning true; other actions return false so
        // default handling runs.
        findViewById<EpcClearEditText>(R.id.cet_oem_search).setOnEditorActionListener { v, actionId, event ->
            var result = false
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    search()
                    hideKeyboard(findViewById<EpcClearEditText>(R.id.cet_oem_search))
                    result = true
                }
                else -> {
                    result = false
                }
            }
            result
        }

        findViewById<EpcClearEditText>(R.id.cet_oem_search).addTextChangedListener(object :
            TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString()
                // Every edit reruns search, so clearing the field or deleting below three
                // characters falls back to the history panel at once.
                search()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun search() {
        val keyword = findViewById<EpcClearEditText>(R.id.cet_oem_search).text.toString()
        // For example, "AB" shows history and "ABC" triggers a search; the delete button appears
        // only when history is not empty.
        if (keyword.isNullOrEmpty() || keyword.length < 3) {
            findViewById<LinearLayout>(R.id.ll_oem_history).show()
            findViewById<LinearLayout>(R.id.ll_delete_history).isShow(historyItems.isNotEmpty())
            findViewById<FrameLayout>(R.id.fl_container).gone()
            return
        }

        // The panel swap happens in the fragment's callback, so history stays visible until the
        // fragment invokes it.
        resultFragment.search(true, keyword, ""){
            findViewById<FrameLayout>(R.id.fl_container).show()
            findViewById<LinearLayout>(R.id.ll_oem_history).gone()
        }

    }

    private fun clearHistory() {
        val themeColor = resolveThemeAttr(R.attr.epcThemeColor).data
        DialogBuilder(this)
                .noTitle()
                .message("确认清空历史记录？")
                .setSureOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Writes an empty JSON array instead of removing the key, so loadHistory
                        // still parses a valid array.
                        putString(historyKey, "[]")
                        historyItems.clear()
                        findViewById<LinearLayout>(R.id.ll_delete_history).gone()
                        findViewById<RefreshLayout>(R.id.rv_oem_history)
                                .setData(historyItems)
                    }
                })
                .messageGravit(Gravity.CENTER)
                .sureTextColor(themeColor)
                .builder().show()

    }

    private fun loadHistory() {
        historyItems.clear()
        // A missing value falls back to an empty array; stored text that is not a JSON array makes
        // JSONArray throw a JSONException.
        val historyJson = getString(historyKey, "[]") ?: "[]"
        val list = JSONArray(historyJson)
        for (i in 0 until list.length()) {
            // Object elements come back as their JSON text, which Gson parses below; empty and
            // "{}" entries are skipped.
            val item = list.getString(i) ?: "{}"
            if (item.isNullOrEmpty() || item == "{}") {
                continue
            }
            // HistoryItemType targets a plain class, so its type is not parameterized and the else
            // branch, removeTypeWildcards, supplies the type.
            val type = HistoryItemType().type
            // 处理类型通配符
            val rawType: Type = if (type is ParameterizedType && type.isWildcard()) {
                type.rawType
            } else {
                removeTypeWildcards(type)
            }
            // A null element reads as the text "null", which Gson decodes to null, so a default
            // OemSearchItem is added in its place.
            historyItems.add(Gson().fromJson<OemSearchItem>(item, rawType) ?: OemSearchItem())
        }
        findViewById<RefreshLayout>(R.id.rv_oem_history).setData(historyItems)
        // When the result container is showing, as on returning from a detail screen, the results
        // stay and the history panel is hidden.
        if (findViewById<FrameLayout>(R.id.fl_container).visibility == View.GONE) {
            findViewById<LinearLayout>(R.id.ll_oem_history).show()
            findViewById<LinearLayout>(R.id.ll_delete_history).isShow(historyItems.isNotEmpty())
        } else {
            findViewById<LinearLayout>(R.id.ll_oem_history).gone()
        }
    }

    companion object {
        /**
         * Storage key shared by loadHistory and clearHistory.
         */
        val historyKey = "epc_oem_search_history"
    }

    /**
     * Type token whose type feeds the Gson decoding in loadHistory.
     */
    class HistoryItemType : TypeToken<OemSearchItem>() {
    }

}
