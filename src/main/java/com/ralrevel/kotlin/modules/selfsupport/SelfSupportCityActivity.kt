/*
 * Lets the user pick up to six cities and returns the picks to the caller as a JSON string.
 * initViews wires the confirm button, which reads the current selection from the MultiSelectView.
 * initData first restores a selection passed in as the "selected_city" JSON extra, or pre-selects
 * a "全部" entry when there is none. It then posts a request for the city list and fills the same
 * view with the result, with "全部" placed first.
 */
package com.ralrevel.kotlin.modules.selfsupport

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.DataLoader
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.MultiSelectView
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class SelfSupportCityActivity : MVPActivity() {

    override fun initViews(savedInstanceState: Bundle?) {
        rootLayout.setBackgroundResource(R.color.white)
        setTitle("选择地区")
        // 设置右上角确定按钮
        titleBar.showRightButton()
        titleBar.rightButton.text = "确定"
        // The result is always RESULT_OK, but the "city" extra is only set when something is
        // selected, so a caller must read a missing extra as an empty selection.
        titleBar.setRightClickListener(View.OnClickListener {
            val city = findViewById<MultiSelectView>(R.id.msv_city).getSelectList()
            val intent = Intent()
            if (city.isNotEmpty()) {
                intent.putExtra("city", JsonUtils.toJson3(city))
            }
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_self_support_city
    }

    override fun initData() {
        val message = intent.getStringExtra("selected_city")
        if (message.isNotEmptyStr()) {
            // The extra is parsed as a JSON array of City; if message is null the let is skipped
            // and null is passed to setSelectList.
            val data: List<City>? = message?.let {
                val type = object : TypeToken<List<City>>() {}.type
                // 带通配符的参数化类型取原始类型，否则去掉类型中的通配符
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                Gson().fromJson<List<City>>(it, rawType)
            }
            findViewById<MultiSelectView>(R.id.msv_city).setSelectList(data)
        }
        else {
            val all = City(0, 0).apply {
                city_name = "全部"
            }
            // With no prior selection, the "全部" City(0, 0) is added directly to the list that
            // getSelectList returns, so it starts out selected.
            findViewById<MultiSelectView>(R.id.msv_city).getSelectList().add(all)
        }
        // At most six entries may be selected at once.
        findViewById<MultiSelectView>(R.id.msv_city).setMaxSelectNumber(6)
        val cityConverst= HttpUtil.Builder(DataLoader.KDJ_SERVER + "/api/diposal/saleCity")
        // The response is cast to String. A request or parsing error goes to the second lambda,
        // which prints the stack trace and shows the generic message.
        cityConverst.Obpost().applySchedulersLifeLoading(this)
                .subscribe({
                    val json = it as String
                    // Only code 1 counts as success. Any other code shows the server's msg, or the
                    // generic message when msg is absent.
                    if (JsonUtils.getInt2(json, "code") == 1) {
                        val data: ArrayList<City>? = JsonUtils.getString2(json, "data")?.let {
                            val type = object : TypeToken<ArrayList<City>>() {}.type
                            // 带通配符的参数化类型取原始类型，否则去掉类型中的通配符
                            val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                            Gson().fromJson<ArrayList<City>>(it, rawType)
                        }
                        val all = City(0, 0).apply {
                            city_name = "全部"
                        }
                        // The "全部" entry is inserted at index 0 so it heads the list. If the
                        // response has no data, data stays null and setData receives null.
                        data?.add(0, all)
                        findViewById<MultiSelectView>(R.id.msv_city).setData(data)
                    }
                    else {
                        showError(JsonUtils.getString2(json, "msg") ?: "网络异常")
                    }
                }, { it.printStackTrace(); showError("网络异常") })
    }

}
