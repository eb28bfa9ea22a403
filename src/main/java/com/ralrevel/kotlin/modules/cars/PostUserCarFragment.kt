package com.ralrevel.kotlin.modules.cars

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.help.WheelPickerPopups
import com.ralrevel.kotlin.util.showAtLocationWithBg
import com.ralrevel.price.R
import com.ralrevel.price.activity.CarSelectorActivity
import com.ralrevel.price.component.CustomMaxDateWheelDatePicker
import com.ralrevel.price.data.CarConfigCmpInfo
import com.ralrevel.price.data.CarInfo
import com.ralrevel.price.data.CheckVinModelDetail
import com.ralrevel.price.data.ImgInfo
import com.ralrevel.price.data.ModelInfo
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.CarConfigureUtil
import com.ralrevel.price.util.UIUtil
import kotlinx.android.synthetic.main.fragment_post_user_car.view.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The used-car page of PostCarActivity: the form PostCarPersenter serves. A VIN decodes to the model
 * (checkVinModel; several candidates are told apart by the configs of loadModelDiffConfig), or the
 * model is picked (CarSelectorActivity); then city, first registration, mileage, colour, emission
 * standard, price (with its rank tip), description and the photo grid fill the "carInfo" argument,
 * which postCar sends (as an edit when it holds a car_id).
 */
class PostUserCarFragment : MvpFragment(), CarInfoView {
    private val presenter by lazy { PostCarPersenter(requireActivity(), this) }
    private lateinit var carInfo: CarInfo
    private var vinDetail: CheckVinModelDetail? = null
    private var vinModels: List<CarConfigCmpInfo.ModelInfo> = listOf()
    private var minRegYear = 1990
    private val monthFormat = SimpleDateFormat("yyyy-MM", Locale.getDefault())

    override fun getLayoutId() = R.layout.fragment_post_user_car

    override fun initView() {
        val v = requireView()
        carInfo = arguments?.getSerializable("carInfo") as CarInfo? ?: CarInfo()
        v.img_layout.setup(this, null)
        fillFromCar(v)
        v.et_vin.addTextChangedListener(AfterChange { if (it.length == 17) presenter.checkVinModel(it.uppercase()) })
        if (v.et_vin.text.isEmpty()) v.et_vin.setText(arguments?.getString("vin") ?: "")
        for (field in listOf(v.et_price, v.et_mile, v.tv_date)) field.addTextChangedListener(AfterChange { v.removeCallbacks(rankTask); v.postDelayed(rankTask, 500) })
        v.ll_model.setOnClickListener { pickModel() }
        v.ll_city.setOnClickListener { pickCity() }
        v.ll_date.setOnClickListener { pickDate() }
        v.ll_color.setOnClickListener {
            presenter.createColorPopup("车身颜色", v.tv_color, CarConfigureUtil.limitColorList).showAtLocation(v, Gravity.BOTTOM, 0, 0)
        }
        v.ll_discharge.setOnClickListener {
            presenter.createColorPopup("排放标准", v.tv_discharge, CarConfigureUtil.standardList.drop(1)).showAtLocation(v, Gravity.BOTTOM, 0, 0)
        }
        v.tv_post.setOnClickListener { submit() }
    }

    override fun initData() {}

    /** The fields of the car handed in (one being edited, or one a valuation passes on) into the views. */
    private fun fillFromCar(v: View) {
        v.img_layout.setImgList(carInfo)
        v.et_vin.setText(carInfo.vin.orEmpty())
        v.tv_model.text = carInfo.model_name.orEmpty()
        v.tv_city.text = if (carInfo.city_id > 0) CityHelp.getCityNameById(carInfo.city_id) else if (carInfo.prov_id > 0) CityHelp.getProvinceNameById(carInfo.prov_id) else ""
        v.tv_date.text = carInfo.reg_date.orEmpty().take(7)
        v.et_mile.setText(carInfo.mile_age.orEmpty())
        v.tv_color.text = if (carInfo.color > 0) CarConfigureUtil.colorList.getOrNull(carInfo.color) else ""
        // Emission codes 1..6 stand for 国一..国六 (CarConfigureUtil.getStandardText).
        v.tv_discharge.text = if (carInfo.discharge_standard in 1..6) CarConfigureUtil.standardList[7 - carInfo.discharge_standard] else ""
        v.et_price.setText(carInfo.price.orEmpty())
        v.et_desc.setText(carInfo.car_desc.orEmpty())
    }

    private fun pickModel() {
        QQResult.startForResult(mContext, Intent(mContext, CarSelectorActivity::class.java).putExtra("category", "default").putExtra("carSelectLevel", 3))
            .subscribe(object : OnResultListener {
                override fun onResult(intent: Intent) {
                    val model = intent.getSerializableExtra("modelInfo") as ModelInfo? ?: return
                    carInfo.brand_id = intent.getIntExtra("brandId", 0)
                    carInfo.brand_name = intent.getStringExtra("brandName")
                    carInfo.series_id = intent.getIntExtra("seriesId", 0)
                    carInfo.series_name = intent.getStringExtra("series_name")
                    setModel(model.id, model.name, model.minRegYear, null)
                }
            }, FinishListener { })
    }

    private fun setModel(id: Int, name: String?, regYear: Int, configs: String?) {
        carInfo.model_id = id
        carInfo.model_name = name
        carInfo.model_diff_configString = configs
        if (regYear > 0) minRegYear = regYear
        requireView().tv_model.text = name.orEmpty()
    }

    private fun pickCity() {
        QQResult.startForResult(mContext, GetCityActivity::class.java).subscribe(object : OnResultListener {
            override fun onResult(intent: Intent) {
                val city = CityHelp.getCityFromIntent(intent)
                carInfo.prov_id = city.prov_id
                carInfo.city_id = city.city_id
                requireView().tv_city.text = if (city.prov_id == 0) "" else if (city.city_id == 0) city.prov_name else city.city_name
            }
        }, FinishListener { })
    }

    private fun pickDate() {
        val v = requireView()
        WheelPickerPopups.showDatePickerPopup(mContext, "首次上牌时间", { picker: CustomMaxDateWheelDatePicker ->
            val shown = runCatching { monthFormat.parse(v.tv_date.text.toString()) }.getOrNull()
            picker.setDate(Date()).setStartYear(minOf(minRegYear, v.tv_date.text.take(4).toString().toIntOrNull() ?: minRegYear)).selectDate(shown ?: Date())
        }, { date: Date, _: String ->
            v.tv_date.text = monthFormat.format(date)
            carInfo.reg_date = v.tv_date.text.toString()
        }).showAtLocationWithBg(requireActivity(), {}, v, Gravity.BOTTOM)
    }

    /** The price's rank tip, once the model, city, date, mileage and price are there. */
    private val rankTask = Runnable {
        val v = view ?: return@Runnable
        if (carInfo.model_id == 0 || v.tv_date.text.isEmpty() || v.et_mile.text.isEmpty() || v.et_price.text.isEmpty()) return@Runnable
        presenter.loadPriceRank(hashMapOf("model_id" to carInfo.model_id.toString(), "city_id" to carInfo.city_id.toString(),
            "reg_date" to v.tv_date.text.toString(), "mile_age" to v.et_mile.text.toString(), "price" to v.et_price.text.toString()))
    }

    private fun submit() {
        val v = requireView()
        // Checked in form order; the first missing field is named and its row shaken.
        val missing = listOf(v.tv_model to "请选择车型", v.tv_city to "请选择车辆所在地", v.tv_date to "请选择首次上牌时间",
            v.et_mile to "请输入表显里程", v.et_price to "请输入销售价格").firstOrNull { it.first.text.isNullOrBlank() }
        if (missing != null) {
            showMessage(missing.second)
            UIUtil.shake(missing.first.parent as? View ?: missing.first)
            return
        }
        if ((v.et_price.text.toString().toDoubleOrNull() ?: 0.0) <= 0) {
            showMessage("请输入合理的销售价格")
            UIUtil.shake(v.et_price)
            return
        }
        // Posting first waits for every photo's upload; the grid then hands the list to showImages.
        if (v.img_layout.checkCanSubmit()) v.img_layout.retryFailed()
    }

    /** Whether a post has been started here (a field filled or a photo added); leaving then asks first. */
    fun isInfoComplete(): Boolean {
        val v = view ?: return false
        return !v.img_layout.isImgListEmpty() || listOf<TextView>(v.et_vin, v.tv_model, v.tv_city, v.tv_date, v.et_mile, v.et_price).any { it.text.isNotEmpty() }
    }

    override fun showStep(step: Int) {}

    override fun showVinDetail(detail: CheckVinModelDetail?) {
        val models = detail?.model_list.orEmpty()
        if (models.isEmpty()) {
            showMessage("未识别出车型，请选择车型")
            return
        }
        vinDetail = detail
        vinModels = models
        if (models.size == 1) useVinModel(models[0], null) else presenter.loadModelDiffConfig(models.joinToString(",") { it.model_id.toString() })
    }

    /** The VIN's candidate models differ in these configs: the user picks the car's, showPictures then finds its model. */
    override fun showConfigCompare(info: CarConfigCmpInfo?) {
        vinModels = info?.model_list ?: return
        presenter.createConfigPopup("请选择车辆配置", carInfo.model_diff_configString, info.diff_config.orEmpty())
            .showAtLocation(requireView(), Gravity.BOTTOM, 0, 0)
    }

    override fun showPictures(list: MutableList<String>?, isShare: Boolean) {
        val configs = list.orEmpty()
        val found = vinModels.filter { it.parameters.orEmpty().containsAll(configs) }
        if (found.size != 1) {
            showMessage("请选择能确定车型的配置")
            return
        }
        useVinModel(found[0], configs.joinToString(","))
    }

    private fun useVinModel(model: CarConfigCmpInfo.ModelInfo, configs: String?) {
        val detail = vinDetail ?: return
        carInfo.brand_id = detail.brand_id
        carInfo.brand_name = detail.brand_name
        carInfo.series_id = detail.series_id
        carInfo.series_name = detail.series_name
        setModel(model.model_id, model.model_name, model.min_reg_year, configs)
    }

    override fun showImages(imgList: ArrayList<ImgInfo>) {
        val v = requireView()
        carInfo.vin = v.et_vin.text.toString().uppercase()
        carInfo.reg_date = v.tv_date.text.toString()
        carInfo.mile_age = v.et_mile.text.toString()
        carInfo.color = maxOf(0, CarConfigureUtil.colorList.indexOf(v.tv_color.text.toString()))
        val standard = CarConfigureUtil.standardList.indexOf(v.tv_discharge.text.toString())
        carInfo.discharge_standard = if (standard > 0) 7 - standard else 0
        carInfo.price = v.et_price.text.toString()
        carInfo.car_desc = v.et_desc.text.toString()
        presenter.postCar(carInfo, "", imgList, arguments?.getBoolean("edit") ?: false, false)
    }

    override fun showVinError(errCode: String?) {}
    override fun showMessage2(rankTip: String) {
        requireView().tv_price_rank.text = rankTip
    }

    private class AfterChange(val f: (String) -> Unit) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) = f(s?.toString().orEmpty())
    }
}
