package com.ralrevel.kotlin.modules.platformcar

import android.os.Bundle
import com.peldevia.amoycar.data.CarBaseInfo
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.ClipboardUtils
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import kotlinx.android.synthetic.main.activity_car_basic_info.*

/**
 * 车辆详情: the car of the "id" extra ("src" names where it was opened from, for tracking). Shows title, price,
 * city, VIN and seller; the detail tag opens OptimizeHintDialog with its contents; the phone button dials.
 */
class CarBasicInfoActivity : MVPActivity() {

    private var info: CarBaseInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_car_basic_info

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("车辆详情")
        tv_tel.setSingleClickListener { info?.tel?.let { ClipboardUtils.dial(this, it) } }
        tv_detail_tag.setSingleClickListener {
            val tag = info?.carDetailTag ?: return@setSingleClickListener
            OptimizeHintDialog.newInstance(tag.dialog_img ?: "", tag.dialogContent ?: arrayListOf())
                    .show(supportFragmentManager, OptimizeHintDialog.getTag())
        }
    }

    override fun initData() {
        val id = intent.getStringExtra("id") ?: ""
        EventTracker(this).addParam("来源", intent.getStringExtra("src") ?: "").track("车辆详情")
        HttpUtil.Builder("pro/v2/platform-car/detail")
                .Params("id", id)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe({
                    if (!it.status) {
                        showMessage(it.msg)
                        return@subscribe
                    }
                    val car = JsonUtils.fromJson4(it.data, CarBaseInfo::class.java) ?: return@subscribe
                    info = car
                    tv_car_title.text = car.title
                    tv_car_price.text = if (car.price.isNullOrEmpty()) "" else "${car.price}万"
                    tv_car_city.text = car.cityName
                    tv_car_vin.text = car.vin
                    tv_tel.text = listOfNotNull(car.contactor, car.tel).joinToString(" ")
                    tv_detail_tag.text = car.carDetailTag?.title ?: ""
                }, { it.printStackTrace() })
    }
}
