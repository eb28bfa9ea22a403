/*
 * Shows a paged list of VIN order records with pull-to-refresh and load-more, and lets the user
 * pick one to send its VIN model back to the calling screen. setupRefreshLayout builds the list
 * adapter and wires refresh and load-more to loadOrders. loadOrders fetches one page, parses its
 * "lists" array into VinOrderInfo items and replaces or extends the list. The page field is shared
 * by both paths. Tapping a row runs PostCarUtil.checkVinAndCert, and its success callback calls
 * fetchVinModel, which returns the model as the activity result and finishes.
 */
package com.ralrevel.kotlin.modules.cars

import android.content.Intent
import android.os.Bundle
import com.ralrevel.kotlin.data.VinModelInfo
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.VinOrderInfo
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_select_history_model.*
import rx.functions.Action1
import java.lang.reflect.ParameterizedType
import org.jetbrains.anko.dip

class SelectHistoryModelActivity : MVPActivity() {
    override fun getLayoutId(): Int = R.layout.activity_select_history_model
    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("选择要发布的车型")
        setupRefreshLayout()
    }

    /**
     * isRefresh=true resets page to 1 and replaces the list, so the first load behaves like a
     * pull-to-refresh.
     */
    override fun initData() {
        loadOrders(true)
    }

    /**
     * The callbacks in loadOrders call setData, addData, updateHasMore and onRequestError on
     * refresh_history_model, so they depend on the adapter this method installs.
     */
    private fun setupRefreshLayout() {
        refresh_history_model.setAdapter(
                ListViewAdapter<VinOrderInfo>(context)
                        .setLayoutId(R.layout.layout_item_history_model)
                        .setConverter(object : ItemConverter<VinOrderInfo> {
                            // Null model name, VIN or time fields are shown as empty text instead
                            // of failing.
                            override fun convert(holder: ViewHelper, item: VinOrderInfo) {
                                with(holder) {
                                    val modelOrderInfo = item
                                    setText(com.peldevia.amoycar.R.id.tv_title, modelOrderInfo.model_name ?: "");
                                    setText(R.id.tv_vin, modelOrderInfo.vin ?: "");
                                    setText(R.id.tv_time, modelOrderInfo.format_time ?: "");
                                    itemView.setSingleClickListener {
                                        // A null VIN is passed as an empty string. Only the first
                                        // lambda continues to fetchVinModel; the second does
                                        // nothing.
                                        PostCarUtil.checkVinAndCert(this@SelectHistoryModelActivity,
                                                modelOrderInfo.vin ?: "", "1", "", {
                                            // A missing order_id becomes "", which fetchVinModel
                                            // rejects with a toast before any request is made.
                                            fetchVinModel(modelOrderInfo.order_id ?: "")
                                        }, {
                                        })
                                    }
                                }
                            }
                        }))
                .setShowBackToTop(true)
                .setEmptyImage(R.drawable.ic_no_make_price_order)
                .setEmptyTitle("暂无订单记录")
                .setDividerHeight(this@SelectHistoryModelActivity.dip(10))
                .setRefreshEnabled(true)
                .setLoadMoreEnabled(true)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadOrders(true)
                    }
                }).setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadOrders(false)
                    }
                })
    }

    /**
     * Holds the next page number to request. It is reset to 1 on refresh and advanced only after a
     * successful response, so a failed load-more retries the same page.
     */
    private var page = 1
    private fun loadOrders(isRefresh: Boolean) {
        if (isRefresh)
            page = 1
        // The page size is fixed at 20 per request; page carries the current pagination position.
        HttpUtil
                .Builder("/pro/v2/order/vin-order")
                .Params("page", "$page")
                .Params("page_size", "${20}")
                .Params("status", "2,3")
                .Params("from", "2")
                .Params("vin_like", "")
                .Obget().applySchedulersLifeLoading(this)
                .map {
                    // Each raw response string is wrapped in a BaseModel so that status, msg and
                    // data can be read.
                    com.peldevia.retrofit.BaseModel(it)
                }
                .subscribe(object : Action1<BaseModel> {
                    override fun call(model: BaseModel) {
                        // On a failed status page is not advanced, and the list is told the
                        // request failed.
                        if (!model.status) {
                            showToast(model.msg)
                            refresh_history_model.onRequestError()
                            return
                        }
                        // For example, a refresh sets page to 1 and a success raises it to 2; the
                        // next load-more requests page 2 and moves it to 3.
                        page += 1
                        JsonUtils.getBoolean(model.data, "show_more")
                        // A missing "lists" field falls back to "[]", which parses to an empty
                        // list.
                        val dataJson = JsonUtils.getString2(model.data, "lists") ?: "[]"
                        // Parameterized types whose arguments are all wildcards are parsed by their raw type
                        val listType = object : TypeToken<ArrayList<VinOrderInfo>>() {}.type
                        // The chosen Type is the target Gson deserialises the JSON array into.
                        val mmodels = Gson().fromJson<ArrayList<VinOrderInfo>>(dataJson,
                                if (listType is ParameterizedType && TypeUtils.isWildcard(listType)) listType.rawType
                                else TypeUtils.removeTypeWildcards(listType))
                        // A refresh replaces the shown rows, while a load-more appends to them.
                        if (isRefresh)
                            refresh_history_model.setData(mmodels)
                        else
                            refresh_history_model.addData(mmodels)
                        // More data is assumed whenever this page returned any items. A page of 5
                        // rows still sets it true, and only the next, empty page turns it off.
                        refresh_history_model.updateHasMore(mmodels.size > 0)
                    }
                }, object : Action1<Throwable> {
                    // Errors leave page unchanged, show the shared HTTP error and put the list
                    // into its error state.
                    override fun call(e: Throwable) {
                        HttpUtil.showError(this@SelectHistoryModelActivity)
                        refresh_history_model.onRequestError()
                    }
                })
    }

    private fun fetchVinModel(orderId: String) {
        // An empty id stops the method here with a toast, so no request is sent.
        if (orderId.isEmpty()) {
            showToast("订单id不可空"); return
        }
        HttpUtil.Builder("pro/v1/car/check-vin-model")
                .Params("order_id", orderId)
                .Obget()
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }.subscribe(object : Action1<BaseModel> {
                    override fun call(model: BaseModel) {
                        // On a failed status only a toast is shown, and the activity stays open.
                        if (!model.status) {
                            showToast(model.msg)
                            return
                        }
                        // The tracking event fires only after a successful status, before the data
                        // is parsed.
                        EventTracker(context).addParam("来源", "发车-车型识别历史选车页")
                                .onEvent("发车-成功选择车型识别历史车辆")
                        // Parameterized types whose arguments are all wildcards are parsed by their raw type
                        val modelType = object : TypeToken<VinModelInfo>() {}.type
                        // model.data is parsed as a single VinModelInfo object, using the same
                        // wildcard-aware type choice as the order list.
                        val vinModel = Gson().fromJson<VinModelInfo>(model.data,
                                if (modelType is ParameterizedType && TypeUtils.isWildcard(modelType)) modelType.rawType
                                else TypeUtils.removeTypeWildcards(modelType))
                        // The caller receives the model under the "vin_model_info" extra with
                        // RESULT_OK. finish then closes this screen.
                        setResult(RESULT_OK, Intent().apply { putExtra("vin_model_info", vinModel) })
                        finish()
                    }
                }, object : Action1<Throwable> {
                    // The stack trace is printed and the shared HTTP error is shown, and no result
                    // is set.
                    override fun call(e: Throwable) {
                        e.printStackTrace()
                        HttpUtil.showError(this@SelectHistoryModelActivity)
                    }
                })
    }
}
