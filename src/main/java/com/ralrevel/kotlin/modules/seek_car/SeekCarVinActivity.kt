package com.ralrevel.kotlin.modules.seek_car

import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showToast
import com.ralrevel.price.R
import com.ralrevel.price.component.VinEditText
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil

/**
 * Posts a reward for finding a car, or edits one: "reward_info" (the reward's detail JSON) fills
 * the form and "reward_id" names the reward to replace. Cities, time and pictures keep the values
 * of the reward being edited.
 */
class SeekCarVinActivity : MVPActivity() {

    private val info: String? by lazy { intent.getStringExtra("reward_info") }

    override fun getLayoutId(): Int = R.layout.activity_seek_car_vin

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("发布追车悬赏")
        val vin = findViewById<VinEditText>(R.id.et_vin)
        vin.addFormatWatcher(VinEditText.VinFormatWatcher(vin, null))
        info?.let {
            vin.setText(field("vin"))
            findViewById<EditText>(R.id.et_engine_no).setText(field("engine_no"))
            findViewById<EditText>(R.id.et_car_number).setText(field("car_number"))
            findViewById<EditText>(R.id.et_price).setText(field("price"))
            findViewById<CheckBox>(R.id.cb_has_key).isChecked = field("has_key") == "1"
            findViewById<CheckBox>(R.id.cb_has_gps).isChecked = field("has_gps") == "1"
        }
        findViewById<TextView>(R.id.tv_submit).setSingleClickListener { submit() }
    }

    override fun initData() {}

    private fun field(key: String): String = info?.let { JsonUtil.getString(it, key) } ?: ""

    private fun text(id: Int): String = findViewById<EditText>(id).text.toString().trim()

    private fun flag(id: Int): String = if (findViewById<CheckBox>(id).isChecked) "1" else "0"

    private fun submit() {
        val vin = findViewById<VinEditText>(R.id.et_vin).getVin()
        val price = text(R.id.et_price)
        if (vin.length != VinEditText.VIN_LENGTH) {
            showToast("请输入17位车架号")
            return
        }
        if (price.toDoubleOrNull() == null || price.toDouble() <= 0) {
            showToast("请输入悬赏金额")
            return
        }
        SeekCarHelper.submitReward(vin, text(R.id.et_engine_no), text(R.id.et_car_number), price,
                field("delivery_city_id"), field("last_city_id"), flag(R.id.cb_has_key), flag(R.id.cb_has_gps),
                field("license_pic"), field("register_pic"), intent.getStringExtra("reward_id") ?: "", field("last_time"),
                this, object : SeekCarHelper.SeekCarCallback {
            override fun onSuccess(data: String?) {
                showToast("发布成功")
                finish()
            }

            override fun onFailure(code: String, msg: String) {
                showToast(msg)
            }
        })
    }
}
