/*
 * Runs an advanced filter screen for self-support car listings, where the user picks brand or
 * series, year, mileage, colour, gearbox, emission standard, price, condition grade and area, and
 * the screen sends the choices back to the activity that opened it. initViews first styles and
 * wires the nine label rows, then initFromIntent fills the state fields and labels from an
 * incoming BookSelfSupportInfo, and setupFilterLabels attaches the pickers. Each picker writes
 * both an encoded value into a field and display text into its label, so the two stay in step. The
 * reset button clears both, and tv_sure packs the fields into the result intent and finishes.
 */
package com.ralrevel.kotlin.modules.selfsupport.filter

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.ralrevel.kotlin.modules.selfsupport.SelfSupportCarSelectActivity
import com.ralrevel.kotlin.modules.selfsupport.SelfSupportCityActivity
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.hasWildcard
import com.ralrevel.kotlin.util.type.removeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.selfsupport.BookSelfSupportInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.CarConfigureUtil
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.utillibrary.JsonUtil
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_self_support_filter.*
import org.jetbrains.anko.sdk27.coroutines.onClick

import java.lang.reflect.ParameterizedType

class SelfSupportFilterActivity : MVPActivity() {
    /**
     * Lazily created on first use, which is the styleRightText loop in initViews; later calls
     * reuse the same instance for parsing and formatting values.
     */
    private val presenter: SelfSupportFilterPresenter by lazy { SelfSupportFilterPresenter(this) }
    private var year: String = ""//年款


    /**
     * Area selection serialised as a JSON array of City; an empty string means no area filter, and
     * this same string is handed back to the city picker as "selected_city".
     */
    private var city = ""


    /**
     * Mileage in the form produced by presenter.parseMileage, while label_mile shows the unparsed
     * text; empty means unset.
     */
    private var mileAge = ""

    /**
     * Colour key understood by CarConfigureUtil.getColorValueByKey, not the text shown on the
     * label.
     */
    private var color: String = ""

    /**
     * Gearbox stored as the index, as a string, of the chosen entry in CarConfigureUtil.gearList;
     * the label shows getGearText of it.
     */
    private var gear = ""

    private var discharge = ""

    /**
     * Price range exactly as the popup shows it; empty stands for the "不限" entry.
     */
    private var price = ""

    /**
     * Condition grade held as a single letter A to D, or empty; the label shows the letter plus
     * "等级".
     */
    private var grade: String = ""


    /**
     * Brand and series ids use 0 for nothing chosen; the result intent sends them as ints under
     * "brand" and "series".
     */
    private var brandId = 0
    private var seriesId = 0
    private var brandName = ""
    private var seriesName = ""

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("高级筛选")

        // The title bar's right button is shown and reused as the reset control.
        titleBar.rightButton.let {
            it.showView()
            it.text = "重置"
        }


        // One list of all nine label rows, shared by the styling loop and the reset handler so
        // both cover the same rows.
        val labelList = arrayListOf(
                label_brand
                , label_color
                , label_year
                , label_discharge
                , label_box
                , label_price
                , label_car_grade
                , label_mile
                , label_location
        )

        for (labelLayout in labelList) {
            presenter.styleRightText(labelLayout)
        }


        // Reset clears every label and state field but sends no result; the user still has to tap
        // tv_sure to return the empty filter.
        titleBar.rightButton.onClick {
            for (labelLayout in labelList) {
                labelLayout.setRightText("")
            }
            brandName = ""
            brandId = 0
            seriesId = 0
            seriesName = ""
            year = ""
            city = ""
            mileAge = ""
            color = ""
            gear = ""
            discharge = ""
            price = ""
            grade = ""
        }

        // Prefilling must run after the labels are styled and before the pickers are attached, so
        // that each picker opens preselected on the prefilled value.
        initFromIntent()
        setupFilterLabels()

        tv_sure.onClick {

            returnFilterResult()
        }
    }


    private fun initFromIntent() {

        // With no intent or no "info" extra, every field keeps its empty default and all labels
        // stay blank.
        intent?.let {
            val bookSelfSupportInfo = it.getParcelableExtra<BookSelfSupportInfo>("info")
            if (bookSelfSupportInfo != null) {
                //年款
                val year = bookSelfSupportInfo.year
                if (year.isNotEmptyStr()) {
                    this.year = year
                    label_year.setRightText(presenter.formatYear(year))
                }
                val mile = bookSelfSupportInfo.mile
                if (mile.isNotEmptyStr()) {
                    // The mileage field gets the parsed form while the label keeps the raw text
                    // from the info object.
                    mileAge = presenter.parseMileage(mile)
                    label_mile.setRightText(mile)
                }
                val color = bookSelfSupportInfo.color
                if (color.isNotEmptyStr()) {
                    this.color = color
                    label_color.setRightText(CarConfigureUtil.getColorValueByKey(color))
                }
                val discharge = bookSelfSupportInfo.discharge
                if (discharge.isNotEmptyStr()) {
                    this.discharge = discharge
                    label_discharge.setRightText(CarConfigureUtil.getStandardText(discharge))
                }
                val gear = bookSelfSupportInfo.gear
                if (gear.isNotEmptyStr()) {
                    this.gear = gear
                    label_box.setRightText(CarConfigureUtil.getGearText(gear))
                }
                val price = bookSelfSupportInfo.price
                if (price.isNotEmptyStr()) {
                    this.price = price
                    label_price.setRightText(price)
                }
                val grade = bookSelfSupportInfo.grade
                if (grade.isNotEmptyStr()) {
                    this.grade = grade
                    label_car_grade.setRightText(grade + "等级")
                }

                //品牌
                var text = ""
                // toInt() throws if brand_id is not a plain decimal integer, because the field is
                // a string.
                if (bookSelfSupportInfo.brand_id.isNotEmptyStr()) {
                    brandId = bookSelfSupportInfo.brand_id.toInt()
                    text = bookSelfSupportInfo.brand_name
                    brandName = text
                }
                // When both ids are present the series name overwrites text, so the label shows
                // the series; with neither present the label is set to an empty string.
                if (bookSelfSupportInfo.series_id.isNotEmptyStr()) {
                    seriesId = bookSelfSupportInfo.series_id.toInt()
                    text = bookSelfSupportInfo.series_name
                    seriesName = text
                }
                label_brand.setRightText(text)


                //地区
                val cityList: List<City>? = bookSelfSupportInfo.area
                if (cityList != null && cityList.size > 0) {
                    city = JsonUtil.toJson(cityList)
                    // Each city shows its city_name, or prov_name when city_name is empty; reduce
                    // is safe here because the size check above rules out an empty list.
                    val cityListText = cityList.map { if (it.city_name.isNotEmptyStr()) it.city_name else it.prov_name }
                    val result = cityListText.reduce { acc, s -> acc + "," + s }

                    label_location.setRightText(result)
                }
            }
        }


    }

    private fun setupFilterLabels() {
        label_brand.onClick {
            // Opens the car picker and takes only non-null result intents; the subscription is
            // dropped on DESTROY, and errors are only printed.
            ActivityResultStarter.with(this@SelfSupportFilterActivity)
                    .request(Intent(this@SelfSupportFilterActivity, SelfSupportCarSelectActivity::class.java))
                    .filter { it != null }
                    .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                    .subscribe({ intent ->
                        if (intent.getStringExtra("noLimit") != null) {
                            // In the "noLimit" case a returned id of -1 is turned into 0, so the
                            // label logic below and the result both treat it as no selection.
                            brandId = intent.getIntExtra("brandId", 0)
                            if (brandId == -1)
                                brandId = 0
                            seriesId = intent.getIntExtra("seriesId", 0)
                            if (seriesId == -1) {
                                seriesId = 0
                            }
                            brandName = intent.getStringExtra("brandName") ?: ""
                            seriesName = intent.getStringExtra("series_name") ?: ""
                        } else {
                            brandId = intent.getIntExtra("brandId", 0)
                            seriesId = intent.getIntExtra("seriesId", 0)
                            brandName = intent.getStringExtra("brandName") ?: ""
                            seriesName = intent.getStringExtra("series_name") ?: ""
                        }
                        // A series takes priority over a brand: seriesId 12 with brandId 3 shows
                        // seriesName, seriesId 0 with brandId 3 shows brandName, and both 0 clears
                        // the label.
                        if (seriesId != 0) {
                            label_brand.setRightText(seriesName)
                        } else if (brandId != 0) {
                            label_brand.setRightText(brandName)
                        } else {
                            label_brand.setRightText("")
                        }
                    }, {
                        it.printStackTrace()
                    })
        }

        label_year.onClick {

            val yearList = CarConfigureUtil.yearList

            // The popup is preselected at presenter.getYearIndex(year) and returns the chosen
            // index as a string; index "0" still sets year through parseYear, but leaves the label
            // blank.
            PopupHelper3.showMileagePopup(false, context, "year", yearList, presenter.getYearIndex(year), PopupHelper3.OnChoseListener { value ->
                val s = yearList[value.toInt()]
                year = presenter.parseYear(s)
                label_year.setRightText(ifElse(value == "0", "", s))
            }).showAtLocation(rootLayout, 80, 0, 0)

        }
        label_location.onClick {

            ActivityResultStarter.with(this@SelfSupportFilterActivity)
                    .request(Intent(this@SelfSupportFilterActivity, SelfSupportCityActivity::class.java), "selected_city" to city)
                    .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                    .filter { it != null }
                    .map {
                        // A missing "city" extra becomes an empty string before it is parsed as a
                        // List<City>.
                        it.getStringExtra("city") ?: ""
                    }.map {
                        // parse with the wildcard-free list type
                        val type = object : TypeToken<List<City>>() {}.type
                        Gson().fromJson<List<City>>(it, if (type is ParameterizedType && type.hasWildcard()) type.rawType else removeWildcards(type))
                    }.subscribe({ cityList ->
                        var text = ""
                        // A null or empty parse result clears the area filter and the label.
                        if (cityList == null || cityList.isEmpty()) {

                            city = ""
                        } else {
                            for (cityItem in cityList) {
                                // Entries whose city_name is "全省" show their province instead;
                                // each name is prefixed with a full-width comma, so cities X and Y
                                // build "，X，Y".
                                text += "，" + if ("全省" == cityItem.city_name) {
                                    cityItem.prov_name
                                } else {
                                    cityItem.city_name
                                }
                            }

                            // Drops the leading comma, turning "，X，Y" into "X，Y".
                            text = text.substring(1)
                            // Any name containing "全部" cancels the whole area filter, even when
                            // other cities were also picked.
                            if (text.contains("全部")) {
                                city = ""
                                text = ""
                            } else {
                                city = JsonUtil.toJson(cityList)
                            }
                        }
                        label_location.setRightText(text)
                    }, {
                        it.printStackTrace()
                    })
        }
        label_mile.onClick {
            val mileList = CarConfigureUtil.mileList

            // Works like the year picker: the popup returns an index into mileList, the field gets
            // the parsed value, and index "0" blanks the label.
            PopupHelper3.showMileagePopup(false, context, "mile", mileList, presenter.getMileIndex(mileAge), PopupHelper3.OnChoseListener { value ->
                val s = mileList[value.toInt()]
                mileAge = presenter.parseMileage(s)
                label_mile.setRightText(ifElse(value == "0", "", s))
            }).showAtLocation(rootLayout, 80, 0, 0)
        }
        label_price.onClick {
            // The list popup is given the currently chosen text as its selection, so an empty
            // price is passed as "不限".
            val t = if (price.isEmptyStr()) "不限" else price
            PopupHelper3.showListPopup(
                    context,
                    "价格"
                    , t
                    , presenter.priceRanges, PopupHelper3.OnChoseListener { value ->

                if (value == "不限") {
                    price = ""
                    label_price.setRightText("")
                } else {
                    price = value

                    label_price.setRightText(value)
                }

            }).showAtLocation(rootLayout, 80, 0, 0)
        }
        label_car_grade.onClick {
            // Maps the stored letter back to the popup entry, so the current grade is shown as
            // selected; anything else falls back to "不限".
            val t = if (grade.isEmptyStr()) {
                "不限"
            } else when (grade) {
                "A" -> "A等级"
                "B" -> "B等级"
                "C" -> "C等级"
                "D" -> "D等级"
                else -> "不限"
            }


            PopupHelper3.showListPopup(
                    context
                    , "车况评级"
                    , t
                    , presenter.conditionLevels, PopupHelper3.OnChoseListener { value ->
                if (value == "不限") {
                    label_car_grade.setRightText("")

                } else {
                    label_car_grade.setRightText(value)
                }
                // The inverse of the mapping above: the popup label goes back to a single letter,
                // and "不限" or any unknown entry becomes empty.
                grade = when (value) {
                    "不限" -> ""
                    "A等级" -> "A"
                    "B等级" -> "B"
                    "C等级" -> "C"
                    "D等级" -> "D"
                    else -> ""
                }
            }).showAtLocation(rootLayout, 80, 0, 0)
        }
        label_color.onClick {
            PopupHelper3.showColorValuePopup(
                    context,
                    "车身颜色",
                    color,
                    CarConfigureUtil.colorList,
                    PopupHelper3.OnChoseListener { value ->
                        color = value
                        // The popup returns a colour key; key "0" is stored but shown as a blank
                        // label.
                        val text: String = CarConfigureUtil.getColorValueByKey(value)
                        label_color.setRightText(ifElse(value == "0", "", text))
                    }
            ).showAtLocation(rootLayout, 80, 0, 0)
        }
        label_box.onClick {
            PopupHelper3.showListPopup(
                    context,
                    "变速箱",
                    gear,
                    CarConfigureUtil.gearList,
                    PopupHelper3.OnChoseListener { value ->
                        gear = CarConfigureUtil.gearList.indexOf(value).toString() // the popup gives the word, gear keeps its index
                        val text = CarConfigureUtil.getGearText(gear)

                        // Index "0" is stored, but the label is shown blank.
                        label_box.setRightText(ifElse(gear == "0", "", text))
                    }
            ).showAtLocation(rootLayout, 80, 0, 0)
        }
        label_discharge.onClick {
            PopupHelper3.showStandardPopup(
                    context,
                    "排放标准",
                    discharge,
                    PopupHelper3.OnChoseListener { value ->
                        val text = CarConfigureUtil.getStandardText(value)

                        // The label text is computed from the unreplaced value, while the field
                        // keeps the replaced one.
                        discharge = value.replace("14", "6")
                        label_discharge.setRightText(ifElse(value == "0", "", text))
                    }
            ).showAtLocation(rootLayout, 80, 0, 0)
        }
    }


    private fun returnFilterResult() {
        // Empty strings and zero ids in the result stand for no filter on that field; the extra
        // keys must match what the caller reads.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("year", year)
                .putExtra("city", city)
                .putExtra("mile_age", mileAge)

                .putExtra("color", color)

                .putExtra("gear", gear)
                .putExtra("ds", discharge)
                .putExtra("price", price)
                .putExtra("grade", grade)
                .putExtra("brand", brandId)
                .putExtra("series", seriesId)
                .putExtra("brand_name", brandName)
                .putExtra("series_name", seriesName)
        )
        // Closes the screen right after the result is set, so the caller receives it when this
        // activity returns.
        finish()
    }

    override fun getLayoutId(): Int =R.layout.activity_self_support_filter

    override fun initData() {
    }

    fun initListeners() {
    }
}
