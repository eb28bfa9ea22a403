/*
 * Drives a car search filter screen. Price tags or a typed price range, origin tags, a car level
 * and a city chosen in other activities all feed fragment fields, and nearly every change calls
 * requestCarCount, which posts the current filters and shows the match count on tv_count. The tag
 * adapters read selectPrice and selectBirth when they rebind. buildPriceKey turns the price state
 * into one key used by both the count request and the result screen. hasCarResult is set only by
 * count responses, and it decides whether tapping tv_count opens NewCarResultActivity with the
 * same filters.
 */
package com.ralrevel.kotlin.modules.new_car

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.textwatch.FilteredRangeTextWatcher
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.FilterTag
import com.ralrevel.price.interfaces.FilterCheckCallback
import com.ralrevel.price.modules.MvpFragment
import com.branerio.qqresult.QQResult
import com.branerio.qqresult.OnResultListener
import com.peldevia.adapterlibrary.adapter.RPAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.amoycar.activity.CarTypeActivity
import com.peldevia.amoycar.data.TwoInfo
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.NetworkUtil
import com.peldevia.utillibrary.json.JsonUtils
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_car_filter.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class CarFilterFragment : MvpFragment(), FilterCheckCallback {

    /**
     * Each key is sent as the price filter. The key "0" at index 0 is the unrestricted entry,
     * ranges are written as lower-upper, and the top band uses a single number.
     */
    private val priceTags = arrayListOf(

            FilterTag("0", "不限"),
            FilterTag("0-8", "8万以下"),
            FilterTag("8-12", "8-12万"),
            FilterTag("12-18", "12-18万"),
            FilterTag("18-25", "18-25万"),
            FilterTag("25-40", "25-40万"),
            FilterTag("40-80", "40-80万"),
            FilterTag("80", "80万以上"))
    /**
     * Keys are sent as birth_location, and the entry at index 0 has an empty key.
     */
    private val birthTags = arrayListOf(
            FilterTag("", "不限"),
            FilterTag("3", "进口"),
            FilterTag("2", "合资"),
            FilterTag("1", "国产"))
    /**
     * Index into priceTags of the checked tag, or -1 while a typed range is in use; with -1 no row
     * position matches, so no tag is checked.
     */
    private var selectPrice = 0
    /**
     * Index into birthTags; it is only set from a tapped position or reset to 0, so it never goes
     * out of range.
     */
    private var selectBirth = 0
    /**
     * attach is sent as the level filter and main is shown on mil_type; the default carries an
     * empty attach.
     */
    private var selectCar = TwoInfo("不限级别", "", "check")
    private var selectCity = City(11, "南京", 11, "江苏")
    /**
     * Set only by count responses and failures; tv_count ignores taps while this is false, so a
     * zero or failed count never opens the result screen.
     */
    private var hasCarResult = false

    override fun initViews() {

        bindMenuItems()
        bindPriceTags()
        bindBirthTags()
        requestCarCount()
    }

    override fun onReset() {
    }

    override fun onCheckSuccess() {

        requestCarCount()
    }

    private fun bindPriceTags() {

        rv_price_tag.adapter = RPAdapter<FilterTag>(mContext)
                .setLayoutId(R.layout.item_amoy_car_tag_filter)
                .withData(priceTags)
                .setConverter { h, d, p -> bindPriceTag(h as Holder, d, p) }

        // typing a custom price deselects the price tags
        tw_price_lower.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Setting -1 and rebinding unchecks every price tag, so buildPriceKey reads the
                // typed fields instead of a tag.
                selectPrice = -1
                rv_price_tag.adapter!!.notifyDataSetChanged()
            }
        }
        tw_price_upper.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                selectPrice = -1
                rv_price_tag.adapter!!.notifyDataSetChanged()
            }
        }

        // Returning true consumes the editor action after the keyboard is hidden.
        tw_price_lower.setOnEditorActionListener { textView, actionId, keyEvent ->
            NetworkUtil.hideSoftInput(mContext)
            true
        }
        tw_price_upper.setOnEditorActionListener { textView, actionId, keyEvent ->
            NetworkUtil.hideSoftInput(mContext)
            true
        }
        // Both watchers get the same lower and upper fields and error view, and this fragment as
        // the FilterCheckCallback whose onCheckSuccess refreshes the count.
        tw_price_lower.addTextChangedListener(object : FilteredRangeTextWatcher(tw_price_lower,
                                                                       tw_price_lower, tw_price_upper, tv_car_price_error, this@CarFilterFragment) {})
        tw_price_upper.addTextChangedListener(object : FilteredRangeTextWatcher(tw_price_upper,
                                                                       tw_price_lower, tw_price_upper, tv_car_price_error, this@CarFilterFragment) {})
    }

    /**
     * Hides ll_bar and removes the scroll view's margins. The cast requires nsv_filter's parent to
     * be a RelativeLayout, as it is in applyBottomMargin, which reserves 48dp below it instead.
     */
    fun restoreFilterLayout() {
        if (ll_bar.isNotNull()) ll_bar.goneView()
        val lp = nsv_filter.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, 0)
        nsv_filter.layoutParams = lp
    }

    fun applyBottomMargin() {
        if (ll_bar.isNotNull()) ll_bar.showView()
        val lp = nsv_filter.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, 0, 0, requireActivity().dip(48))
        nsv_filter.layoutParams = lp
    }

    private fun bindBirthTags() {

        rv_birth_tag.adapter = RPAdapter<FilterTag>(mContext)
                .setLayoutId(R.layout.item_amoy_car_tag_filter)
                .withData(birthTags)
                .setConverter { h, d, p -> bindBirthTag(h as Holder, d, p) }
    }

    private fun bindBirthTag(helper: Holder, data: FilterTag, position: Int) {

        // Tapping a tag stores its position, rebinds the list so exactly that radio is checked,
        // then refreshes the count.
        bindFilterRadio(helper, data, position, selectBirth).setSingleClickListener {
            selectBirth = position
            rv_birth_tag.adapter!!.notifyDataSetChanged()
            requestCarCount()
        }
    }

    private fun bindPriceTag(helper: Holder, data: FilterTag, position: Int) {

        bindFilterRadio(helper, data, position, selectPrice).setSingleClickListener {
            selectPrice = position
            rv_price_tag.adapter!!.notifyDataSetChanged()
            // Choosing a tag empties the typed range and drops its focus, so the fields no longer
            // show a range that buildPriceKey ignores.
            tw_price_lower.clearInvalidPrice()
            tw_price_upper.clearInvalidPrice()
            requestCarCount()
        }
    }

    /**
     * Clearing focus means that tapping the field again fires its focus listener, which switches
     * back to a typed range.
     */
    private fun EditText.clearInvalidPrice() {
        if (!CommonUtil.isEmpty(this.text.toString())) this.setText("")
        if (this.hasFocus()) this.clearFocus()
    }

    /**
     * Binds one tag cell and returns its radio button so the caller can attach the click handler.
     */
    private fun bindFilterRadio(helper: Holder, data: FilterTag, position: Int, select: Int): RadioButton {

        val leftLine = helper.getView<View>(R.id.left)
        val rightLine = helper.getView<View>(R.id.right)
        // tags are laid out three per row
        val column = helper.position % 3
        leftLine.visibility = if (column == 1 || column == 2) View.VISIBLE else View.GONE
        rightLine.visibility = if (column == 0 || column == 1) View.VISIBLE else View.GONE
        return helper.getView<RadioButton>(R.id.filter_tag_radio).apply {
            text = data.name
            isChecked = position == select
        }
    }

    override fun initData() {
        showContent()
        requestCarCount()
    }

    private fun bindMenuItems() {

        mil_city.setSingleClickListener {

            QQResult.startForResult(mContext, Intent(activity, GetCityActivity::class.java)
                    .putExtra("hasBaseCity", false)
                    .putExtra("showCountry", false)
                    .putExtra("showRecently", false))
                    .result(OnResultListener { data ->
                        selectCity = CityHelp.getCityFromIntent(data)
                        // A city_id of 0 is treated as a whole province, so the province name is
                        // shown instead.
                        mil_city.setTextMenuContent(if (selectCity.city_id == 0) selectCity.prov_name else selectCity.city_name)
                        requestCarCount()
                    })
        }

        mil_type.setSingleClickListener {

            // The current level is passed in, and the reply's info extra replaces selectCar.
            QQResult.startForResult(mContext, Intent(activity, CarTypeActivity::class.java)
                    .putExtra("select", selectCar as Serializable)
                    .putExtra("single", true))
                    .result(OnResultListener { data ->
                        selectCar = data.getSerializableExtra("info") as TwoInfo
                        mil_type.setTextMenuContent(selectCar.main)
                        requestCarCount()
                    })
        }

        tv_count.setSingleClickListener {
            if (!hasCarResult) return@setSingleClickListener
            // The extras repeat the count request's filters, except that the whole City is passed
            // rather than its two ids.
            requireActivity().startActivity<NewCarResultActivity>(
                    "birth_location" to birthTags[selectBirth].key,
                    "level" to selectCar.attach,
                    "price" to buildPriceKey(),
                    "city" to selectCity
            )
        }

        tv_reset.setSingleClickListener {

            selectCar = TwoInfo("不限级别", "", "check")
            selectCity = City(11, "南京", 11, "江苏")
            selectPrice = 0
            selectBirth = 0
            tw_price_lower.clearInvalidPrice()
            tw_price_upper.clearInvalidPrice()
            // A stored selected city, if there is one, replaces the hard-coded default assigned
            // just above.
            if (CityHelp.loadSelectedCity(mContext).isNotNull())
                selectCity = CityHelp.loadSelectedCity(mContext)!!
            mil_city.setTextMenuContent(if (selectCity.city_id == 0) selectCity.prov_name else selectCity.city_name)
            mil_type.setTextMenuContent(selectCar.main)
            // Rebinding after the indices return to 0 checks the first tag in each list again.
            rv_price_tag.adapter!!.notifyDataSetChanged()
            rv_birth_tag.adapter!!.notifyDataSetChanged()
            requestCarCount()
        }
    }

    private fun buildPriceKey(): String {

        // With a tag, the key is that tag's key, so index 2 gives "8-12". With typed values, lower
        // 10 and upper 20 give "10-20", a blank lower with upper 30 gives "0-30", and lower 15
        // with a blank or "0" upper gives "15".
        var priceKey = if (selectPrice > -1) {
            priceTags[selectPrice].key
        } else {
            tw_price_lower.text.toString().trim().let { if (it.isBlank()) "0" else it } +
                    tw_price_upper.text.toString().trim().let { if (it.isNotBlank() && it != "0") "-$it" else "" }
        }
        return priceKey
    }

    private fun requestCarCount() {

        // This placeholder stays until a response or error handler replaces it.
        tv_count.text = "搜索中..."

        HttpUtil.Builder("/api/lib/util/car_model/model_filter_count")
                .Params("birth_location", birthTags[selectBirth].key)
                .Params("level", selectCar.attach)
                .Params("price", buildPriceKey())
                .Params("city", selectCity.city_id.toString())
                .Params("prov", selectCity.prov_id.toString())
                .Obpost()
                .applySchedulersWithLife(this)
                .subscribe({
                       var count = JsonUtils.getString2(it, "count")
                       // Only the exact string "0" counts as no match; any other value enables the
                       // button and is shown inside the label.
                       if ("0" == count) {
                           tv_count.setBackgroundResource(R.drawable.shape_rect_ccc_4)
                           tv_count.text = "未找到合适的车型"
                           hasCarResult = false
                       } else {
                           tv_count.setBackgroundResource(R.drawable.shape_rect_2a8cff_4)
                           hasCarResult = true
                           tv_count.text = "查看${count}条车源"
                       }
                   }, {
                       it.printStackTrace()
                       // The error handler also disables the button, so tv_count cannot open
                       // results from a stale earlier count.
                       onCountLoadFailed()
                   })
    }

    /** A failed count request leaves no result to open; the button says so. */
    private fun onCountLoadFailed() {
        hasCarResult = false
        tv_count.setBackgroundResource(R.drawable.shape_rect_ccc_4)
        tv_count.text = "车源数量获取失败"
    }

    override fun getLayoutId(): Int = R.layout.fragment_car_filter
}
