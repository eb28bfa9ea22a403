/*
 * Lets the user pick a car brand and then one of its series, and hands the choice back to the
 * calling screen through setResult before finishing. initData fetches one response, fills the left
 * list with letter headers and brands, and keeps the raw series object in seriesJson. Tapping a
 * brand stores its name and id, highlights its row through selectedPosition, and calls
 * loadSeriesForBrand, which fills the right list and opens its panel. Tapping a series, or a brand
 * with an empty or "0" id, ends the screen. A brand tap opens the panel only once initData has
 * stored seriesJson.
 */
package com.ralrevel.kotlin.modules.selfsupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.CarBrandInfo
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.adapter.SPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonUtils
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SelfSupportCarSelectActivity : MVPActivity() {
    private var brandName: String? = null
    private var brandId: String? = null
    /**
     * Holds the "series" object from the response data, keyed by brand id. It stays null until
     * initData succeeds.
     */
    var seriesJson: String? = null
    /**
     * Holds the adapter position of the highlighted brand row, with -1 meaning none. bindListData
     * compares each row's position against it.
     */
    var selectedPosition = -1
    lateinit var brandAdapter: SPAdapter<CarBrandInfo>
    lateinit var seriesAdapter: SBAdapter<CarBrandInfo>

    override fun getLayoutId(): Int {
        return R.layout.activity_self_support_car_selector
    }

    override fun initViews(savedInstanceState: Bundle?) {
        titleBar.setTitle("选择车型")

        // bindListData also takes the row position, which it needs for the highlight check.
        brandAdapter = SPAdapter<CarBrandInfo>(context).setLayoutId(R.layout.item_car_brand_select_list).setConverter(this::bindListData)
        val lv_brand = findViewById<ListView>(R.id.lv_brand)
        lv_brand!!.adapter = brandAdapter

        seriesAdapter = SBAdapter<CarBrandInfo>(context).setLayoutId(R.layout.item_car_series_select_list).setConverter(this::bindSeriesData)
        val mLvSeries = findViewById<ListView>(R.id.lv_series)
        mLvSeries.adapter = seriesAdapter

        val packupSeries = findViewById<LinearLayout>(R.id.ll_packup_series)
        // Collapsing clears the highlight and redraws the brand rows before hiding the series
        // panel.
        packupSeries.onClick {
            selectedPosition = -1
            brandAdapter.notifyDataSetChanged()
            goneView(findViewById<FrameLayout>(R.id.ll_series))
        }
    }

    // Items without an initial are brands; the others are letter headers
    private fun bindListData(holder: Holder, item: CarBrandInfo, position: Int) {
        if (StringUtil.isEmpty(item.initial)) {
            holder.setText(R.id.name, item.name)
            // The brand id is put into the logo URL pattern, so id 15 loads a file named b15.jpg.
            val iconUrl = String.format("http://assets.brandlogos.example/theme/images/brand/large/b%s.jpg", item.id)
            ImageUtil.load(iconUrl, holder.getView<ImageView>(butterknife.R.id.icon))
            holder.getView<View>(butterknife.R.id.icon).visibility = View.VISIBLE
            holder.getView<View>(R.id.name).visibility = View.VISIBLE
            holder.getView<View>(R.id.initial).visibility = View.GONE
            // A new listener is set on every bind because rows are reused. Each listener captures
            // the item and position of that bind only.
            holder.getView<View>(R.id.name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // An item with an empty id only returns its name as noLimit. Here `intent` is
                    // the activity's launching intent, because no local intent is declared in this
                    // branch.
                    if (item.id.isEmptyStr()) {
                        intent.putExtra("noLimit", item.name)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }
                    brandName = item.name
                    brandId = item.id
                    // Id "0" ends the screen at once with that brand, with id 0 and noLimit set,
                    // and skips the series step.
                    if ("0" == item.id) {
                        val intent = Intent()
                        intent.putExtra("brandId", Integer.parseInt(brandId!!))
                        intent.putExtra("brandName", brandName!!)
                        intent.putExtra("noLimit", item.name)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                        return
                    }
                    // Any other brand is highlighted, its rows are redrawn, and its series are
                    // loaded into the right panel.
                    selectedPosition = position
                    brandAdapter.notifyDataSetChanged()
                    loadSeriesForBrand(item.id)
                }
            })
        } else {
            holder.setText(R.id.initial, item.initial)
            holder.getView<View>(butterknife.R.id.icon).visibility = View.GONE
            holder.getView<View>(R.id.name).visibility = View.GONE
            holder.getView<View>(R.id.initial).visibility = View.VISIBLE
        }
        // The background is set on every bind, in both branches, so a reused row never keeps a
        // highlight from another position.
        if (selectedPosition == position) {
            holder.getView<View>(R.id.name).setBackgroundResource(R.color.gray_e5e5e5)
        } else {
            holder.getView<View>(R.id.name).setBackgroundResource(R.color.white)
        }
        // parseBrands sets line to false for the first item of each letter group, so a divider
        // shows only between items inside a group.
        if (item.line) {
            holder.getView<View>(com.ralrevel.commonepc.R.id.line).visibility = View.VISIBLE
        } else {
            holder.getView<View>(com.ralrevel.commonepc.R.id.line).visibility = View.GONE
        }
    }

    /**
     * Series rows are bound like brand rows but get no highlight, so this converter takes no
     * position.
     */
    private fun bindSeriesData(holder: Holder, item: CarBrandInfo) {
        if (StringUtil.isEmpty(item.initial)) {
            holder.setText(R.id.name, item.name)
            holder.getView<View>(R.id.name).visibility = View.VISIBLE
            holder.getView<View>(R.id.initial).visibility = View.GONE
            holder.getView<View>(R.id.name).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val intent = Intent()
                    // brandId is already set here, because the series list is filled only after a
                    // brand tap assigns it. Integer.parseInt throws on ids that are not numeric.
                    intent.putExtra("brandId", Integer.parseInt(brandId!!))
                    intent.putExtra("brandName", brandName!!)
                    intent.putExtra("seriesId", Integer.parseInt(item.id))
                    intent.putExtra("series_name", item.name)
                    // Unlike the brand case, noLimit is added for every series except id "0".
                    if ("0" != item.id) {
                        intent.putExtra("noLimit", item.name)
                    }
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            })
        } else {
            holder.setText(R.id.initial, item.initial)
            holder.getView<View>(R.id.name).visibility = View.GONE
            holder.getView<View>(R.id.initial).visibility = View.VISIBLE
        }
        if (item.line) {
            holder.getView<View>(com.ralrevel.commonepc.R.id.line).visibility = View.VISIBLE
        } else {
            holder.getView<View>(com.ralrevel.commonepc.R.id.line).visibility = View.GONE
        }
    }

    override fun initData() {
        val url = DataLoader.KDJ_SERVER + "/api/diposal/saleBrandSeries"
        // The request is sent with unlimited set to 1. Both lists are filled from this one
        // response.
        HttpUtil.Builder(url).Params("unlimited","1").Obpost().applySchedulersLifeLoading(this).subscribe({ s ->
            val code = JsonUtils.getInt2(s, "code")
            // Any code other than 1 shows the server's msg, or a fallback text, and leaves both
            // lists empty.
            if (code != 1) {
                showToast(JsonUtils.getString2(s, "msg") ?: "网络异常")
                return@subscribe
            }
            val datastr = JsonUtils.getString2(s, "data")
            // If data is missing, "{}" is parsed. That fails on brand_keys, so only the two
            // leading entries added by parseBrands appear.
            this.brandAdapter.setData(this.parseBrands(datastr ?: "{}"))
            val ftv = TextView(context)
            ftv.gravity = Gravity.CENTER
            ftv.textSize = 12f
            ftv.setTextColor(resources.getColor(R.color.gray999999))
            ftv.text = "更多品牌陆续开通中，敬请关注"
            ftv.setLayoutParams(AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dip(52)))
            val mLvBrand = findViewById<ListView>(R.id.lv_brand)
            // The footer is added to the brand list after its data is set.
            mLvBrand.addFooterView(ftv)
            // The series object is kept as a string and looked up by brand id only when a brand is
            // tapped.
            this.seriesJson = JsonUtils.getString2(JsonUtils.getString2(s, "data")!!, "series")
        }, { e: Throwable ->
            e.printStackTrace()
        })
    }

    /**
     * Reads brand_keys, an array of letters, and brand, an object that maps each letter to an
     * array of objects with id and name. It returns one flat list of headers and items. For
     * example, keys ["A","B"], with two brands under A and one under B, give [#, 不限品牌, A, a1, a2,
     * B, b1]: seven rows, and only a2 has line set.
     */
    fun parseBrands(s: String): List<CarBrandInfo> {
        val brands = ArrayList<CarBrandInfo>()
        try {
            val json = JSONObject(s)
            val keys = json.getJSONArray("brand_keys")
            val brand = json.getJSONObject("brand")
            val length = keys.length()
            for (i in 0 until length) {
                val key = keys.getString(i)
                val array = brand.getJSONArray(key)
                brands.add(CarBrandInfo(key, null, null, false))
                val count = array.length()
                for (j in 0 until count) {
                    val b = j != 0
                    val item = array.getJSONObject(j)
                    brands.add(CarBrandInfo(null, item.optString("id"), item.optString("name"), b))
                }
            }
        } catch (e: JSONException) {
        }

        // The "no limit" entry always comes first, under a "#" header
        brands.add(0, CarBrandInfo(null, null, "不限品牌", false))
        // Both inserts go to index 0, so this "#" header lands before the no-limit entry added
        // just above.
        brands.add(0, CarBrandInfo("#", null, null, false))
        return brands
    }

    fun loadSeriesForBrand(brandId_: String) {
        // The panel closes until this brand's series are listed, so with no series data it stays
        // closed (though the brand stays highlighted) and no other brand's series can be picked.
        goneView(findViewById<FrameLayout>(R.id.ll_series))
        if (seriesJson.isEmptyStr()) return
        // The brand's value must be an object with a keys array and a list object, laid out like
        // the brand data in parseBrands.
        val substrBrand = seriesJson?.let { JsonUtils.getString2(it, brandId_) }
        if (substrBrand.isEmptyStr()) return
        val list = ArrayList<CarBrandInfo>()
        try {
            val json = JSONObject(substrBrand)
            val keys = json.getJSONArray("keys")
            val brand = json.getJSONObject("list")
            val length = keys.length()
            for (i in 0 until length) {
                val key = keys.getString(i)
                val array = brand.getJSONArray(key)
                list.add(CarBrandInfo(key, null, null, false))
                val count = array.length()
                for (j in 0 until count) {
                    val b = j != 0
                    val item = array.getJSONObject(j)
                    list.add(CarBrandInfo(null, item.optString("id"), item.optString("name"), b))
                }
            }
        } catch (e: JSONException) {
            // Malformed series JSON leaves the previous series list behind the closed panel.
            return
        }

        // The new rows are set before the panel is shown, so the panel never opens with the
        // previous brand's series.
        seriesAdapter.setData(list)
        showView(findViewById<FrameLayout>(R.id.ll_series))
    }
}
