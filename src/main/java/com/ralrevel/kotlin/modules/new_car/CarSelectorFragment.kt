/*
 * Shows a car brand picker: an alphabetical brand list with letter section rows, a grid of hot
 * brands as the list header, a letter slide bar for jumping, and a side drawer that lists the
 * series of a chosen brand. Brand and hot-brand data come from HTTP calls whose JSON is flattened
 * into header rows and item rows, and the adapters render the two kinds differently. Tapping a
 * brand highlights it by name and loads its series, which opens the drawer. The drawer's
 * isCloseMore flag, set once series are shown, decides whether later resets or drawer closes also
 * close the series drawer.
 */
package com.ralrevel.kotlin.modules.new_car

import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.NewModelActivity
import com.ralrevel.price.component.LooseGravityLimitDrawerLayout
import com.ralrevel.price.component.NoScrollGridView
import com.ralrevel.price.data.CarBrandInfo
import com.ralrevel.price.data.CarSeriesPrice
import com.ralrevel.price.modules.MvpFragment
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.SlideBar
import kotlinx.android.synthetic.main.fragment_car_selector.*
import org.jetbrains.anko.support.v4.startActivity
import org.json.JSONException
import org.json.JSONObject
import rx.functions.Action1

class CarSelectorFragment : MvpFragment() {

    /**
     * Section letters read from the brand response and passed to the slide bar; "#" is never
     * added.
     */
    private val letters = arrayListOf<String>()
    private lateinit var brandAdapter: SBAdapter<CarBrandInfo>
    private lateinit var hotAdapter: SPAdapter<CarBrandInfo>
    private lateinit var seriesAdapter: SBAdapter<CarSeriesPrice>
    /**
     * Name of the highlighted brand; rows are compared by name, and an empty string means no
     * highlight.
     */
    private var selectBrand = ""  // 选中的品牌

    /**
     * The %s receives a brand id; both brand rows and hot-brand cells build their icon address
     * from it.
     */
    private val imageUrlFormat: String = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg"

    override fun getLayoutId(): Int {
        return R.layout.fragment_car_selector
    }

    override fun initView() {

        // Each CarBrandInfo is either a section row with a non-empty initial or a brand row with
        // an empty initial, and the converter shows or hides icon, name and initial views to
        // match.
        brandAdapter = SBAdapter<CarBrandInfo>(mContext)
                .setLayoutId(R.layout.item_car_brand_select_list)
                .setConverter { helper: Holder, item: CarBrandInfo ->
                    val tv_item_tag = helper.getView<TextView>(R.id.name)
                    if (StringUtil.isEmpty(item.initial)) {
                        helper.setText(R.id.name, item.name)
                        ImageUtil.load(String.format(imageUrlFormat, item.id), helper.getView(R.id.icon))

                        helper.getView<View>(R.id.icon).showView()
                        helper.getView<View>(R.id.name).showView()
                        helper.getView<View>(R.id.initial).goneView()
                        // Every bound row sets its background, so recycled views never keep an old
                        // highlight.
                        if (selectBrand == item.name) {
                            tv_item_tag.setBackgroundColor(this.resources.getColor(R.color.gray_cccccc))
                        } else {
                            tv_item_tag.setBackgroundColor(this.resources.getColor(R.color.white))
                        }
                        // Sets the highlight, rebinds rows so the old highlight is cleared, then
                        // loads series by id, which opens the series drawer on success.
                        helper.getView<View>(R.id.name).setOnClickListener {
                            selectBrand = item.name
                            brandAdapter.notifyDataSetChanged()
                            loadSeriesByBrand(item.id)
                        }
                    } else {
                        helper.setText(R.id.initial, item.initial)

                        helper.getView<View>(R.id.icon).goneView()
                        helper.getView<View>(R.id.name).goneView()
                        helper.getView<View>(R.id.initial).showView()
                    }

                    // line is false for section rows and for the first brand after a section, so
                    // no divider is drawn right under a letter.
                    if (item.line) {
                        helper.getView<View>(R.id.line).showView()
                    } else {
                        helper.getView<View>(R.id.line).goneView()
                    }

                }
        brand_list.adapter = brandAdapter

        // The header takes list position 0, so data index i sits at list position i + 1;
        // scrollToBrand and the slide bar both add 1 for this.
        brand_list.addHeaderView(createHotBrandHeader())

        // Series rows follow the same section-row versus item-row split as brands, keyed on an
        // empty initial.
        seriesAdapter = SBAdapter<CarSeriesPrice>(mContext)
                .setLayoutId(R.layout.item_series_price)
                .setConverter { helper: Holder, item: CarSeriesPrice ->
                    if (StringUtil.isEmpty(item.initial)) {
                        helper.setText(R.id.name, item.name)
                        // A stop_sale of "1" replaces the price with a discontinued notice;
                        // otherwise low "10.5" and high "15.8" show a guide price of 10.5-15.8 in
                        // units of ten thousand.
                        if (item.stop_sale=="1") {
                            helper.setText(R.id.price, "该车系已停售")
                        } else {
                            helper.setText(R.id.price, "指导价：${item.price_range_low}-${item.price_range_high}万")
                        }
                        ImageUtil.load(item.image, helper.getView(R.id.icon))
                        helper.getView<View>(R.id.icon).showView()
                        helper.getView<View>(R.id.ll_series).showView()
                        helper.getView<View>(R.id.initial).goneView()
                        // Clears the brand highlight and closes the series drawer before opening
                        // the model screen with series name, series id and an empty city.
                        helper.getView<View>(R.id.fl_series).setOnClickListener {
                            resetBrandSelection()
                            startActivity<NewModelActivity>(
                                    "series_name" to item.name,
                                    "series" to item.id,
                                    "city" to "")
                        }
                    } else {
                        helper.setText(R.id.initial, item.initial)

                        helper.getView<View>(R.id.icon).goneView()
                        helper.getView<View>(R.id.ll_series).goneView()
                        helper.getView<View>(R.id.initial).showView()
                    }
                    if (item.line) {
                        helper.getView<View>(R.id.line).showView()
                    } else {
                        helper.getView<View>(R.id.line).goneView()
                    }
                }
        series_list.adapter = seriesAdapter

        // Both requests need their adapters, so they run only after the adapters and the hot-brand
        // header exist.
        loadBrandList()
        loadHotBrands()

        setupDrawer()

        // The pack-up control clears the highlight and closes the series drawer through
        // resetBrandSelection.
        ll_packup_series.setSingleClickListener {
            resetBrandSelection()
        }
    }

    override fun initData() {
        // Switches to the content state, then repeats the requests, drawer setup and pack-up
        // handler done in initView.
        showContent()
        loadBrandList()
        loadHotBrands()

        setupDrawer()

        ll_packup_series.setSingleClickListener {
            resetBrandSelection()
        }
    }

    // 设置抽屉布局
    private fun setupDrawer() {
        // Starts in lock mode 1, which the close handler restores when the series drawer closes; a
        // transparent scrim keeps the list behind undimmed.
        drawer_layout.setDrawerLockMode(1)
        drawer_layout.setScrimColor(Color.TRANSPARENT)
        drawer_layout.addDrawerListener(object : LooseGravityLimitDrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {
            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            override fun onDrawerClosed(drawerView: View) {
                // Closing the model list while series are shown also closes the series drawer, so
                // both panels collapse together.
                if (drawerView.id === R.id.ll_modelList) {
                    if (drawer_layout.isCloseMore) {
                        drawer_layout.closeDrawer(ll_series_list)
                    }
                } else if (drawerView.id === R.id.ll_seriesList) {
                    drawer_layout.setDrawerLockMode(1)
                }
                // Cleared on every close, so the cascade above runs at most once per series load.
                drawer_layout.isCloseMore = false
            }
        })
    }

    // 重置品牌的选择
    fun resetBrandSelection() {
        // Only closes the series drawer when a series load set the flag.
        if (drawer_layout.isCloseMore) {
            drawer_layout.closeDrawer(ll_series_list)
        }
        selectBrand = ""
        brandAdapter.refresh()
    }

    // 滑动到指定品牌位置
    fun scrollToBrand(id: String) {
        // findBrandIndex returns 0 when no id matches, and the scroll target adds 1 for the header
        // row.
        val index = findBrandIndex(id)
        brand_list.post {
            brand_list.smoothScrollToPositionFromTop(index + 1, 0)
        }
        // Index 0 is the first section row after parsing, so it also stands for "not found" and
        // nothing is selected.
        if (index == 0) {
            return
        }
        // Highlights by name from the list, but loads series with the id passed in.
        selectBrand = (brandAdapter.data[index] as CarBrandInfo).name
        brandAdapter.notifyDataSetChanged()
        loadSeriesByBrand(id)
    }


    /**
     * A GET whose response is a JSON array; each element becomes a hot brand with initial "热门", id
     * from "brand", name from "title" and a divider.
     */
    private fun loadHotBrands() {
        HttpUtil.Builder("util/brand/hot_brand_list")
                .Version()
                .Obget()
                .map { it ->
                    val e = ArrayList<CarBrandInfo>()
                    try {
                        // A JSONException stops the loop and keeps the items parsed so far.
                        val jsonArray = JsonUtils.toJsonArray(it)!!
                        for (n in 0 until jsonArray.length()) {
                            val jsonObject = jsonArray.getJSONObject(n)
                            e.add(CarBrandInfo("热门", jsonObject.optString("brand"), jsonObject.optString("title"), true))
                        }
                    } catch (ignored: JSONException) {
                    }

                    return@map e
                }.applySchedulersWithLife(this)
                .subscribe({ data: List<CarBrandInfo> ->
                    hotAdapter.setData(data)
                },
                        object : Action1<Throwable> {
                            // Failures are only printed; the grid keeps whatever data it had.
                            override fun call(t: Throwable) {
                                logError(t)
                            }

                            fun logError(e: Throwable) {
                                e.printStackTrace()
                            }
                        })
    }

    private fun loadBrandList() {
        // The request sets unlimited to "1"; the response holds an "initial" array of letters and
        // a "data" object of brand arrays keyed by letter.
        HttpUtil.Builder("util/brand/list")
                .Version()
                .Params("unlimited", "1")
                .Obpost()
                .applySchedulersWithLife(this)
                .map { it ->
                    val e = ArrayList<CarBrandInfo>()
                    // A JSONException stops parsing and is passed on to the error handler.
                    try {
                        val jsonObject = JSONObject(it)

                        val jsonArray = jsonObject.getJSONArray("initial")
                        val json2 = jsonObject.getJSONObject("data")

                        for (i in 0 until jsonArray.length()) {
                            val initial = jsonArray.getString(i)
                            if (initial == "#") {
                                continue
                            }
                            letters.add(initial)
                            val jsonArr2 = json2.getJSONArray(initial)

                            // Each letter adds one section row followed by its brands, so initial
                            // ["A","B"] with A holding x and y yields A, x, y, B and then B's
                            // brands.
                            e.add(CarBrandInfo(initial, null, null, false))

                            for (n in 0 until jsonArr2.length()) {
                                val jsonObject2 = jsonArr2.getJSONObject(n)
                                // line is n != 0, so the first brand in a section (n = 0) gets no
                                // divider.
                                e.add(CarBrandInfo(null, jsonObject2.optString("id"), jsonObject2.optString("name"), n != 0))
                            }
                        }

                    } catch (ignored: JSONException) {
                        throw ignored
                    }

                    return@map e
                }.subscribe({ data: List<CarBrandInfo> ->
                    brandAdapter.setData(data)

                    if (!letters.isEmpty()) {
                        // "热门" goes first on the slide bar so that touching it selects position 0,
                        // the hot-brand header. The list loads twice (initView and initData), so each letter is shown once.
                        letters.add(0, "热门")
                        slideBar.setLetters(letters.distinct().toTypedArray())
                    }
                    slideBar.invalidate()

                },
                        object : Action1<Throwable> {
                            override fun call(t: Throwable) {
                                t.printStackTrace()
                                // A failed brand list load switches the fragment to the
                                // bad-network state.
                                showBadNetwork()
                            }
                        })

        // Jumps the list on touch down and move, so dragging along the bar follows the finger.
        slideBar.setOnTouchLetterChangeListenner(object : SlideBar.OnLetterChangeListener {
            override fun onTouchLetter(event: MotionEvent, s: String) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {

                        if (brandAdapter.data == null) {
                            return
                        }

                        if (s == "热门") {
                            // Position 0 is the hot-brand header added in initView.
                            brand_list.setSelection(0)
                        } else {
                            // Finds the section row by equality with a row built the same way as
                            // in the parser; if none matches, pos is -1 and the list goes to
                            // position 0.
                            val pos = brandAdapter.data.indexOf(CarBrandInfo(s, null, null, false))
                            brand_list.setSelection(pos + 1)
                        }
                    }
                }
            }
        })
    }

    private fun loadSeriesByBrand(brand: String) {
        // The response holds a "keys" array and a "data" object of series arrays keyed by each
        // key, flattened like the brand list into a section row and then series rows.
        HttpUtil.Builder("/api/lib/util/brand/find_series_by_brand")
                .Params("brand", brand)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { it ->
                    val e = ArrayList<CarSeriesPrice>()
                    try {
                        val jsonObject = JSONObject(it)

                        val jsonArray = jsonObject.getJSONArray("keys")
                        val json2 = jsonObject.getJSONObject("data")

                        for (i in 0 until jsonArray.length()) {
                            val initial = jsonArray.getString(i)
                            val jsonArr2 = json2.getJSONArray(initial)

                            e.add(CarSeriesPrice(null, null, null, null, null, null, null, initial, false))

                            for (n in 0 until jsonArr2.length()) {
                                val jsonObject2 = jsonArr2.getJSONObject(n)
                                e.add(
                                        CarSeriesPrice(jsonObject2.optString("id"),
                                                jsonObject2.optString("name"),
                                                jsonObject2.optString("bid"),
                                                jsonObject2.optString("price_range_low"),
                                                jsonObject2.optString("price_range_high"),
                                                jsonObject2.optString("image"),
                                                jsonObject2.optString("stop_sale"),
                                                null,
                                                n != 0))
                            }
                        }

                    } catch (ignored: JSONException) {
                    }
                    return@map e
                }.subscribe({ data: List<CarSeriesPrice> ->
                    seriesAdapter.setData(data)
                    // Sets lock mode 0 before opening the series drawer; isCloseMore then marks it
                    // as open for resetBrandSelection and the close handler.
                    drawer_layout.setDrawerLockMode(0)
                    drawer_layout.openDrawer(ll_series_list)
                    drawer_layout.isCloseMore = true
                },
                        object : Action1<Throwable> {
                            // Failures are only printed; the drawer stays as it was.
                            override fun call(e: Throwable) {
                                e.printStackTrace()
                            }
                        })
    }

    private fun createHotBrandHeader(): View {
        // Creates hotAdapter, which loadHotBrands depends on, so this must run before that
        // request.
        hotAdapter = SPAdapter<CarBrandInfo>(mContext)
                .setLayoutId(R.layout.item_hot_brand)
                .setConverter { helper: Holder, item: CarBrandInfo, _: Int ->
                    helper.setText(R.id.name, item.name)
                    ImageUtil.load(String.format(imageUrlFormat, item.id), helper.getView(R.id.icon))
                    // A tapped hot brand scrolls the main list to the same id and loads its series
                    // through scrollToBrand.
                    helper.getView<LinearLayout>(R.id.ll_item_hot).setSingleClickListener {
                        scrollToBrand(item.id)
                    }
                }

        val view = layoutInflater.inflate(R.layout.layout_hot_brand, null)
        val gridView = view.findViewById<NoScrollGridView>(R.id.gv_hot_brand)
        gridView.adapter = hotAdapter
        // The grid sits in a four-column NoScrollGridView inside the list header.
        gridView.numColumns = 4
        return view
    }

    /**
     * Returns the last index whose id matches, or 0 when none does; section rows have no id and
     * never match.
     */
    private fun findBrandIndex(brandId: String): Int {
        var index = 0

        brandAdapter.data.forEachIndexed { i, info ->
            if ((info as CarBrandInfo).id == brandId) {
                index = i
            }
        }
        return index
    }

}
