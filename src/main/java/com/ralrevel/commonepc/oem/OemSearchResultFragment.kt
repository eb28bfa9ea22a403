/*
 * Shows a paged list of OE part search results for a part number and an optional model id, fetched
 * through OemSearchRepository. Callers invoke search, which stores the query so the refresh
 * layout's pull-to-refresh and load-more listeners can repeat it. A refresh replaces the list and
 * a load-more appends to it. The type argument decides whether brand labels are visible and where
 * a tapped row leads: "0" opens OeDetailActivity, "1" opens SuitModelActivity, and "2" hands off
 * to the repository's model group loading.
 */
package com.ralrevel.commonepc.oem

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView
import com.ralrevel.commonboot.base.BaseFragment
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.noDataView
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.epc.OeDetailActivity
import com.ralrevel.commonepc.epc.SuitModelActivity
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.epc_fragment_oem_search_result.*
import org.jetbrains.anko.startActivity
import com.peldevia.utillibrary.json.getString2 as getString

class OemSearchResultFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.epc_fragment_oem_search_result

    /**
     * These hold the last query and start empty, so a refresh or load-more before any search call
     * sends empty strings.
     */
    private var oemNum = ""
    private var modelId = ""

    /**
     * Besides "0" and "1", onItemClick also handles "2"; any other value makes row taps do
     * nothing.
     */
    private var type: String = "0" // 0=品牌，1=通配车型

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Falls back to "0" when there are no arguments or the key is absent.
        type = arguments?.getString("type") ?: "0"
        tv_brand.isShow(type == "0")
        // The title row stays hidden until a refresh succeeds.
        ll_title.gone()
        initRefreshLayout()
    }

    private fun initRefreshLayout() {
        // Without an attached activity the listeners and adapter are never installed.
        if (getActivity().isNull()) return
        refresh_layout
            .setLoadMoreListener(object : OnLoadMoreListener {
                override fun LoadMore() {
                    search(false, oemNum, modelId)
                }
            })
            .setRefreshListener(object : OnRefreshListener {
                override fun onRefresh() {
                    search(true, oemNum, modelId)
                }
            })
            .setBadNetworkView(BadNetworkView(getActivity()!!))
            .noDataView((getActivity() as EpcBaseActivity).resolveThemeAttr(R.attr.epcNoData).resourceId, "暂无配件信息")
        // The adapter is typed Any but the converter casts every item to OemSearchItem, so only
        // those items may be put into the layout.
        refresh_layout.setAdapter(
                RBAdapter<Any>(getActivity())
                    .setLayoutId(R.layout.epc_oem_search_result_item)
                    .setConverter(object : ItemConverter<Any?> {
                        override fun convert(holder: ViewHelper, o: Any?) {
                            bindItem(holder, o as OemSearchItem)
                        }

                        fun bindItem(holder: ViewHelper, item: OemSearchItem) {
                            holder.setText(R.id.tv_brand_item_num, item.oe)
                            holder.setText(R.id.tv_brand_item_desc, item.name)
                            holder.setText(R.id.tv_item_brand, item.brand_name ?: "")
                            // The per-row brand label follows the same rule as the header brand
                            // label.
                            holder.findView<TextView>(R.id.tv_item_brand).isShow(type == "0")
                            // The listener is set again on each bind, so a recycled row opens the
                            // item it currently shows.
                            holder.itemView.singleClick {
                                onItemClick(item)
                            }
                        }
                    })
        )
    }

    private fun onItemClick(item: OemSearchItem) {
        when (type) {
            "0" -> {
                HostPlugin.zhuge(
                        "", "",
                        ""
                )

                requireActivity().startActivity<OeDetailActivity>("oe" to item.oe, "brand_group_id" to item.brand_group_id, "brand_epc" to item.brand_epc)
            }
            "1" -> {
                // Only the tracking call depends on whether a model id was given; the screen
                // started afterwards is the same.
                if (modelId.isBlank()) {
                    HostPlugin.zhuge(
                            "", "",
                            ""
                    )
                } else {
                    HostPlugin.zhuge(
                            "", "",
                            ""
                    )
                }
                requireActivity().startActivity<SuitModelActivity>("nextLevel" to true, "oe" to item.oe, "brand_group_id" to item.brand_group_id)
            }
            "2" -> OemSearchRepository.loadModelGroups(this, item.oe, modelId, zhugeValue = "")
        }
    }

    @SuppressLint("CheckResult")
    fun search(
        isRefresh:Boolean,
        oem_num:String,
        model_id:String ,
        callback:()->Unit = {}
    ) {
        // Stored before the request so later refresh and load-more calls repeat this exact query.
        this.oemNum = oem_num
        this.modelId = model_id
        OemSearchRepository.fetchOemList(this, oem_num, model_id, type)
            .map { BaseModel(it) }
            .subscribe(
                { model ->
                    if (model.code == 2000 || model.code == 9000) {
                        // Codes 2000 and 9000 both count as success; a missing "list" key becomes
                        // "[]", which parses to an empty list.
                        val json = model.data.getString("list") ?: "[]"
                        // 去掉泛型通配符后再交给 Gson 解析
                        val listType: Type = object : TypeToken<List<OemSearchItem>>() {}.type
                        val rawType = if (listType is ParameterizedType && listType.isWildcard()) listType.rawType else removeTypeWildcards(listType)
                        val list = Gson().fromJson<List<OemSearchItem>>(json, rawType)
                        // On a refresh the title is shown again just below, so this hiding only
                        // lasts for load-more pages.
                        if (list.isEmpty()) {
                            ll_title.gone()
                        }
                        if (isRefresh) {
                            refresh_layout.setData(list)
                            ll_title.show()
                        } else {
                            refresh_layout.addData(list)
                        }
                        // The adapter is redrawn after either replacing or appending the data.
                        refresh_layout.adapter.refresh()
                        // The callback runs only here, never for other codes or on failure.
                        callback()
                    } else {
                        // Other codes only show the server message; the refresh layout is not told
                        // of an error.
                        toast(model.msg)
                    }
                },
                { e ->
                    ll_title.gone()
                    // A failed request lets the layout show its bad-network state and a generic
                    // error toast.
                    refresh_layout.onRequestError()
                    ToastUtil.toastError()
                    e.printStackTrace()
                }
            )
    }
}
