/*
 * Browses an order's parts catalog for one vehicle model. The model chosen in the incoming
 * EpcOrderDetailInfo supplies orderId and modelId, and loadData fetches the root level. Each
 * successful EpcOrderApi.getCatalogItems response replaces the screen with either a one-column
 * list or a two-column picture grid. Tapping a list row requests that row's children, tapping a
 * grid cell routes to its oe_list_url, and the header's back link returns to the root. The fields
 * cataId, rootTitle and cataLevel describe the page on screen and change only when a request
 * succeeds, so a failed request leaves the previous page in place.
 */
package com.ralrevel.commonepc.epc

import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.ralrevel.commonboot.base.ITitleBar
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulersLifeLoading
import com.ralrevel.commonboot.extend.getInt
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.commonboot.extend.kson.typeToken
import com.ralrevel.commonboot.extend.noDataView
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.extend.toJson
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcTitleBar
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.EpcBusItem
import com.ralrevel.commonepc.data.EpcOrderDetailInfo
import com.ralrevel.commonepc.image.load
import com.ralrevel.commonepc.image.routeFromActivity
import com.ralrevel.commonepc.oem.OemModelSearchActivity
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.branerio.library.RefreshLayout
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper

import org.jetbrains.anko.dip
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.internals.AnkoInternals
import com.peldevia.utillibrary.json.getString2 as getString
import com.peldevia.utillibrary.json.getInt2 as getInt

class EpcBusActivity : EpcBaseActivity() {

    /**
     * Level the server reported for the shown page. It is sent back as the level of the next child
     * request, and it decides whether the back link shows.
     */
    var cataLevel = 0
    var orderId = ""
    var modelId = ""
    /**
     * Catalog id of the shown page; empty means the root.
     */
    var cataId = ""

    var brandName: String = ""
    var brandPic: String = ""
    var rootTitle = "总组"
    var vin = ""

    override fun getLayoutId(): Int = R.layout.epc_activity_epc_bus

    override fun createTitle(): ITitleBar? {
        return createHeaderBar()
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("EPC查询")
        initRefreshLayout()
        // Installs an empty list first, so the header and the empty view exist even when the
        // intent has no usable model and the method returns early below.
        showList(ArrayList())
        val detailInfo = intent.getParcelableExtra<EpcOrderDetailInfo>("EpcOrderDetail") ?: return
        Log.w("EpcBusActivity2", detailInfo.toJson().toString())

        // Each early return leaves orderId and modelId empty, so any later catalog request is sent
        // without a model.
        if (detailInfo.models.isNull() || detailInfo.models!!.isEmpty()) return
        if (detailInfo.models!![detailInfo.position].isNull()) return
        orderId = detailInfo.order_id!!
        val item = detailInfo.models!![detailInfo.position] ?: return
        modelId = item.model_id!!
        brandName = item.brand_name!!
        // A missing icon becomes an empty string, and that is what load and the OEM search extras
        // receive.
        brandPic = (item.icon ?: "")
        vin = detailInfo.vin ?: ""
        findViewById<TextView>(R.id.tv_content).text = item.model_name ?: ""
        findViewById<ImageView>(R.id.iv_brand).load(brandPic)
        val ll_detail = findViewById<LinearLayout>(R.id.ll_detail)
        // The vehicle detail link is shown only when detail_url has non-blank text.
        ll_detail.isShow(!item.detail_url.isNullOrBlank())
        ll_detail.singleClick {
            HostPlugin.zhuge("来源", "EPC查询目录上方车辆详情", "进入EPC车辆详情页")
            routeFromActivity(this, item.detail_url ?: "")
        }
    }

    /**
     * Reloads the page described by cataId and rootTitle at the current cataLevel. On first load
     * this is the root, sent with level 0.
     */
    override fun loadData() {
        super.loadData()
        loadBusList(cataId, rootTitle)
    }

    private fun initRefreshLayout() {
        findViewById<RefreshLayout>(R.id.refresh_layout)
                .setLoadMoreEnabled(false)
                .setRefreshEnabled(false)
                .noDataView(resolveThemeAttr(R.attr.epcNoData).resourceId, "暂无EPC信息")
                .setBadNetworkView(BadNetworkView(this))
    }

    /**
     * Builds a fresh adapter for every page instead of updating the old one. Tapping a row
     * requests that item's children at the current cataLevel. For example, on a page whose
     * cataLevel is 1, tapping an item with id 12 requests cata_id 12 at level 1.
     */
    private fun showList(items: List<EpcBusItem>) {
        val rbAdapter: RBAdapter<EpcBusItem> = RBAdapter<EpcBusItem>(this)
                .withData(items)
                .setLayoutId(R.layout.epc_item_epc_bus)
                .setConverter(object : ItemConverter<EpcBusItem> {
                    override fun convert(holder: ViewHelper, item: EpcBusItem) {
                        holder.findView<TextView>(R.id.tv_content).text = item.name.toString()
                        holder.itemView.singleClick {
                            loadBusList(item.id, item.name ?: "")
                        }
                    }
                })
        // The success path updates rootTitle and cataLevel before calling this, so the header
        // shows the new page's title and back visibility.
        setupHeader()
        findViewById<RefreshLayout>(R.id.refresh_layout).setAdapter(rbAdapter)
        findViewById<RefreshLayout>(R.id.refresh_layout).setLayoutManager(LinearLayoutManager(this))
    }

    private fun setupHeader() {
        findViewById<RelativeLayout>(R.id.rl_container)?.show()
        findViewById<TextView>(R.id.tv_name).text = rootTitle
        findViewById<LinearLayout>(R.id.ll_back).singleClick {
            // The root request is sent with level 0.
            loadBusList("", "总组", 0)
        }
        // The back link stays hidden while cataLevel is 0 or 1 and appears from 2 upward.
        findViewById<LinearLayout>(R.id.ll_back).isShow(cataLevel > 1)
    }

    /**
     * Used for pages whose response has show_type 1. Its cells open a part list through
     * oe_list_url instead of loading another catalog level, and they are laid out two per row.
     */
    private fun showGrid(items: List<EpcBusItem>) {

        val rbAdapter: RBAdapter<EpcBusItem> = RBAdapter<EpcBusItem>(this)
                .withData(items)
                .setLayoutId(R.layout.epc_item_epc_bus_pic)
                .setConverter(object : ItemConverter<EpcBusItem> {
                    override fun convert(holder: ViewHelper, item: EpcBusItem) {
                        holder.findView<ImageView>(R.id.iv_pic).load(item.pic ?: "")
                        holder.findView<TextView>(R.id.tv_name).text = item.name
                        holder.itemView.singleClick {
                            HostPlugin.zhuge("来源", "EPC查询目录页", "进入配件列表页")
                            routeFromActivity(this@EpcBusActivity, item.oe_list_url ?: "")
                        }
                    }
                })
        setupHeader()
        findViewById<RefreshLayout>(R.id.refresh_layout).setAdapter(rbAdapter)
        findViewById<RefreshLayout>(R.id.refresh_layout).setLayoutManager(GridLayoutManager(this, 2))
    }

    override fun createHeaderBar(): EpcTitleBar? {
        val titleBar = super.createHeaderBar()
        // The search button is added only when the base title bar's view is a RelativeLayout;
        // otherwise the bar is returned unchanged.
        var v = (titleBar?.view as? RelativeLayout)
        // Adds the OEM search entry at the right of the title bar
        (v?.run {
            addView(ImageView(this@EpcBusActivity).apply {
                layoutParams = ViewGroup.LayoutParams(context.dip(42), context.dip(28))
                this.imageResource = resolveThemeAttr(R.attr.epcTitleOemSearch).resourceId
                singleClick {
                    HostPlugin.zhuge("来源", "EPC查询目录右上角引导", "进入OEM搜索页")
                    // modelId, brandName and brandPic are read at click time, so they carry the
                    // values set in initView.
                    val param = ArrayList<Pair<String, String>>()
                    param.add(Pair("model_id", modelId))
                    param.add(Pair("brand_name", brandName))
                    param.add(Pair("brand_pic", brandPic))
                    AnkoInternals.internalStartActivity(this@EpcBusActivity, OemModelSearchActivity::class.java, param.toTypedArray())
                }
            }, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                rightMargin = this@EpcBusActivity.dip(15)
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.CENTER_VERTICAL)
            })
        })
        return titleBar
    }

    /**
     * Public entry that reuses the current cataLevel as the request level; only the back link
     * passes an explicit level.
     */
    fun loadBusList(cata_id: String, title: String) = loadBusList(cata_id, title, cataLevel)

    /**
     * Shared request path for every navigation. The new cata_id and title are written to the
     * fields only on a success status, and this happens before the list or grid is built so the
     * header picks them up.
     */
    private fun loadBusList(cata_id: String, title: String, level: Int) {
        EpcOrderApi.getCatalogItems(orderId, modelId, cata_id, level.toString())
                .applySchedulersLifeLoading(this)
                .map { BaseModel(it) }
                .subscribe(
                        {
                            if (it.status) {
                                cataId = cata_id
                                rootTitle = title
                                // cataLevel is taken from the response, not from the request, so
                                // the server decides the depth of the page shown.
                                cataLevel = it.data.getInt("cata_level")
                                // A missing list falls back to the JSON text [], which Gson parses
                                // into an empty list.
                                var strListJson = ((it?.data) ?: "").getString("list") ?: "[]"
                                var list: List<EpcBusItem> = Gson().fromJson<List<EpcBusItem>>(strListJson, typeToken<List<EpcBusItem>>())

                                // show_type 1 shows the items as pictures in a grid
                                if (it?.data.getInt("show_type") == 1) {
                                    showGrid(list)
                                } else {
                                    showList(list)
                                }
                                findViewById<RefreshLayout>(R.id.refresh_layout).setData(list)
                            } else {
                                // cataLevel still holds the level of the page on screen at this
                                // point. Only at the root is the list cleared; a deeper page stays
                                // visible and just shows the message.
                                if (cataLevel == 0) {
                                    showList(ArrayList())
                                    findViewById<RefreshLayout>(R.id.refresh_layout).setData(ArrayList<Any>())
                                }
                                toast(it?.msg)
                            }
                        },
                        {

                            // Transport errors follow the same rule: the root shows the
                            // RefreshLayout's request-error state, while a deeper page keeps its
                            // content and only a toast appears.
                            if (cataLevel == 0) {
                                findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
                            }
                            ToastUtil.toastError()
                            it?.printStackTrace()
                        }
                )

    }

}
