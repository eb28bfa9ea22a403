package com.ralrevel.kotlin.modules.discover_business

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.chenenyu.router.Router
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.ralrevel.commonboot.base.BaseActivity
import com.ralrevel.kotlin.data.DiscoverBusinessType
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.price.R
import rx.Subscription

/**
 * 发现商机 (route "seekBusiness"): the business types the server offers; a click opens the type's page.
 */
class DiscoverBusinessActivity : BaseActivity() {

    private val types = ArrayList<DiscoverBusinessType>()
    private var subscription: Subscription? = null

    override fun getLayoutId(): Int = R.layout.activity_discover_business

    override fun initView(savedInstanceState: Bundle?) {
        titleBar?.setTitle("发现商机")
        val list = findViewById<ListView>(R.id.lv_business)
        list.emptyView = findViewById<TextView>(R.id.tv_empty)
        list.setOnItemClickListener { _, _, position, _ ->
            val url = types[position].url
            if (!url.isNullOrBlank()) Router.build(url).go(this)
        }
    }

    override fun loadData() {
        subscription = HttpUtil.Builder("api/business/seek/types").Obget().applySchedulers()
            .subscribe({ result ->
                val model = BaseModel(result)
                if (!model.status) {
                    toast(model.msg)
                    return@subscribe
                }
                val list: List<DiscoverBusinessType>? =
                    Gson().fromJson(model.data, object : TypeToken<List<DiscoverBusinessType>>() {}.type)
                types.clear()
                types.addAll(list.orEmpty().filter { !it.title.isNullOrBlank() })
                findViewById<ListView>(R.id.lv_business).adapter =
                    ArrayAdapter(this, android.R.layout.simple_list_item_1, types.map { it.title })
            }, { it.printStackTrace() })
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }
}
