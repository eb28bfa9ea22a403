/*
 * Lists the car series that match the filter conditions passed in the launching Intent. initViews
 * builds a list adapter that draws each row through bindData. initData posts the birth_location,
 * level and price extras to the filter endpoint, along with the city and province ids taken from
 * the "city" parcelable. It then parses the JSON reply into NewCarPrice items and gives them to
 * the adapter. priceAdapter is lateinit, so it must be assigned before the success callback runs.
 */
package com.ralrevel.kotlin.modules.new_car

import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.activity.NewModelActivity
import com.ralrevel.price.data.City
import com.ralrevel.price.data.NewCarPrice
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.SBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.HttpUtil
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_new_car_result.*
import org.jetbrains.anko.startActivity

class NewCarResultActivity : MVPActivity() {


    override fun getLayoutId(): Int {
        return R.layout.activity_new_car_result
    }
    private lateinit var priceAdapter: SBAdapter<NewCarPrice>
    override fun initViews(savedInstanceState: Bundle?) {

        setTitleText("选车结果")

        priceAdapter = SBAdapter<NewCarPrice>(context)
                .setLayoutId(R.layout.item_new_car_result)
                .bindViewData(this::bindData)
        lv_result.adapter = priceAdapter

    }


    override fun initData() {
        HttpUtil.Builder("/api/lib/util/car_model/model_filter_series_list")
                .Params("birth_location", intent.getStringExtra("birth_location"))
                .Params("level", intent.getStringExtra("level"))
                .Params("price", intent.getStringExtra("price"))
                .Params("city", intent.getParcelableExtra<City>("city")!!.city_id.toString())
                .Params("prov", intent.getParcelableExtra<City>("city")!!.prov_id.toString())
                .Obpost()
                .applySchedulersLifeLoading(this)
                .subscribe({
                    // The anonymous TypeToken subclass keeps the generic ArrayList<NewCarPrice>
                    // type so that Gson can build typed elements.
                    val type = object : TypeToken<ArrayList<NewCarPrice>>() {}.type
                    // wildcard-parameterized types are parsed by their raw type
                    val rawType: Type = if (type is ParameterizedType && isWildcard(type)) type.rawType else removeTypeWildcards(type)
                    // The response body is parsed as a JSON array and replaces the adapter's data.
                    val carPriceList: ArrayList<NewCarPrice> = Gson().fromJson(it, rawType)
                    priceAdapter.setData(carPriceList)
                }, {
                    // On failure the stack trace is printed and the loading dialog is dismissed,
                    // so the list keeps whatever it showed before.
                    it.printStackTrace()
                    dismissDialog()
                })
    }


    private fun bindData(helper: Holder, price: NewCarPrice) {
        helper.setText(R.id.tv_name, price.series_name)
        // Example: a lowest price of 10.5 and a highest price of 15.8 give a guide-price text of
        // "10.5-15.8" followed by the 万 unit.
        helper.setText(R.id.tv_price, "指导价：" + price.lowest_price + "-" + price.highest_price + "万")
        helper.setText(R.id.tv_things, "${price.count}款车型符合条件")

            // Tapping a row opens the model screen for that row's series id, using the city id
            // from the launching Intent.
            setSingleClickListener(helper.getView<View>(R.id.rl_item)) {
                startActivity<NewModelActivity>(
                        "series_name" to price.series_name,
                        "series" to price.series_id.toString(), "city" to intent.getParcelableExtra<City>("city")!!.city_id.toString())

        }
    }
}
