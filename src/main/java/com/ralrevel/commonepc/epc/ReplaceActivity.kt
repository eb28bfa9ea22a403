/*
 * Lists replacement part numbers for one oe, taking the order, brand group and type from the
 * launching intent. initView reads those extras and sets up refresh_layout with a row converter.
 * loadData then sends one signed POST through loadList, and the "list" field of the reply is
 * parsed with the type from ReplaceNumListToken. The type value sets the title, the empty text, a
 * request parameter and the row layout.
 */
package com.ralrevel.commonepc.epc

import android.os.Bundle
import android.widget.TextView
import com.privetor.retrofit.HttpUtil
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulersLifeLoading
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.noDataView
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.data.ReplaceNum
import com.ralrevel.commonepc.c.ParamSignUtil
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import kotlinx.android.synthetic.main.epc_activity_replace.*
import java.lang.reflect.ParameterizedType
import com.peldevia.utillibrary.json.getString2 as getString

class ReplaceActivity : EpcBaseActivity() {

    override fun getLayoutId() = R.layout.epc_activity_replace

    /**
     * Missing extras become empty strings, so every request still sends the order_id,
     * brand_group_id and oe keys.
     */
    private var orderId = ""
    private var brandGroupId = ""
    private var oe = ""
    val pageSize = 20
    /**
     * Defaults to 1. Any other value picks the second title and empty text, and hides the
     * original-part column.
     */
    private var type = 1

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        type = intent.getIntExtra("type", 1)
        orderId = intent.getStringExtra("order_id") ?: ""
        brandGroupId = intent.getStringExtra("brand_group_id") ?: ""
        oe = intent.getStringExtra("oe") ?: ""
        titleBar?.setTitle(if (type == 1) "原厂替换号码" else "普通替换号码")
        // Each row is cast to ReplaceNum. Load-more is disabled, so loadList only runs from
        // loadData with refresh true.
        refresh_layout
                .setAdapter(
                        RBAdapter<Any>(this)
                                .setLayoutId(R.layout.epc_item_replace)
                                .setConverter { holder, any -> bindViewData(holder, any as ReplaceNum) }
                )
                .setLoadMoreEnabled(false)
                .setBadNetworkView(BadNetworkView(this))
                .noDataView(resolveThemeAttr(R.attr.epcNoData).resourceId,
                        "暂无${if (type == 1) "原厂替换号码" else "普通替换号码"}")
    }

    private fun bindViewData(holder: ViewHelper, any: ReplaceNum) {

        holder.setText(R.id.tv_brand, any.brand_name)
        holder.setText(R.id.tv_replace, any.replace_number)
        holder.setText(R.id.tv_part, any.oe_name)
        holder.setText(R.id.tv_price, any.price.toString())
        // A null is_oe is shown the same as false, so only an explicit true gives the first text.
        holder.setText(R.id.tv_original, if (!any.is_oe.isNull()) {
                    any.is_oe!!.let { if (it) "是" else "否" }
                } else {
                    "否"
                })
        // Both the value and its label are hidden unless type is 1.
        holder.findView<TextView>(R.id.tv_original).isShow(type == 1)
        holder.findView<TextView>(R.id.tv_original_name).isShow(type == 1)
    }

    override fun loadData() {
        super.loadData()
        loadList(true)
    }

    var page = 1
    private fun loadList(refresh: Boolean) {
        // A refresh resets page to 1, and each successful response then increments it.
        if (refresh) page = 1
        val map = HashMap<String, String>()
        map["order_id"] = orderId
        map["brand_group_id"] = brandGroupId
        map["oe"] = oe
        map["type"] = type.toString()

        // ParamSignUtil signs the map before the POST. ReplaceBaseModelMapper turns the emitted
        // string into a BaseModel.
        val result = HttpUtil
                .Builder(EpcConfig.apiPaths.replaceNumber)
                .params(ParamSignUtil.signParams(map))
                .obPost()
        result.applySchedulersLifeLoading(this)
                .map(ReplaceBaseModelMapper)
                .subscribe({ baseModel ->
                    if (baseModel.status) {
                        page++
                        val listStr = baseModel.data.getString("list") ?: "[]"
                        // resolve the list type without wildcards
                        val listType = ReplaceNumListToken().type
                        // When the token type is parameterized and reported as a wildcard, Gson
                        // gets only its raw type. Otherwise removeTypeWildcards supplies the type.
                        val rawType = if (listType is ParameterizedType && listType.isWildcard())
                            listType.rawType
                        else
                            listType.removeTypeWildcards()
                        val list: List<ReplaceNum> = Gson().fromJson<List<ReplaceNum>>(listStr, rawType)
                        if (refresh)
                            refresh_layout.setData(list)
                        else
                            refresh_layout.addData(list)
                    } else {
                        // A false status clears the list and shows the server message as a toast.
                        refresh_layout.setData(ArrayList<String>())
                        toast(baseModel.msg)
                    }
                }, { t ->
                    refresh_layout.onRequestError()
                    // Request and mapping errors go to refresh_layout, which holds the
                    // BadNetworkView set in initView, and a generic error toast is shown.
                    ToastUtil.toastError()
                    t.printStackTrace()
                })
    }

}
