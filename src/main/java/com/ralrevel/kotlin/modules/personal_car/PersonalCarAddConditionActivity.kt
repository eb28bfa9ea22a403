/*
 * Screen for adding or editing a car-search condition made of brand/series, registration year,
 * price range and cities. Each picker's callback stores the choice in a field and mirrors it in a
 * text view; initData prefills both from a PersonalCarCondition extra and switches mode to "edit".
 * submit checks that at least one text view is filled, builds form params from the fields and
 * posts them. On success it either opens PersonalCarLookActivity when the response reports cars,
 * or shows a dialog with the server's message.
 */
package com.ralrevel.kotlin.modules.personal_car

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.ralrevel.kotlin.component.CarMultiSelectorActivity
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.toCityListObservable
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.BrandSeries
import com.ralrevel.price.data.City
import com.ralrevel.price.data.PersonalCarCondition
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.CarConfigureUtil
import com.branerio.result.ActivityResultStarter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.trello.rxlifecycle.android.ActivityEvent
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_personal_car_add_condition.*
import org.jetbrains.anko.startActivity

class PersonalCarAddConditionActivity : MVPActivity() {


    /** 价格标题集合 */
    val priceOptions = arrayListOf("不限", "10万以下", "20万以下", "20万以上")

    /** 上牌年份 */
    var year = ""

    /** 价格区间 */
    var price = ""

    /** 品牌车系 */
    var brandSeries: List<BrandSeries>? = null

    /** 城市 */
    var cities = mutableListOf<City>()

    /** 条件id */
    var conId: String? = null

    /** 提交状态：add-次是新增，edit-此时是修改 */
    var mode = "add"

    /** 品牌名称 */
    var brandName = ""

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("添加找车条件")
        titleBar.showRightButton()
        titleBar.rightButton.text = "管理条件"
        titleBar.setRightClickListener({
            startActivity<PersonalCarConditionManagerActivity>()
            EventTracker(context).putParam("新增来源", "收车线索页").track("进入线索管理")
        })
        // The current brandSeries goes to the selector as JSON under "list", or an empty list when
        // null, so the selector opens with the earlier picks. The subscription is bound to
        // DESTROY.
        fl_brand.setOnClickListener { view -> ActivityResultStarter.with(this).request(Intent(this, CarMultiSelectorActivity::class.java), "list" to JsonUtils.toJson3(brandSeries ?: emptyList<BrandSeries>())!!).compose(bindUntilEvent(ActivityEvent.DESTROY)).subscribe({ result ->
            brandName = result.getStringExtra("name")

            // An empty returned name clears both the label and brandSeries, so submit then sends
            // no brand params.
            if (brandName.isNotEmptyStr()) {
                tv_brand.text = brandName
                val type: Type = BrandSeriesListToken().type
                // 带通配符的泛型取原始类型
                val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                brandSeries = Gson().fromJson<List<BrandSeries>>(result.getStringExtra("list"), rawType)
            } else {
                tv_brand.text = ""
                brandSeries = null
            }
        }) }
        // Year popup. The popup's "0" means no limit and is stored as "", so submit omits year.
        // Any other value is stored raw and shown through CarConfigureUtil.getYearText.
        fl_year.setOnClickListener { view -> PopupHelper3.showMileagePopup(false, context, "year", CarConfigureUtil.yearList, year, object : PopupHelper3.OnChoseListener {
            override fun chose(item: String?) {
                if (item == "0") {
                    // 不限
                    year = ""
                    tv_year.text = ""
                } else {
                    year = item as String
                    tv_year.text = CarConfigureUtil.getYearText(item)
                }
            }
        }).showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0) }
        // The popup preselects "不限" while price is empty, and otherwise the label currently shown.
        fl_price.setOnClickListener { view -> PopupHelper3.showListPopup(context, "价格区间", pick(price.isEmptyStr(), "不限", tv_price.text.toString()), priceOptions, object : PopupHelper3.OnChoseListener {
            override fun chose(item: String?) {
                if (item == "不限") {
                    price = ""
                    tv_price.text = ""
                } else {
                    // The price is stored as its index in priceOptions, e.g. "20万以下" gives "2".
                    // Index 0 ("不限") is handled above, so stored values run from "1" to "3".
                    price = priceOptions.indexOf(item).toString()
                    tv_price.text = item
                }

            }
        }).showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0) }
        // Opens the city picker with the current cities, allowing up to 10 choices.
        fl_city.setOnClickListener { view -> ActivityResultStarter.with(this).request(Intent(this, GetCityActivity::class.java), "hasBaseCity" to true, "showCountry" to true, "choseMore" to true, "maxCityNums" to 10, "cityList" to cities, "showPlate" to true).toCityListObservable().subscribe({ data ->

            if (data.isEmpty()) {
                tv_city.text = ""
                cities.clear()
            } else {
                var str = ""
                for (c in data) {
                    // An entry with city_id 0 is shown by its province name. Each name gets a
                    // leading full-width comma, which substring(1) strips. For example, a province
                    // entry 江苏 plus 南京 gives "，江苏，南京", then "江苏，南京".
                    str += "，" + if (c.city_id == 0) c.prov_name else c.city_name
                }


                var city_names = str.substring(1)
                // A selection containing "全国" is treated as no city limit. Both label and list are
                // cleared, so submit sends no cities.
                if (city_names.contains("全国")) {
                    tv_city.text = ""
                    cities.clear()
                } else {
                    tv_city.text = city_names
                    cities = data
                }
            }
        }) }
        tv_sure.setOnClickListener { submit() }
    }

    override fun initData() {
        //条件编辑
        val condition = intent.getParcelableExtra<PersonalCarCondition>("info")
        if (null != condition) {
            setTitle("修改找车条件")
            titleBar.hideRightButton()
            mode = "edit"
            conId = condition.conId
            //城市
            if (condition.cities.isNotEmpty()) {
                cities = condition.cities
                tv_city.text = condition.cityName
            }
            //品牌车系
            if (condition.brandIds.isNotEmpty()) {
                brandSeries = condition.brandIds
                brandName = condition.brandName
                tv_brand.text = condition.brandName
            }
            //时间
            if (condition.year.isNotEmptyStr() && condition.year != "0") {
                year = condition.year
                tv_year.text = CarConfigureUtil.getYearText(year)
            }

            //价格
            if (condition.price.isNotEmptyStr() && condition.price != "0") {
                price = condition.price
                // Reverses the index mapping used by the price popup, e.g. "2" shows "20万以下".
                tv_price.text = priceOptions[price.toInt()]
            }


        }
    }


    private fun submit() {

        // Validation reads the labels, not the fields. Each handler clears a label whenever it
        // clears the matching field, so they agree.
        if (tv_brand.text.toString().isEmptyStr() && tv_year.text.toString().isEmptyStr() && tv_city.text.toString().isEmptyStr() && tv_price.text.toString().isEmptyStr()) {
            showMessage("请至少添加一个条件")
            return
        }

        val params = hashMapOf<String, String?>()
        if (mode == "edit") {
            EventTracker(context).putParam("来源", "修改找车页").track("个人车源-立即找车")
            // Only an edit sends con_id, which identifies the condition being changed. opt tells
            // the server which action applies.
            params["con_id"] = conId
        } else {
            EventTracker(context).putParam("来源", "添加找车页").track("个人车源-立即找车")
        }
        params["opt"] = mode
        if (cities.isNotEmpty()) {
            params["cities"] = JsonUtils.toJson3(cities)
            params["city_names"] = tv_city.text.toString()
        }
        if (year.isNotEmptyStr()) {
            params["year"] = year
        }
        if (price.isNotEmptyStr()) {
            params["price"] = price
        }
        if (brandName.isNotEmptyStr()) {
            // When brandSeries is null, brand_ids is put as null.
            params["brand_ids"] = brandSeries?.run { JsonUtils.toJson3(this) }
            params["brand_names"] = tv_brand.text.toString()
        }

        // Only responses for which trueStatus returns true reach the success block. Errors are
        // only printed.
        HttpUtil.Builder("pro/v1/car-src/con_update")
                .Params(params)
                .Obpost()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .filter { it.trueStatus(context) }
                .subscribe({ model ->
                    conId = JsonUtils.getString2(model.data, "con_id")
                    // When cars exist, it opens the results for the con_id returned by the server
                    // and returns early, so no dialog is shown.
                    if (JsonUtils.getBoolean(model.data, "has_car")) {
                        startActivity<PersonalCarLookActivity>("conId" to conId!!)
                        if (mode == "edit") {
                            EventTracker(context).putParam("来源", "修改找车条件-车源充足").track("查看个人车源")
                        } else {
                            EventTracker(context).putParam("来源", "添加找车条件-车源充足").track("查看个人车源")
                        }
                        return@subscribe
                    }
                    val info = JsonUtils.getString2(model.data, "info")
                    // Shows the server's "info" text. The sure button finishes the screen, while
                    // "继续添加" only closes the dialog so the user can keep adding.
                    val dialog = DialogBuilder2(context)
                            .hideTitleBar()
                            .enableDim()
                            .setMessage(info)
                            .setMessageGravity(Gravity.CENTER)
                            .setSureColor(R.color.blue_2a8cff)
                            .setCancelColor(R.color.blue_2a8cff)
                            .setSureText("我知道了")
                            .setCancelText("继续添加")
                            .setSureListener(View.OnClickListener { finish() })
                    // An edit has nothing to keep adding to, so only the sure button remains.
                    if (mode == "edit") {
                        dialog.hideCancelButton()
                    }
                    dialog.create().show()
                }, { it.printStackTrace() })
    }

    override fun getLayoutId(): Int = R.layout.activity_personal_car_add_condition


    /**
     * The subclass keeps List<BrandSeries> in its generic signature, which lets TypeToken read the
     * full element type at runtime.
     */
    class BrandSeriesListToken : TypeToken<List<BrandSeries>>()
}
