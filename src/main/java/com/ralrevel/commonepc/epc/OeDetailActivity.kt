/*
 * Shows the detail screen for one part, keyed by the part number passed in the intent. loadDetail
 * posts a signed request and parses the reply into an OeDetail. It then hands that to bindDetail,
 * which fills the texts, the picture pager, the share button and the links to the related-list
 * screens. The activity's fields hold the current query (order, model, catalogue, VIN, brand
 * group, brand EPC), which the retry button, the link intents and later reloads all read. Picking
 * a brand in the dialog from loadBrandList calls loadDetail again, and a successful reply rewrites
 * the stored query.
 */
package com.ralrevel.commonepc.epc

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.viewpager2.widget.ViewPager2
import com.privetor.retrofit.HttpUtil
import com.ralrevel.commonboot.extend.ToastUtil
import com.ralrevel.commonboot.extend.applySchedulersLifeLoading
import com.ralrevel.commonboot.extend.getString
import com.ralrevel.commonboot.extend.gone
import com.ralrevel.kotlin.ext.isNull
import com.ralrevel.commonboot.extend.isShow
import com.ralrevel.kotlin.ext.notNull
import com.ralrevel.commonboot.extend.show
import com.ralrevel.commonboot.extend.singleClick
import com.ralrevel.commonboot.extend.toJson
import com.ralrevel.commonboot.extend.kson.isWildcard
import com.ralrevel.commonboot.extend.kson.removeTypeWildcards
import com.ralrevel.commonepc.R
import com.ralrevel.commonepc.base.EpcBaseActivity
import com.ralrevel.commonepc.base.EpcConfig
import com.ralrevel.commonepc.c.ParamSignUtil
import com.ralrevel.commonepc.d.ClipboardHelper
import com.ralrevel.commonepc.data.BaseModel
import com.ralrevel.commonepc.data.OeBrand
import com.ralrevel.commonepc.data.OeDetail
import com.ralrevel.commonepc.data.OemSearchItem
import com.ralrevel.commonepc.image.load
import com.ralrevel.commonepc.image.routeFromActivity
import com.ralrevel.commonepc.oem.OemModelSearchActivity
import com.ralrevel.commonepc.oem.OemSearchRepository
import com.ralrevel.commonepc.plugin.HostPlugin
import com.ralrevel.commonepc.widgets.BadNetworkView
import com.ralrevel.commonepc.widgets.BrandDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.RPAdapter
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.epc_activity_oe_detail.*
import org.jetbrains.anko.startActivity
import com.peldevia.utillibrary.json.getString2 as getString

class OeDetailActivity : EpcBaseActivity() {

    /**
     * Set only from the intent and never reassigned, so every request and every launched screen
     * uses the same part number, even after a brand switch.
     */
    private var oe = ""
    private var orderId = ""
    private var vin = ""
    private var cataId = ""
    private var modelId = ""
    private var brandEpc = ""
    private var brandGroupId = ""
    /**
     * Null until a load succeeds; each successful reply replaces it, and bindDetail reads it with
     * non-null assertions after its own null check.
     */
    private var detail: OeDetail? = null
    /**
     * Kept so setupPictures can unregister the previous callback before registering a new one on
     * each rebind.
     */
    private var picPageCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Assigned in initView; both loadDetail callbacks touch it, so it must exist before any
     * request completes.
     */
    private lateinit var badNetWork: RelativeLayout

    override fun getLayoutId(): Int = R.layout.epc_activity_oe_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        titleBar?.setTitle("配件详情")
        oe = intent.getStringExtra("oe") ?: ""
        orderId = intent.getStringExtra("order_id") ?: ""
        vin = intent.getStringExtra("vin") ?: ""
        cataId = intent.getStringExtra("cata_id") ?: ""
        modelId = intent.getStringExtra("model_id") ?: ""
        brandEpc = intent.getStringExtra("brand_epc") ?: ""
        brandGroupId = intent.getStringExtra("brand_group_id") ?: ""

        // Decided once from the intent's order id; a later brand switch that blanks orderId does
        // not re-run this.
        group_search.isShow(orderId.isBlank())

        // The retry lambda reads the fields when clicked, so after a brand switch it repeats the
        // switched query rather than the intent's.
        BadNetworkView(this).apply {
            findViewById<View>(R.id.reload).singleClick {
                loadDetail(orderId, modelId, cataId, vin, brandGroupId, brandEpc)
            }
            badNetWork = findViewById(R.id.bad_network)
            fl_container.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun loadData() {
        super.loadData()
        // First request uses the values copied from the intent in initView.
        loadDetail(orderId, modelId, cataId, vin, brandGroupId, brandEpc)
    }

    private fun bindDetail() {
        if (detail.isNull()) {
            return
        }
        setupPictures()

        tv_call_out.text = "图号：${detail!!.callout}"
        // Falls back to the part number from the intent when the reply's number is blank.
        tv_oe.text = if (detail!!.oe.isBlank()) oe else detail!!.oe
        tv_copy.singleClick {
            ClipboardHelper.copyToClipboard(this, tv_oe.text.toString())
            toast("复制成功")
        }
        tv_part.text = detail!!.name
        tv_number.text = detail!!.number.toString()
        tv_price.text = detail!!.price.toString()
        tv_model_num.text = "适用车型(${detail!!.counts.applicable_models})"
        tv_oe_num.text = "原厂替换号码列表(${detail!!.counts.oe_replace_number})"
        tv_replace_num.text = "普通替换号码列表(${detail!!.counts.replace_number})"
        tv_brand_name.text = detail?.brand?.name ?: ""
        // These overwrite the values loadDetail just stored, so later links and retries use the
        // brand that the reply reports.
        brandGroupId = detail?.brand?.group_id ?: ""
        brandEpc = detail?.brand?.epc ?: ""

        // A missing count counts as 0, so its row stays hidden; the divider shows if at least one
        // of the three rows is visible.
        val b1 = (detail!!.counts.applicable_models?.toInt() ?: 0) > 0
        val b2 = (detail!!.counts.oe_replace_number?.toInt() ?: 0) > 0
        val b3 = (detail!!.counts.replace_number?.toInt() ?: 0) > 0
        group_model_num.isShow(b1)
        group_oe_num.isShow(b2)
        group_replace_num.isShow(b3)
        v_l3.isShow(b1 || b2 || b3)
        setupShareButton()

        tv_model_num.singleClick {
            // 来源	配件详情页	进入查看适用车型页
            HostPlugin.zhuge("来源", "配件详情页", "进入查看适用车型页")
            startActivity<SuitModelActivity>(
                "order_id" to orderId,
                "oe" to oe,
                "brand_group_id" to brandGroupId
            )
        }
        tv_oe_num.singleClick {
            // 来源	配件详情页	进入原厂替换号码列表页
            HostPlugin.zhuge("来源", "配件详情页", "进入原厂替换号码列表页")
            // The same screen serves both lists; type 1 opens the original replacement list here
            // and type 2 the ordinary list below.
            startActivity<ReplaceActivity>(
                "order_id" to orderId,
                "oe" to oe,
                "brand_group_id" to brandGroupId,
                "type" to 1
            )
        }
        tv_replace_num.singleClick {
            // 来源	配件详情页	进入普通替换号码列表页
            HostPlugin.zhuge("来源", "配件详情页", "进入普通替换号码列表页")
            startActivity<ReplaceActivity>(
                "order_id" to orderId,
                "oe" to oe,
                "brand_group_id" to brandGroupId,
                "type" to 2
            )
        }
        tv_near.singleClick {
            // 来源	配件详情页查找周边配件	进入OEM搜索页
            HostPlugin.zhuge("来源", "配件详情页查找周边配件", "进入OEM搜索页")
            startActivity<OemModelSearchActivity>(
                "oe" to oe,
                "model_id" to modelId,
                "brand_name" to (detail?.brand?.name ?: ""),
                "brand_pic" to (detail?.brand?.icon ?: "")
            )
        }

        v_brand.singleClick {
            loadBrandList()
        }
    }

    /**
     * Fetches the brands for this part number and shows them in a dialog; a chosen brand triggers
     * a fresh detail load.
     */
    private fun loadBrandList() {
        HttpUtil.Builder(EpcConfig.apiPaths.brandListUrl())
            .params(ParamSignUtil.signParams(hashMapOf("oe" to oe)))
            .obPost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe(
                {
                    // A failed status only shows the server message; no dialog opens.
                    if (!it.status) {
                        toast(it.msg)
                        return@subscribe
                    }
                    // A reply without a list parses as empty and ends in the toast below.
                    val data = it.data.getString("list") ?: "[]"
                    val type = object : TypeToken<List<OeBrand>>() {}.type
                    // For a parameterized type with a wildcard the raw type is passed to Gson;
                    // otherwise the type with its wildcards removed is passed.
                    val mCategories: List<OeBrand> = Gson().fromJson(
                        data,
                        if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    )

                    if (mCategories.isEmpty()) {
                        toast(it.msg)
                        return@subscribe
                    }

                    BrandDialog(this)
                        .setBrands(mCategories)
                        .setCallback(object : BrandDialog.BrandSelectCallback {
                            override fun onBrandSelected(item: OeBrand) {
                                // 选择品牌	品牌名称	配件详情切换品牌
                                HostPlugin.zhuge("选择品牌", item.name ?: "", "配件详情切换品牌")
                                // Order, model, catalogue and VIN are sent blank, so the server
                                // answers from the part number and the chosen brand alone.
                                loadDetail("", "", "", "", item.brand_group_id.toString(), item.brand_epc)
                            }

                        })
                        .show()
                },
                {
                    ToastUtil.toastError()
                    it.printStackTrace()
                }
            )
    }

    private fun setupShareButton() {
        // With no share data in the reply, no share button is added to the title bar.
        val share = detail?.share ?: return
        titleBar?.setRightImgButton(
            R.drawable.epc_ic_title_share_pro,
            View.OnClickListener {
                // 来源	配件详情页	配件详情分享
                HostPlugin.zhuge("来源", "配件详情页", "配件详情分享")
                HostPlugin.shareUrl(
                    this,
                    share.url,
                    share.title,
                    share.icon,
                    share.subtitle,
                    "", ""
                )
            }
        )
    }

    /**
     * Builds a link from the picture share data and routes to it, passing the picture list and the
     * tapped index as query values.
     */
    private fun openPicShare(index: Int) {
        // Tapping a picture does nothing when the reply has no picture share data.
        if (detail?.pic_share.isNull()) {
            return
        }
        val share = detail!!.pic_share!!
        // The whole picture list is sent as JSON text; with no pictures the value is empty.
        val imgArr = detail!!.pic?.let { it.toJson() } ?: ""
        val url = share.url + "?shareTitle=${share.title}" +
                "&shareContent=${share.subtitle}" +
                "&imgArr=${imgArr}" +
                "&index=${index}"
        routeFromActivity(this, url)
        Log.w("OeDetailActivity", url)
    }

    private fun setupPictures() {
        // Each page loads one image URL; its tap handler captures the page position used as the
        // share index.
        vp2_pic.adapter = RPAdapter<String>(this)
            .withData(detail!!.pic)
            .setLayoutId(R.layout.epc_item_detail_pic)
            .setConverter { holder, item: String, position ->
                holder.findView<ImageView>(R.id.iv_pic).load(item)
                holder.itemView.singleClick {
                    openPicShare(position)
                }
            }

        // Without this, every rebind after a brand switch would add one more callback to the
        // pager.
        picPageCallback?.let { vp2_pic.unregisterOnPageChangeCallback(it) }
        picPageCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (detail?.pic.isNullOrEmpty()) {
                    return
                }
                // The counter label changes only when there is more than one picture, matching its
                // visibility rule below.
                if (detail!!.pic!!.size > 1) {
                    //更新标签
                    tv_pic_num.text = "$position/${detail!!.pic!!.size}"
                }
            }
        }
        vp2_pic.registerOnPageChangeCallback(picPageCallback!!)
        vp2_pic.isShow(!detail?.pic.isNullOrEmpty())
        // The counter is hidden for zero or one picture and shown for two or more.
        tv_pic_num.isShow(!detail?.pic.isNullOrEmpty() && detail?.pic!!.size > 1)
    }

    /**
     * The result of subscribe is discarded, hence the suppressed lint check.
     */
    @SuppressLint("CheckResult")
    private fun loadDetail(
        orderId: String,
        modelId: String,
        cataId: String,
        vin: String,
        brandGroupId: String,
        brandEpc: String
    ) {
        HttpUtil.Builder(EpcConfig.apiPaths.oeDetailUrl())
            .params(
                ParamSignUtil.signParams(
                    hashMapOf(
                        "oe" to oe,
                        "order_id" to orderId,
                        "model_id" to modelId,
                        "cata_id" to cataId,
                        "vin" to vin,
                        "brand_group_id" to brandGroupId,
                        "brand_epc" to brandEpc
                    )
                )
            )
            .obPost()
            .applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe(
                {
                    // The failure overlay is hidden on any reply that arrives, even one with a
                    // failed status.
                    badNetWork.gone()
                    if (!it.status) {
                        // On a failed status the screen still shows the part number from the
                        // intent.
                        tv_oe.text = oe
                        toast(it.msg)
                        return@subscribe
                    }
                    // Uses the same wildcard handling as the brand list parse.
                    val type = object : TypeToken<OeDetail>() {}.type
                    detail = Gson().fromJson(
                        it.data,
                        if (type is ParameterizedType && type.isWildcard()) type.rawType else removeTypeWildcards(type)
                    )
                    if (detail.notNull()) {
                        // The parameters replace the stored order, model, catalogue and VIN only
                        // when the brand group changes. A brand switch from the dialog thus clears
                        // them, while a retry with the same group leaves them as they were.
                        if (brandGroupId != this@OeDetailActivity.brandGroupId) {
                            this@OeDetailActivity.orderId = orderId
                            this@OeDetailActivity.modelId = modelId
                            this@OeDetailActivity.cataId = cataId
                            this@OeDetailActivity.vin = vin
                        }
                        this@OeDetailActivity.brandEpc = brandEpc
                        this@OeDetailActivity.brandGroupId = brandGroupId
                        bindDetail()
                        // Each successful load records a history entry built from the reply's
                        // brand and name, the intent's part number and the model id now stored.
                        OemSearchRepository.saveSearchHistory(
                            this,
                            OemSearchItem(
                                detail?.brand?.epc ?: "",
                                detail?.brand?.group_id ?: "",
                                "",
                                detail?.name ?: "",
                                oe,
                                this@OeDetailActivity.modelId
                            )
                        )
                    }
                },
                {
                    // Only transport or parse errors reach here; the overlay's reload button
                    // repeats the request with the stored fields.
                    badNetWork.show()
                    ToastUtil.toastError()
                    it.printStackTrace()
                }
            )
    }
}
