package com.ralrevel.kotlin.modules.platformcar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ralrevel.kotlin.modules.search_car.SearchCarListActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.getSharedString
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.gson.typeToken
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.putSharedString
import com.ralrevel.kotlin.util.removeShared
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.component.NoScrollGridView
import com.ralrevel.price.data.ModelNameSearchInfo
import com.ralrevel.price.modules.MVPActivity
import com.common.crypt.Crypt
import com.google.gson.Gson
import com.jakewharton.rxbinding.widget.RxTextView
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Func1
import java.util.ArrayList

class ModelNameSearchActivity : MVPActivity() {

    lateinit var hotAdapter: ListViewAdapter<ModelNameSearchInfo>
    lateinit var resultAdapter: ListViewAdapter<ModelNameSearchInfo>
    lateinit var historyAdapter: ListViewAdapter<ModelNameSearchInfo>
    var searchResults: List<ModelNameSearchInfo>? = null
    var searchType = SearchType.MODEL_KEY
    var fromType: FromType = FromType.PLATFORM_TYPE

    override fun initViews(savedInstanceState: Bundle?) {
        rootLayout.removeView(titleBar)

        searchType = intent.getSerializableExtra(searchTypeKey) as SearchType? ?: SearchType.MODEL_KEY
        // A missing extra falls back to NORMAL_TYPE, not the PLATFORM_TYPE the field starts with.
        fromType = intent.getSerializableExtra(fromTypeKey) as ModelNameSearchActivity.FromType? ?: FromType.NORMAL_TYPE

        // Keyboard actions are observed until the activity is destroyed.
        RxTextView.editorActions(findViewById<EditText>(R.id.et_search))
                .compose(bindUntilEvent<Int>(ActivityEvent.DESTROY))
                .subscribe {
                    when (it) {
                        EditorInfo.IME_ACTION_SEARCH -> {
                            val str = findViewById<EditText>(R.id.et_search).text.toString()
                            if (str.trim().isNotEmptyStr()) {
                                if (searchType == SearchType.BRAND_SERIES_KEY) {
                                    // In brand/series mode the keyboard search action picks the
                                    // first row of the current results. The raw text is not used.
                                    if (!resultAdapter.data.isNullOrEmpty()) {
                                        val info = resultAdapter.data[0]
                                        verifyModelOnServer(info)
                                    } else {
                                        showMessage("请输入正确的品牌或车系")
                                    }
                                } else {
                                    // In model mode the trimmed input becomes the title. It is
                                    // also the name verified, because the new item has no series
                                    // or brand name.
                                    verifyModelOnServer(ModelNameSearchInfo(findViewById<EditText>(R.id.et_search).text.toString().trim()))
                                }
                            }
                        }
                    }
                }

        findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val string = s.toString().trim()
                // When the trimmed text is empty, the hot panel comes back only if the hot list
                // loaded items.
                if ("" == string) {
                    if (searchResults.isNotNull() && searchResults!!.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_hot).showView()
                    }
                    findViewById<ListView>(R.id.lv_result).goneView()
                    findViewById<ImageView>(R.id.iv_search).goneView()
                    loadHistory()
                } else {
                    findViewById<ListView>(R.id.lv_result).showView()
                    findViewById<LinearLayout>(R.id.ll_history).goneView()
                    findViewById<LinearLayout>(R.id.ll_hot).goneView()
                    findViewById<ImageView>(R.id.iv_search).showView()
                    searchModels(string)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<ImageView>(R.id.iv_search).setSingleClickListener {
            findViewById<EditText>(R.id.et_search).setText("")
        }

        findViewById<TextView>(R.id.tv_cancel).onClick {
            onBackPressed()
        }

        findViewById<TextView>(R.id.tv_clear).onClick {
            clearHistory()
        }

        hotAdapter = ListViewAdapter<ModelNameSearchInfo>(context)
                .setLayoutId(R.layout.layout_model_name_search_hot_list)
                .setConverter(object : ItemConverter<ModelNameSearchInfo> {
                    override fun convert(helper: ViewHelper, item: ModelNameSearchInfo) {
                        helper.setText(R.id.tv_text, item.title)
                        helper.itemView.onClick { finishWithSelection(item) }
                    }
                })
        findViewById<NoScrollGridView>(R.id.gv_hot).adapter = hotAdapter

        resultAdapter = ListViewAdapter<ModelNameSearchInfo>(context)
                .setLayoutId(R.layout.search_list_item)
                .setConverter(object : ItemConverter<ModelNameSearchInfo> {
                    override fun convert(helper: ViewHelper, item: ModelNameSearchInfo) {
                        helper.setText(R.id.tv_text, item.title)
                        helper.itemView.onClick { finishWithSelection(item) }
                    }
                })
        findViewById<ListView>(R.id.lv_result).adapter = resultAdapter

        historyAdapter = ListViewAdapter<ModelNameSearchInfo>(context)
                .setLayoutId(R.layout.search_list_item)
                .setConverter(object : ItemConverter<ModelNameSearchInfo> {
                    override fun convert(helper: ViewHelper, item: ModelNameSearchInfo) {
                        helper.setText(R.id.tv_text, item.title)
                        helper.itemView.onClick { finishWithSelection(item) }
                    }
                })
        findViewById<ListView>(R.id.lv_history).adapter = historyAdapter

        // The keyboard opens with the screen, and the layout resizes to stay above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_model_name_search
    }

    override fun initData() {
        loadHotList()
        loadHistory()
    }

    private fun loadHotList() {
        // The signed string joins each parameter name with its value, in the same order the params
        // are sent.
        val sign = Crypt.b(context, "from_type" + fromType.key)
        HttpUtil.Builder("pro/v1/home/hot_search_list").Params("from_type", fromType.key)
                .Params("sign", sign)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(com.ralrevel.kotlin.modules.platformcar.ModelNameSearchActivity.HotListMapper)
                .subscribe({
                    // A response without "list" gives an empty list.
                    val list = JsonUtils.getString(it.data, "list") ?: "[]"
                    searchResults = Gson().fromJson<List<ModelNameSearchInfo>>(list, typeToken<List<ModelNameSearchInfo>>())
                    if (searchResults.isNotNull() && searchResults!!.isNotEmpty()) {
                        findViewById<LinearLayout>(R.id.ll_hot).showView()
                        // searchResults keeps the full list, but only the first 6 items are shown
                        // as hot tags.
                        hotAdapter.setData(searchResults!!.filterIndexed { index, modelNameSearchInfo -> index < 6 })
                    }
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(context)
                })

    }

    private fun loadHistory() {
        // History is stored per fromType key. A missing value reads as an empty list.
        val data = getSharedString(fromType.key) ?: "[]"
        val list: List<ModelNameSearchInfo> = Gson().fromJson(data, typeToken<List<ModelNameSearchInfo>>())
        // An empty history returns early and leaves the history panel as it is.
        if (list.isEmpty()) {
            return
        }
        historyAdapter.setData(list)
        findViewById<LinearLayout>(R.id.ll_history).showView()
    }

    fun searchModels(fuzzy: String) {
        var fuzzy = fuzzy
        try {
            // Re-encode the query as UTF-8 before it is signed and sent
            fuzzy = String(fuzzy.toByteArray(Charsets.UTF_8), Charsets.UTF_8)
        } catch (e: java.lang.UnsupportedOperationException) {
            e.printStackTrace()
        }
        // The signature uses the same fuzzy value that is sent as model_name, so both must change
        // together.
        val sign = Crypt.b(context, "model_name" + fuzzy + "from_type" + fromType.key)
        HttpUtil.Builder("pro/v1/home/brand_or_series").Params("model_name", fuzzy).Params("from_type", fromType.key)
                .Params("sign", sign)
                .Obpost()
                .applySchedulersWithLife(this)
                .map(BrandSeriesMapper)
                .subscribe({
                    val list = JsonUtils.getString(it.data, "list") ?: "[]"
                    val results: List<ModelNameSearchInfo> = Gson().fromJson(list, typeToken<List<ModelNameSearchInfo>>())
                    // Items with no title take the series name, then the brand name. This changes
                    // the parsed objects in place.
                    resultAdapter.setData(results.map {
                        if (it.title.isEmptyStr()) {
                            it.title = it.series_name
                        }
                        if (it.title.isEmptyStr()) {
                            it.title = it.brand_name
                        }
                        it
                    })
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(context)
                })
    }

    fun saveHistory(info: ModelNameSearchInfo) {
        val str = getSharedString(fromType.key) ?: "[]"
        val list: ArrayList<ModelNameSearchInfo> = Gson().fromJson(str, typeToken<ArrayList<ModelNameSearchInfo>>())
        // An entry equal to the selection is removed before it is put at the front, so repeats
        // move up instead of being listed twice.
        list.remove(info)
        list.add(0, info)
        // History keeps the newest 10. For example, 10 saved plus a new one makes 11, and the
        // oldest is dropped.
        val end = if (list.size <= 10) list.size else 10
        putSharedString(fromType.key, JsonUtils.toJson(list.subList(0, end)))
    }

    fun clearHistory() {
        removeShared(this, fromType.key)
        findViewById<LinearLayout>(R.id.ll_history).goneView()
    }

    private fun verifyModelOnServer(info: ModelNameSearchInfo) {
        // The name to verify is chosen in this order: series name, then brand name, then title.
        val modelName = when {
            info.series_name.isNotBlank() -> info.series_name
            info.brand_name.isNotBlank() -> info.brand_name
            else -> info.title
        }
        // This request is sent without a sign parameter.
        HttpUtil.Builder("pro/v1/platform-car/search-model").Params("model_name", modelName)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map(SearchModelMapper)
                .subscribe({
                    // Only a true status closes the screen. Otherwise the user stays on the
                    // search.
                    if (it.trueStatus(context)) {
                        finishWithSelection(info)
                    }
                }, {
                    it.printStackTrace()
                    HttpUtil.showError(context)
                })
    }

    private fun finishWithSelection(info: ModelNameSearchInfo) {
        // History is saved before leaving, whichever way the screen exits.
        saveHistory(info)
        val intent = Intent()
        var mapKeyWord = hashMapOf<String, String>()

        // Type 0 passes brand and series ids. Each name is added only if its id parses to more
        // than 0, and a blank name falls back to the title.
        when (info.type) {
            0 -> {
                val brandId = info.brand
                val seriesId = info.series
                mapKeyWord["brand"] = brandId
                mapKeyWord["series"] = seriesId
                val brandName = info.brand_name
                if (CommonUtil.toInt(brandId) > 0) {
                    mapKeyWord["brandName"] = if (CommonUtil.isNullOrEmpty(brandName)) info.title else brandName
                }
                val seriesName = info.series_name
                if (CommonUtil.toInt(seriesId) > 0) {
                    mapKeyWord["series_name"] = if (CommonUtil.isNullOrEmpty(seriesName)) info.title else seriesName
                }
            }
            else -> {
                mapKeyWord["model_name"] = info.title
            }
        }
        // Only the home search opens the car list directly. Every other source, including
        // SEARCH_CAR_TYPE, hands the map back to the caller as the result.
        if (fromType == FromType.HOME_SEARCH_TYPE) {
            intent.setClass(this, SearchCarListActivity::class.java)
            intent.putExtra("CarSearchMapKey", mapKeyWord)
            startActivity(intent)
        } else {
            intent.putExtra("CarSearchMapKey", mapKeyWord)
            setResult(Activity.RESULT_OK, intent)
        }
        // NORMAL_TYPE logs the event under an empty name.
        var eventMsg: String = when (fromType) {
            FromType.PLATFORM_TYPE -> {
                "平台车源搜索记录"
            }
            FromType.NEW_CAR_TYPE -> {
                "新车批售搜索记录"
            }
            FromType.HOME_SEARCH_TYPE -> {
                "首页搜索记录"
            }
            FromType.SEARCH_CAR_TYPE -> {
                "首页搜索记录"
            }
            else -> {
                ""
            }
        }
        EventTracker(this).putParam("搜索记录", info.title).onEvent(eventMsg)
        finish()
    }

    private object HotListMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    private object BrandSeriesMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    private object SearchModelMapper : Func1<String, BaseModel> {
        override fun call(s: String): BaseModel {
            return BaseModel(s)
        }
    }

    enum class SearchType {
        MODEL_KEY, BRAND_SERIES_KEY
    }

    /**
     * The constructor argument is copied into key at init. Enum constants are single shared
     * instances, so key should not be reassigned.
     */
    enum class FromType(key: String) {
        NORMAL_TYPE("0"),
        PLATFORM_TYPE("1"),
        NEW_CAR_TYPE("2"),
        HOME_SEARCH_TYPE("3"),
        /**
         * This shares key "3" with HOME_SEARCH_TYPE, so both send the same from_type and read and
         * write the same stored history. Code that compares the enum values, such as the
         * navigation choice, still tells them apart.
         */
        SEARCH_CAR_TYPE("3");

        var key = ""

        init {
            this.key = key
        }
    }

    /**
     * These are the intent extra names the caller uses to pass SearchType and FromType.
     */
    companion object {
        val searchTypeKey = "search_type"

        val fromTypeKey = "from_type"
    }
}
