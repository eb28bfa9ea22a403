/*
 * Shows a paged list of platform car listings that match a filter passed in the intent under
 * "info". initViews wires the list adapter to bindViewData, and both pull-to-refresh and load-more
 * call loadData. initData starts the first refresh load. loadData builds and signs the request
 * from the filter and either replaces or appends rows, sharing the page and maxPageId state
 * between calls. bindViewData renders each row either as a full-width guide image (show_type "2")
 * or as a normal car card.
 */
package com.ralrevel.kotlin.modules.subscribe

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ralrevel.kotlin.help.LeadingMarginHelper
import com.ralrevel.kotlin.modules.platformcar.CarBasicInfoActivity
import com.ralrevel.kotlin.util.applySchedulersLifeLoading
import com.ralrevel.kotlin.util.checkLogin
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.hideView
import com.ralrevel.kotlin.util.ifElse
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.loadImage
import com.ralrevel.kotlin.util.loadImageResource
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.toSafeInt
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.PlatformCarInfo
import com.ralrevel.price.data.PlatformCarListInfo
import com.ralrevel.price.data.PlatformFilter
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.DensityUtils
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.util.CommonUtil
import com.peldevia.amoycar.util.ViewUtils
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.fromJson
import com.peldevia.utillibrary.json.getScreenWidth
import com.peldevia.utillibrary.json.getString2
import com.peldevia.utillibrary.json.toJson3
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_platform_list.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.text.MessageFormat

/**
 * Desc:平台车源列表
 */
class PlatformListActivity : MVPActivity() {
    /**
     * Next page to request: reset to 1 on refresh and advanced only after a successful, non-empty
     * response.
     */
    var page = 1
    var pageSize = 20
    /**
     * Cursor taken from the server's max_page_id and sent back with the next request; cleared on
     * refresh and on any request error.
     */
    private var maxPageId = ""

    override fun initViews(savedInstanceState: Bundle?) {
        this.setTitleText(this.intent.getStringExtra("title") ?: "我订阅的平台车源")
        // The adapter calls bindViewData for every row, and both listeners below go through
        // loadData, so paging state lives only in that method.
        refresh_layout.setAdapter(ListViewAdapter<PlatformCarInfo>(mContext).setLayoutId(R.layout.item_platform_car_list)
            .setConverter(::bindViewData)).setRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                this@PlatformListActivity.loadData(isRefresh = true)
            }
        }).setEmptyTitle("暂无符合条件的车源").setEmptyImage(R.drawable.img_no_car_source).setLoadMoreListener(object : OnLoadMoreListener {
            override fun LoadMore() {
                this@PlatformListActivity.loadData(isRefresh = false)
            }
        })
    }

    override fun initData() {
        loadData(isRefresh = true)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_platform_list
    }

    fun loadData(isRefresh: Boolean = true) {
        // The reset happens before the sign is built, so a refresh signs and sends page 1 with an
        // empty cursor.
        if (isRefresh) {
            page = 1
            maxPageId = ""
        }
        // The filter is re-read from the intent on every call, so each page is requested with the
        // same conditions.
        val item = this.intent.getParcelableExtra<PlatformFilter>("info")
        val jsonParams = item.toJson3()
        val requestParams = SubscribeApi.toLocalParams(SubscribeApi.jsonToMap(jsonParams ?: ""))
        val cacheParams = HashMap<String, String>()
        // pick chooses between "0" and the filter's id according to whether that id is null or
        // empty.
        requestParams["prov"] = item.prov_id.isNullOrEmpty().pick("0", item.prov_id)
        requestParams["city"] = item.city_id.isNullOrEmpty().pick("0", item.city_id)
        // city and prov are signed together as one City JSON value
        cacheParams["city"] = City((requestParams["city"] ?: "").toSafeInt(), (requestParams["prov"] ?: "").toSafeInt()).toJson3() ?: ""
        // The signed map carries city and prov only inside the combined City JSON, plus every
        // other request key unchanged; for example, prov "0" and city "0" become one City(0, 0)
        // value.
        cacheParams.putAll(requestParams.filter { it.key != "city" && it.key != "prov" })
        // The sign is computed from the current page and from cacheParams, which were copied
        // before highlight_configs is removed below, so the sign still includes that key.
        val carSign = Crypt.b(this, SubscribeApi.buildCacheKey(cacheParams, this, page))
        // The list-valued key is replaced by highlight_config, which holds the config ids joined
        // by commas, e.g. ids 3, 7 and 9 become "3,7,9". The isNullOrEmpty check keeps reduce from
        // running on an empty list, where it would throw.
        requestParams.remove("highlight_configs")
        if (!item.highlight_configs.isNullOrEmpty()) {
            requestParams["highlight_config"] = item.highlight_configs.map { it.id }.reduce { acc, s -> "$acc,$s" }
        }
        // Besides the filter fields, each request sends the sign, page, page_size, subscribe_id
        // (empty when the filter has no id) and the max_page_id cursor.
        HttpUtil.Builder("pro/v2/platform-car/index")
            .Params(requestParams)
            .Params("car_sign", carSign)
            .Params("page", page.toString())
            .Params("page_size", pageSize.toString())
            .Params("subscribe_id", item.id ?: "")
            .Params("max_page_id", maxPageId)
            .Obpost().applySchedulersLifeLoading(this)
            .map { BaseModel(it) }
            .subscribe({ bodyData ->
                if (bodyData.status && !CommonUtil.isNullOrEmpty(bodyData.data)) {
                    // The cursor is stored before the list is parsed, so the next load-more
                    // continues from what the server returned.
                    maxPageId = bodyData.data.getString2("max_page_id") ?: ""
                    val list = bodyData.data.fromJson<PlatformCarListInfo>()
                    val data: MutableList<PlatformCarInfo> = list?.list ?: mutableListOf()
                    val hasNext = list?.isNext_page ?: false
                    // The page advances even when the returned list is empty; only the hasNext
                    // flag decides whether more loads are offered.
                    page++
                    when {
                        // A refresh replaces all rows and scrolls back to the top, while a
                        // load-more appends below the existing rows.
                        isRefresh -> {
                            refresh_layout.setData(data)
                            refresh_layout.listView.setSelection(0)
                        }
                        else -> {
                            refresh_layout.addData(data)
                        }
                    }
                    // Load-more stays enabled only while the server reports a next page.
                    refresh_layout.setLoadMoreEnabled(hasNext)
                } else showToast("找不到符合筛选条件的车源")
            }, {
                // On failure only the cursor is cleared and page is left as it was, so the next
                // load-more asks for the same page number without a cursor.
                maxPageId = ""
                HttpUtil.showError(this)
                dismissDialog()
                it.printStackTrace()
            })
    }

    /**
     * Rows are reused by the list, so every branch explicitly sets the visibility of both layouts
     * and the tag views rather than relying on their previous state.
     */
    fun bindViewData(holder: ViewHelper, info: PlatformCarInfo) {
        val ll_icon_video = holder.findView<LinearLayout>(R.id.ll_icon_video)
        if (info.isIs_has_video) ll_icon_video.showView() else ll_icon_video.goneView()

        //判断是否是广告位
        val ivGuide = holder.findView<ImageView>(R.id.iv_guide)
        if (info.show_type == "2") {
            holder.findView<View>(R.id.rl_content).goneView()  //item 正常样式隐藏
            ivGuide.showView()
            //各种换算, 等比例放大图片 (屏宽减去列表左右两边)
            ivGuide.layoutParams.height = ((getScreenWidth(this) - dip(30)) * info.params.height / info.params.width).toInt()
            ivGuide.loadImage(info.params.pic_url)
            ivGuide.onClick {
                //埋点
                EventTracker(mContext)
                    .put("来源", "平台车源列表")
                    .track("进入发布同行圈页面")
                // When login is required, navigation to the image's action runs only through
                // checkLogin.
                if (info.params.isNeed_login) {
                    checkLogin { Router.build(info.params.action).go(mContext) }
                } else {
                    Router.build(info.params.action).go(mContext)
                }
            }
        } else {
            holder.findView<View>(R.id.rl_content).showView()
            ivGuide.goneView()
            val ivFavoriteCar = holder.findView<ImageView>(R.id.iv_favorite)
            ivFavoriteCar.loadImageWithError(info.picUrl, R.drawable.image_replace)

            // The stick tag takes priority over optimumImg. Both tagged cases indent the title by
            // 50dp, so the text starts after the tag image.
            if (info.isStick) {
                holder.setChecked(R.id.iv_tag, true)
                holder.findView<ImageView>(R.id.iv_tag).loadImageResource(R.drawable.ic_car_stick_tag)
                holder.findView<TextView>(R.id.tv_car).text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + info.title)
            } else if (!info.optimumImg.isNullOrEmpty()) {
                holder.setChecked(R.id.iv_tag, true)
                holder.findView<ImageView>(R.id.iv_tag).loadImage(info.optimumImg)
                holder.findView<TextView>(R.id.tv_car).text = LeadingMarginHelper.createIndentedSpan(DensityUtils.dp2px(mContext, 50f), " " + info.title)
            } else {
                holder.setChecked(R.id.iv_tag, false)
                holder.setText(R.id.tv_car, info.title)
            }
            holder.setText(R.id.tv_info, info.desc)

            // getLabelIconRes returns -1 when the type has no label icon, and the icon is then
            // hidden.
            val drawableId = ViewUtils.getLabelIconRes(info.type.toString())
            val imageView = holder.findView<ImageView>(R.id.iv_label)
            if (drawableId != -1) {
                imageView.showView()
                imageView.loadImageResource(drawableId)
            } else imageView.hideView()

            holder.setText(R.id.tv_price, info.priceDesc)
            holder.setText(R.id.assess_price, "${info.evalPrice}万元")
            holder.setText(R.id.tv_dealer, if (CommonUtil.isNullOrEmpty(info.sourceName)) "" else info.sourceName + " ")
            holder.setText(R.id.tv_date, info.updateTime)

            // An is_show value of "0" hides both the assessment and the vpr blocks, whatever the
            // other fields contain.
            if (info.is_show == "0") {
                holder.findView<View>(R.id.ll_assess).visibility = View.GONE
                holder.findView<View>(R.id.ll_vpr).visibility = View.GONE
            } else {
                // An empty modelId counts as "0", so the assessment block is shown only for a
                // positive model id.
                val carId = ifElse(isEmptyStr(info.modelId), "0", info.modelId).toLong()
                if (carId <= 0) {
                    holder.findView<View>(R.id.ll_assess).visibility = View.GONE
                } else {
                    holder.findView<View>(R.id.ll_assess).visibility = View.VISIBLE
                }
                val vpr = info.vpr
                if (vpr > 0) {
                    holder.findView<View>(R.id.ll_vpr).visibility = View.VISIBLE
                    // A vpr of 85 is shown as "85%". The block is hidden for zero or negative
                    // values.
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", vpr))
                } else {
                    holder.findView<View>(R.id.ll_vpr).visibility = View.GONE
                }
            }
            run {
                // The sold marker is hidden when carStatus is "1" or empty, and is shown for any
                // other value.
                if ("1" == info.carStatus || isEmptyStr(info.carStatus)) {
                    holder.findView<View>(R.id.is_sold).visibility = View.GONE
                } else {
                    holder.findView<View>(R.id.is_sold).visibility = View.VISIBLE
                }
            }
            holder.itemView.onClick {
                if (isNotEmptyStr(info.url)) {
                    // Only URLs containing this route prefix go through Router, after two tracking
                    // events. Every other URL, and an empty one, opens CarBasicInfoActivity with
                    // the car id and this list as the source.
                    if (info.url.contains("exampleapp://open/webv/")) {
                        EventTracker(mContext).put("车辆ID", info.id).track("进入自营车源详情")
                        EventTracker(mContext).put("来源", "电商车源列表").track("进入自营车源详情")
                        Router.build(info.url).go(this@PlatformListActivity)
                    } else {
                        startActivity<CarBasicInfoActivity>("id" to info.id, "src" to "平台车源列表")
                    }
                } else {
                    startActivity<CarBasicInfoActivity>("id" to info.id, "src" to "平台车源列表")
                }
            }
        }
    }
}
