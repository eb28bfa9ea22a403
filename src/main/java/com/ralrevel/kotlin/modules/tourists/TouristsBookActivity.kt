package com.ralrevel.kotlin.modules.tourists

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.toCity
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarBrandSelectActivity
import com.ralrevel.price.data.CarBookManagerInfo
import com.ralrevel.price.help.PopupHelper3
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.CarConfigureUtil
import com.branerio.result.ActivityResultLauncher
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.HttpUtil
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_tourists_book.*
import java.lang.reflect.ParameterizedType
import java.util.Arrays

class TouristsBookActivity : MVPActivity() {
    var bookInfo: CarBookManagerInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_tourists_book
    }

    fun initPresenter() {
    }

    override fun initData() {
        HttpUtil.Builder("demo/source/get_subscribe")
                .Params("sub_type", intent.getStringExtra("sub_type"))
                .Obget()
                .applySchedulersLifeLoadingSuccess(this)
                .subscribe({ msg ->
                    bookInfo = if (msg != null) {
                        val type = object : TypeToken<CarBookManagerInfo>() {}.type
                        // wildcard parameterized types are resolved to their raw type
                        val rawType = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                        Gson().fromJson<CarBookManagerInfo>(msg, rawType)
                    } else null
                    // Only a record with a non-blank userName fills the views; otherwise the
                    // fields stay empty for a new entry.
                    if (bookInfo != null && !bookInfo?.userName.isNullOrBlank())
                        fillViews()
                }) { t ->
                    t.printStackTrace()
                    dismissLoading()
                }
    }

    override fun initViews(bundle: Bundle?) {
        initPresenter()
        // sub_type "cust" selects the customer-source title; any other value, including none,
        // selects the car-collection title.
        if ("cust" == intent.getStringExtra("sub_type")) {
            setTitleText("客源管理")
        } else {
            setTitleText("收车管理")
        }

        fl_brand.setOnClickListener {
            ActivityResultLauncher.with(this)
                    .startForResult(Intent(this, CarBrandSelectActivity::class.java), "name" to tv_brand.text.toString(), "max" to 9)
                    .compose(bindUntilEvent<Intent>(ActivityEvent.DESTROY))
                    .subscribe {
                        tv_brand.text = it.getStringExtra("brandName")
                    }
        }

        fl_price.setOnClickListener {
            PopupHelper3.createChoicePopup(mContext, "意向价格", tv_price.text.toString(), CarConfigureUtil.priceList) {
                // "不限" clears the field, so submitBook then rejects it as an unchosen price.
                if (it == "不限") {
                    tv_price.text = ""
                } else {
                    tv_price.text = it
                }
            }.showAtLocation(contentView, Gravity.BOTTOM, 0, 0)
        }
        fl_city.setOnClickListener {
            ActivityResultLauncher.with(this)
                    .startForResult(Intent(this, GetCityActivity::class.java), "hasBaseCity" to intent.getBooleanExtra("hasBaseCity", false)
                            , "showCountry" to intent.getBooleanExtra("hasBaseCity", false)
                            , "showPlate" to true)
                    .toCity()
                    .subscribe {
                        tv_city.text = it.city_name
                    }
        }
        tv_sure.setOnClickListener {
            submitBook()
        }
        // Preset an OK result with an empty Intent, so leaving without submitting still returns
        // OK, just without "sub_data".
        setResult(Activity.RESULT_OK, Intent())
    }

    private fun fillViews() {
        // Arrays.toString yields "[A, B]"; stripping the brackets and ", " leaves "A,B", the same
        // comma form submitBook splits on.
        tv_brand.text = Arrays.toString(bookInfo!!.brands).replace("[", "").replace("]", "").replace(", ", ",")
        tv_price.text = bookInfo!!.prices!!.map { it.name }.reduce { s, t -> "$s,$t" }
        // Show the city name, else the province name, else "全国" when neither id resolves.
        tv_city.text = CityHelp.getCityNameById(bookInfo!!.cityId.toInt()) ?: CityHelp.getProvinceNameById(bookInfo!!.provId.toInt()) ?: "全国"
    }

    /**
     * 提交收车客源意向信息，如果本地为空则新建，并提交
     *
     */
    private fun submitBook() {
        val brands = tv_brand.text.toString()
        if (brands.isBlank()) {
            showToast("请选择意向品牌")
            return
        }
        val prices = tv_price.text.toString()
        if (prices.isBlank()) {
            showToast("请选择意向价格")
            return
        }
        val areas = tv_city.text.toString()
        if (areas.isNullOrBlank()) {
            showToast("请选择意向地区")
            return
        }
        if (bookInfo == null) {
            bookInfo = CarBookManagerInfo()
        }
        val map:HashMap<String,Any> = hashMapOf("brands" to brands.split(","))
        val priceIds = arrayListOf<String>()
        for (price in prices.split(",")) {
            // Price ids are 1-based positions in CarConfigureUtil.priceList; the third label gives
            // "3". A label not in the list gives indexOf -1, so "0".
            priceIds.add((CarConfigureUtil.priceList.indexOf(price) + 1).toString())
            Log.d("pp", priceIds.toString())
        }
        map["prices"] = priceIds
        val city = CityHelp.findCityByName(tv_city.text.toString())
        map["prov_id"] = city.prov_id
        map["city_id"] = city.city_id
        // The result carries JSON with brands as a list, prices as id strings, and prov_id and
        // city_id of the city matched by its shown name.
        setResult(Activity.RESULT_OK, Intent().putExtra("sub_data", Gson().toJson(map)))
        finish()
    }
}
