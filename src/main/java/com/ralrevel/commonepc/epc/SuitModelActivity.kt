/*
 * Lists the models an oe fits within an order and brand group, with parameters taken from the
 * launching intent. initView reads the extras and sets up refresh_layout with a converter for
 * SuitModule rows. loadData sends one signed POST through loadList. SuitBaseModelMapper turns the
 * reply into a BaseModel, and its "list" field is parsed with the type from SuitModuleListToken.
 * The nextLevel flag decides whether rows show an arrow and open the model groups when tapped.
 */
package com.ralrevel.commonepc.epc

import android.os.Bundle
import android.view.View
import com.privetor.retrofit.HttpUtil
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulersLifeLoading
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.data.SuitModule
import com.ralrevel.commonepc.oem.OemSearchRepository
import com.ralrevel.commonepc.c.ParamSignUtil
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import kotlinx.android.synthetic.main.epc_activity_suit_model.*
import java.lang.reflect.ParameterizedType
import com.peldevia.utillibrary.json.getString2 as getString

class SuitModelActivity : EpcBaseActivity() {

    override fun getLayoutId() = R.layout.epc_activity_suit_model

    /**
     * False unless the intent sets it, which makes the rows plain labels with no arrow and no
     * click action.
     */
    private var nextLevel = false
    private var orderId = ""
    private var brandGroupId = ""
    private var oe = ""
    val pageSize = 20

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("适用车型")
        nextLevel = intent.getBooleanExtra("nextLevel", false)
        orderId = intent.getStringExtra("order_id") ?: ""
        brandGroupId = intent.getStringExtra("brand_group_id") ?: ""
        oe = intent.getStringExtra("oe") ?: ""
        refresh_layout
                .setAdapter(
                        RBAdapter<Any>(this)
                                .setLayoutId(R.layout.epc_item_model)
                                .setConverter { holder, any ->
                                    any as SuitModule
                                    // The arrow shows the row leads on only when nextLevel is
                                    // true, matching the click handler below.
                                    holder.findView<View>(R.id.iv_arrow).isShow(nextLevel)
                                    holder.setText(R.id.tv_name, any.name)
                                    // singleClick wraps the listener. With nextLevel off, the
                                    // click does nothing.
                                    holder.itemView.singleClick {
                                        if (nextLevel) {
                                            // Passes the screen's oe together with this row's
                                            // model_id to OemSearchRepository, tagged with a fixed
                                            // zhugeValue label.
                                            OemSearchRepository.loadModelGroups(this, oe, any.model_id,
                                                    zhugeValue = "OEM适用车型选择页")
                                        }
                                    }
                                }
                )
                .setLoadMoreEnabled(false)
                .setBadNetworkView(BadNetworkView(this))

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

        // Only order_id, brand_group_id and oe are sent; unlike ReplaceActivity there is no type.
        // The map is signed by ParamSignUtil before posting.
        val result = HttpUtil
                .Builder(EpcConfig.apiPaths.suitModel)
                .params(ParamSignUtil.signParams(map))
                .obPost()
        result.applySchedulersLifeLoading(this)
                .map(SuitBaseModelMapper)
                .subscribe({ baseModel ->
                    if (baseModel.status) {
                        page++
                        val listStr = baseModel.data.getString("list") ?: "[]"
                        // resolve the list type without wildcards
                        val listType = SuitModuleListToken().type
                        // When the token type is parameterized and reported as a wildcard, Gson
                        // gets only its raw type. Otherwise removeTypeWildcards supplies the type.
                        val rawType = if (listType is ParameterizedType && listType.isWildcard())
                            listType.rawType
                        else
                            listType.removeTypeWildcards()
                        val list: List<SuitModule> = Gson().fromJson<List<SuitModule>>(listStr, rawType)
                        if (refresh)
                            refresh_layout.setData(list)
                        else
                            refresh_layout.addData(list)
                    } else {
                        // A false status clears the list and shows the server message as a toast.
                        // No custom empty view is set on this screen.
                        refresh_layout.setData(ArrayList<String>())
                        toast(baseModel.msg)
                    }
                }, { t ->
                    refresh_layout.onRequestError()
                    // Request and mapping errors go to refresh_layout, which holds the
                    // BadNetworkView, and a generic error toast is shown.
                    ToastUtil.toastError()
                    t.printStackTrace()
                })
    }

}
