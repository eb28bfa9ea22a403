/*
 * Lets the user pick several car series across brands and hands them back to the calling screen.
 * initData reads preselected entries and the "max" limit from the intent, then loads brands into
 * the left list. Tapping a brand loads its series into a right-hand panel, and tapping series rows
 * edits selectedSeries. Both adapters read that one set to draw badges, check marks and
 * highlights, and notifyAdapters redraws both after each change. The title bar's right button, or
 * the brand row without an id, ends the screen through submitSelection.
 */
package com.ralrevel.kotlin.component

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.BrandSeries
import com.ralrevel.price.data.CarBrandInfo
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.utillibrary.json.ScreenUtils2
import com.peldevia.viewlibrary.SlideBar
import kotlinx.android.synthetic.main.activity_car_multi_selector.*
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException
import org.json.JSONObject
import rx.functions.Action1
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

//选车型 多选
class CarMultiSelectorActivity : MVPActivity() {

    /**
     * Rows are either letter headers (initial set) or brands (initial empty), in the order
     * parseBrandList builds them.
     */
    lateinit var brandAdapter: SPAdapter<CarBrandInfo>
    lateinit var seriesAdapter: SBAdapter<CarBrandInfo>
    /**
     * Brand whose series panel is open. It is set on brand click before loadSeries runs, and every
     * BrandSeries a series click adds or removes is stamped with it and brandName.
     */
    private var brandId: Int = 0
    private var brandName: String = ""
    /**
     * Filled by parseBrandList as a side effect (without "#") and then passed to slideBar, so
     * parsing must finish before setLetters is called.
     */
    var initials: MutableList<String>? = ArrayList()
    /**
     * mutableSetOf keeps insertion order, so the names joined in submitSelection follow the order
     * of picks. A seriesId of 0 stands for the whole brand.
     */
    val selectedSeries = mutableSetOf<BrandSeries>()
    /**
     * -1 means no brand row is highlighted. It is reset when the series panel is folded.
     */
    var selectedIndex: Int = -1 //选中了哪一个品牌
    /**
     * Default only; initData replaces it with the "max" extra, which itself falls back to 99.
     */
    var maxSelect: Int = 99

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("选择车型")
        //左边品牌列表
        brandAdapter = SPAdapter<CarBrandInfo>(context)
                .setLayoutId(R.layout.item_car__multi_select_brand_list)
                .setConverter(this::bindListData)
        lv_brand!!.adapter = brandAdapter
        //车系列表
        seriesAdapter = SBAdapter<CarBrandInfo>(context)
                .setLayoutId(R.layout.item_car_multi_select_series_list)
                .setConverter(this::bindSeriesData)
        lv_series.adapter = seriesAdapter

        // Folding clears the highlight and redraws the brand rows so the grey background goes
        // away, then hides the series panel.
        ll_packup_series
                .onClick {
                    selectedIndex = -1
                    brandAdapter.notifyDataSetChanged()
                    goneView(ll_series)
                }

        titleBar.showRightButton()
        titleBar.setRightButtonText("确定")
        titleBar.setRightClickListener(View.OnClickListener { submitSelection() })
        //车系列表占屏幕宽度的一半
        ll_series.layoutParams.width = ScreenUtils2.getScreenWidth(this) / 2
    }

    /**
     * Returns "list" as the JSON of the whole set and "name" as comma-joined labels. For example,
     * {(5,"A",0,""), (7,"B",12,"X")} gives "A,X", because a whole-brand entry shows its brand
     * name.
     */
    fun submitSelection() {
        val intent = Intent()
        intent.putExtra("list", JsonUtils.toJson3(selectedSeries))
        // reduce throws on an empty collection, so an empty set must yield "" through the else
        // branch.
        val names = if (selectedSeries.isNotEmpty()) selectedSeries.map {
            if (0 == it.seriesId) it.brandName else it.seriesName
        }.reduce { s, s1 ->
            "$s,$s1"
        } else {
            ""
        }
        intent.putExtra("name", names)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun bindListData(holder: Holder, info: CarBrandInfo, position: Int) {
        val tv_number = holder.getView<TextView>(R.id.tv_number)
        goneView(tv_number)
        // An empty initial marks a brand row. Header rows show only the letter, and their click
        // listener is left unset.
        if (StringUtil.isEmpty(info.initial)) {
            holder.setText(R.id.tv_name, info.name)
            ImageUtil.load(String.format("http://assets.carbrands.example/theme/images/brand/large/b%s.jpg", info.id),
                    holder.getView<ImageView>(R.id.iv_icon))
            holder.getView<View>(R.id.iv_icon).visibility = View.VISIBLE
            holder.getView<View>(R.id.tv_name).visibility = View.VISIBLE
            holder.getView<View>(R.id.tv_initial).visibility = View.GONE

            // The row parseBrandList adds without an id clears every pick and closes at once. Any
            // other brand opens its series panel.
            holder.getView<View>(R.id.tv_name).setOnClickListener {
                if (isEmptyStr(info.id)) {
                    selectedSeries.clear()
                    submitSelection()
                } else {
                    brandName = info.name
                    brandId = info.id.toInt()
                    selectedIndex = position
                    brandAdapter.notifyDataSetChanged()
                    loadSeries(info.id)
                }
            }

            // Badge counts this brand's entries in the set. For example, three series of brand 5
            // give "3". The isNotEmptyStr check keeps toInt away from the id-less row.
            val count = selectedSeries.count { isNotEmptyStr(info.id) && it.brandId == info.id.toInt() }
            if (count > 0) {
                showView(tv_number)
                tv_number.text = count.toString()
            }

        } else {
            holder.setText(R.id.tv_initial, info.initial)
            holder.getView<View>(R.id.iv_icon).visibility = View.GONE
            holder.getView<View>(R.id.tv_name).visibility = View.GONE
            holder.getView<View>(R.id.tv_initial).visibility = View.VISIBLE
        }
        //选中的显示
        if (selectedIndex == position) {
            holder.getView<View>(R.id.tv_name).setBackgroundResource(R.color.gray_e5e5e5)
        } else {
            holder.getView<View>(R.id.tv_name).setBackgroundResource(R.color.white)
        }
        //是否展示分割线
        if (info.line) {
            holder.getView<View>(R.id.v_line).visibility = View.VISIBLE
        } else {
            holder.getView<View>(R.id.v_line).visibility = View.GONE
        }
    }

    private fun bindSeriesData(holder: Holder, info: CarBrandInfo) {
        // Check mark and text colour are reset first, so a row shows them only when its own series
        // is in the set.
        val v_check = holder.getView<View>(R.id.v_check)
        goneView(v_check)
        val series_name = holder.getView<TextView>(R.id.name)
        series_name.setTextColor(resources.getColor(R.color.gray333333))
        //车系信息
        if (StringUtil.isEmpty(info.initial)) {
            holder.setText(R.id.name, info.name)
            holder.getView<View>(R.id.name).visibility = View.VISIBLE
            holder.getView<View>(R.id.initial).visibility = View.GONE
            // Matches on the open brandId only, so marks never reflect picks made under other
            // brands.
            val count = selectedSeries.count { it.brandId == brandId && it.seriesId == info.id.toInt() }
            if (count > 0) {
                showView(v_check)
                series_name.setTextColor(resources.getColor(R.color.blue_2a8cff))
            }
            holder.getView<View>(R.id.name).setOnClickListener {
                // A tap on an entry equal to one already held removes it. Otherwise the tap adds
                // one, after the maxSelect check. For example, with max 3 and three series held, a
                // new series of another brand is refused with a toast, while that brand's
                // whole-brand row is allowed.
                if (selectedSeries.remove(BrandSeries(brandId, brandName, info.id.toInt(), info.name))) {
                    //取消选择
                    notifyAdapters()
                } else {
                    // A pick that adds an entry stops at maxSelect. One that replaces this brand's
                    // entries (the whole-brand row, or a series over it) adds none.
                    if (selectedSeries.none { it.brandId == brandId && (info.id.toInt() == 0 || it.seriesId == 0) } && selectedSeries.size >= maxSelect) {
                        ToastUtil2.show(context, "最多选择${maxSelect}个车系")
                        return@setOnClickListener
                    }
                    // The "0" id row replaces every entry of this brand with a single whole-brand
                    // entry with an empty name. A specific series instead drops this brand's
                    // whole-brand entry, so the brand is never held both whole and by series.
                    if (info.id.toInt() == 0) {
                        selectedSeries.removeAll(selectedSeries.filter { it.brandId == brandId })
                        selectedSeries.add(BrandSeries(brandId, brandName, 0, ""))
                    } else {
                        selectedSeries.removeAll(selectedSeries.filter { it.brandId == brandId && it.seriesId == 0 })
                        selectedSeries.add(BrandSeries(brandId, brandName, info.id.toInt(), info.name))
                    }
                    notifyAdapters()
                }
            }
        } else {
            holder.setText(R.id.initial, info.initial)
            holder.getView<View>(R.id.name).visibility = View.GONE
            holder.getView<View>(R.id.initial).visibility = View.VISIBLE
        }
        //是否展示分割线
        if (info.line) {
            holder.getView<View>(R.id.line).visibility = View.VISIBLE
        } else {
            holder.getView<View>(R.id.line).visibility = View.GONE
        }
    }

    /**
     * Both lists are redrawn together because brand badges and series checks read the same set.
     */
    private fun notifyAdapters() {
        brandAdapter.notifyDataSetChanged()
        seriesAdapter.notifyDataSetChanged()
    }

    override fun initData() {
        // Must run before the brand list is drawn, since the series click checks maxSelect.
        maxSelect = intent.getIntExtra("max", 99)
        val type = object : TypeToken<List<BrandSeries>>() {}.type
        val rawType: Type = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
        // The "list" extra is required: !! throws if the caller omits it. Its JSON must decode to
        // a list of BrandSeries.
        val list: List<BrandSeries> = Gson().fromJson(intent.getStringExtra("list")!!, rawType)
        selectedSeries.addAll(list)
        //品牌列表
        HttpUtil.Builder("util/brand/list").Version().Params("unlimited", "1").Obpost()
                .applySchedulersWithLife(this)
                .subscribe(Action1<String> {
                    // Parsing here also fills initials, which the next lines give to the slide
                    // bar.
                    brandAdapter.setData(parseBrandList(it))
                    initials?.let {
                        slideBar!!.setLetters(it.toTypedArray())
                    }
                    slideBar!!.invalidate()
                }, BrandListErrorLogger)
        // Dragging on the letter bar scrolls the brand list to that letter's header row.
        slideBar!!.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String?) {
                // Only down and move events scroll; lifting the finger does nothing.
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    }
                    else -> {
                        return
                    }
                }
                // Returns early when the brand list has not loaded yet.
                brandAdapter.data ?: return
                //左边列表
                lv_brand!!
                        .setSelection(brandAdapter.data.indexOf(CarBrandInfo(s, null, null, false)))
            }
        })
    }

    /**
     * Expects "initial" as an ordered letter array and "data" as an object mapping each letter to
     * a list of {id, name}. On a JSONException the rows read so far are kept, and the two leading
     * rows are still added.
     */
    fun parseBrandList(s: String): MutableList<CarBrandInfo> {
        val list = ArrayList<CarBrandInfo>()
        try {
            val jsonObject = JSONObject(s)
            //参与排序的字母数组
            val jsonInitialArray = jsonObject.getJSONArray("initial")
            //JsonObject：首字母：品牌名称列表
            val jsonDataObject = jsonObject.getJSONObject("data")
            val length = jsonInitialArray.length()
            for (i in 0 until length) {
                val initial = jsonInitialArray.getString(i)
                // "#" is skipped here and later inserted by hand at the top, so it never gets
                // brand rows and never enters initials.
                if (initial != "#") {
                    initials!!.add(initial)
                    val jsonArray = jsonDataObject.getJSONArray(initial)
                    list.add(CarBrandInfo(initial, null, null, false))
                    val length2 = jsonArray.length()
                    for (i2 in 0 until length2) {
                        list.add(CarBrandInfo(
                                null,
                                jsonArray.getJSONObject(i2).optString("id"),
                                jsonArray.getJSONObject(i2).optString("name"),
                                i2 != 0
                        ))
                    }
                }
            }
        } catch (e: JSONException) {
        }
        // Both inserts go to index 0, so the final order is the "#" header, then the id-less
        // "不限品牌" row, then the parsed groups.
        list.add(0, CarBrandInfo(null, null, "不限品牌", false))
        list.add(0, CarBrandInfo("#", null, null, false))
        return list
    }

    /**
     * The reply replaces the series rows and reveals the panel. brandId was already set by the
     * click, so bindSeriesData stamps the right brand.
     */
    fun loadSeries(brandId_: String) {
        HttpUtil.Builder("util/brand/find_series_by_brand")
                .Version()
                .Params("brand", brandId_)
                .Params("unlimited", "0")
                .Obpost()
                .applySchedulersWithLife(this@CarMultiSelectorActivity)
                .subscribe(Action1<String> {
                    seriesAdapter.setData(parseSeriesList(it))
                    showView(ll_series)
                }, SeriesListErrorLogger)
    }

    /**
     * Reads the "keys" array in order; each key becomes a header followed by its series. A
     * JSONException keeps the rows read so far.
     */
    fun parseSeriesList(data: String): MutableList<CarBrandInfo> {
        val list = ArrayList<CarBrandInfo>()
        try {
            val jsonObject = JSONObject(data)
            val jsonKeysArray = jsonObject.getJSONArray("keys")
            val jsonDataObject = jsonObject.getJSONObject("data")
            val length = jsonKeysArray.length()
            for (i in 0 until length) {
                val key = jsonKeysArray.getString(i)
                val jsonArray = jsonDataObject.getJSONArray(key)
                list.add(CarBrandInfo(key, null, null, false))
                val length2 = jsonArray.length()
                for (i2 in 0 until length2) {
                    list.add(CarBrandInfo(
                            null,
                            jsonArray.getJSONObject(i2).optString("id"),
                            jsonArray.getJSONObject(i2).optString("name"),
                            i2 != 0
                    ))
                }
            }
        } catch (e: JSONException) {
        }
        // The id "0" row is the whole-brand choice that bindSeriesData treats specially. Inserted
        // after the header, it ends up just below it.
        list.add(0, CarBrandInfo(null, "0", "不限车系", false))
        list.add(0, CarBrandInfo("不限车系", null, null, false))
        return list
    }

    override fun getLayoutId(): Int = R.layout.activity_car_multi_selector

    /**
     * Failures are only printed, so a list keeps whatever data it showed before.
     */
    private object BrandListErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            printError(e)
        }

        private fun printError(e: Throwable) {
            e.printStackTrace()
        }

    }

    private object SeriesListErrorLogger : Action1<Throwable> {
        override fun call(e: Throwable) {
            printError(e)
        }

        private fun printError(e: Throwable) {
            e.printStackTrace()
        }

    }
}
