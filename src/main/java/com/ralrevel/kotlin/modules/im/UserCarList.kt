/*
 * Shows the user's cars in three tabbed lists (platform retail, wholesale, new-car wholesale) and
 * returns the one tapped to the calling screen as IM message data. Choosing a tab sets currentTab,
 * swaps the RefreshLayout adapter and refreshes. Refresh and load-more both go through loadData,
 * which pages through one list endpoint with from=currentTab and also rewrites the three tab
 * counts. Tapping a row checks app login and then IM login, builds the share JSON, the origin_info
 * JSON and a text summary, puts them in the result Intent with RESULT_OK and finishes. The state
 * shared across these steps is currentTab, page and loading, and the "peer" and "uuid" extras come
 * from the launching Intent.
 */
package com.ralrevel.kotlin.modules.im

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralrevel.kotlin.data.NewCarSaleItem
import com.ralrevel.kotlin.modules.cars.PostCarActivity
import com.ralrevel.kotlin.modules.cars.NewCarConfigHelper
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.isNotNull
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.UserCarSource
import com.ralrevel.price.help.PostCarUtil
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.SharedUtil
import com.branerio.imlib.model.CustomType
import com.branerio.imlib.model.Platform
import com.branerio.imlib.model.PreCustomElem
import com.branerio.imlib.model.ShareElem
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonHelper
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshFooter
import com.peldevia.viewlibrary.refresh.RefreshLayout
import java.lang.reflect.ParameterizedType
import java.text.MessageFormat
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class UserCarList : MVPActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user_car_list

    /**
     * Stops requests from overlapping. It is set when a request starts and cleared on success or
     * error. A refresh also resets it, so a pending load-more never blocks a refresh.
     */
    var loading = false

    /**
     * These keys are sent as the "from" request parameter. They are also compared with currentTab
     * to pick the row layout, the item type, the labels and the origin codes.
     */
    var platformTab = "platform"
    var wholesaleTab = "wholesale"
    var newCarsTab = "new_cars"
    
    /**
     * Starts on the platform tab and is changed only by the tab listener, using the tab position.
     */
    var currentTab = platformTab
    
    /**
     * The next page to request. A refresh sets it back to 1 and each successful response adds one,
     * so after the first refresh it is 2.
     */
    var page = 1
    val pageSize: Int = 20

    override fun initViews(savedInstanceState: Bundle?) {
        setTitle("选择在售车辆")
    }

    override fun initData() {
        findViewById<TabLayout>(R.id.tab_layout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions 0, 1 and 2 map to the three tab keys. Any other position leaves
                // currentTab as it was.
                when (findViewById<TabLayout>(R.id.tab_layout)!!.selectedTabPosition) {
                    0 -> currentTab = platformTab
                    1 -> currentTab = wholesaleTab
                    2 -> currentTab = newCarsTab
                }
                // The adapter must be replaced before refreshing, because the new-car tab binds
                // NewCarSaleItem rows and the other tabs bind UserCarSource rows. refresh() then
                // leads to loadData(true).
                setupRefreshLayout()
                findViewById<RefreshLayout>(R.id.refresh_layout)!!.refresh()
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // First setup and load, for the tab currentTab starts on.
        setupRefreshLayout()
        findViewById<RefreshLayout>(R.id.refresh_layout)!!.refresh()
    }

    /**
     * Sets a new adapter for the current tab, then sets the empty view and the refresh and
     * load-more listeners again. It runs again on every tab switch.
     */
    private fun setupRefreshLayout(): RefreshLayout {
        // 新车批售使用专用的 layout
        if (currentTab == newCarsTab) {
            findViewById<RefreshLayout>(R.id.refresh_layout)!!.setAdapter(ListViewAdapter<NewCarSaleItem>(context)
                .setLayoutId(R.layout.item_new_car)
                .setConverter(::bindNewCarViewData)
            )
        } else {
            // Platform and wholesale rows share one item type but use different layouts.
            val layoutId = if (currentTab == platformTab) R.layout.item_dealer_car_list else R.layout.item_wholesale_car_list
            findViewById<RefreshLayout>(R.id.refresh_layout)!!.setAdapter(ListViewAdapter<UserCarSource>(context)
                .setLayoutId(layoutId)
                .setConverter(::bindCarViewData)
            )
        }
        return findViewById<RefreshLayout>(R.id.refresh_layout)!!
            .setShowBackToTop(true)
            .setEmptyView(RefreshFooter(context)
                .setButtonText("快速发车   0元获客")
                .setButtonBackground(R.drawable.round_btn)
                .also { it.setOnClickListener {
                    // Opens the post-car page only after the login and privilege check. Its "tab"
                    // extra is "1" on the new-car tab and "0" on the others.
                    PostCarUtil.checkLoginAndPrivilege(this, this) {
                        EventTracker(context)
                            .put("来源", "名片页下部免费发车")
                            .track("进入发车页")
                        startActivity<PostCarActivity>("tab" to if (currentTab == newCarsTab) "1" else "0")
                    }
                } }
            )
            .setEmptyTitle("暂无车辆记录")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setRefreshListener {
                // Refresh starts again from page 1 and replaces the list.
                loadData(true)
            }
            .setLoadMoreListener {
                // Load-more asks for the current value of page and appends the result.
                loadData(false)
            }
            .setRefreshEnabled(false)
    }

    /**
     * NewCarConfigHelper.SaleItemAdapter fills the new-car row.
     */
    private fun bindNewCarViewData(holder: ViewHelper, item: NewCarSaleItem) {
        // 使用新车批售配置
        val newCarHelper = NewCarConfigHelper.SaleItemAdapter(this)
        newCarHelper.bindItem(holder, item,true)
        
        // A tap passes app login and then IM login, and only then returns the car. Origin type
        // "17" marks a new car, and "share" and "origin_info" are built from the same item.
        holder.itemView.setSingleClickListener {
            LoginUtils.checkLogin(this) {
                IMLoginManager.ensureLoggedIn(this) {
                    val data = Intent()
                    data.putExtra("share",buildNewCarShareMessage(item,intent.getStringExtra("peer")))
                    // For example, nickname N and title T give "N：[新车批售] T". If the title is null,
                    // "车辆详情" is used.
                    data.putExtra("desc",IMLoginManager.getSavedNickName(this)+"："+"[新车批售] "+(item.title ?: "车辆详情"))
                    data.putExtra("origin_info",buildNewCarOriginMessage(item,intent.getStringExtra("peer"),"17"))
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }

    /**
     * Fills a platform or wholesale row. The fields used only by the platform layout are filled
     * only on that tab.
     */
    private fun bindCarViewData(holder: ViewHelper, source: UserCarSource) {
        holder.setText(R.id.tv_title, source.carName)
        holder.setText(R.id.tv_sub_title, source.desc)
        val ivCarPic = holder.findView<ImageView>(R.id.iv_image)//车辆图片
        // The image is loaded only when the row layout has the view. The same check decides
        // whether it is shown or gone.
        if (ivCarPic.isNotNull()) ivCarPic.loadImageWithError(source.carPic, R.drawable.enquiry_default_car)
        ivCarPic.showOrGone(ivCarPic.isNotNull())
        //视频
        holder.setChecked(R.id.ll_icon_video, source.isHasVideo)
        holder.setText(R.id.tv_reg_date, source.updateTime)
        //车价
        (holder.findView<View>(R.id.tv_price) as TextView).text = source.priceDesc
        if (currentTab == platformTab) {
            holder.setText(R.id.assess_price, source.evalPrice + "万元")
            val vpr = source.vpr
            // The vpr row appears only if vpr parses to a float above 0. For example, "12.5" shows
            // "12.5%", while "0", a non-numeric text or an empty string hides the row.
            if (vpr.isNotEmptyStr()) {
                if ((vpr.toFloatOrNull() ?: 0f) > 0) {
                    holder.findView<View>(R.id.ll_vpr).setVisibility(View.VISIBLE)
                    holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", vpr))
                } else {
                    holder.findView<View>(R.id.ll_vpr).setVisibility(View.GONE)
                }
            } else {
                holder.findView<View>(R.id.ll_vpr).setVisibility(View.GONE)
            }
        }
        holder.itemView.onClick {
            LoginUtils.checkLogin(this@UserCarList) {
                IMLoginManager.ensureLoggedIn(this@UserCarList) {
                    val data = Intent()
                    // Origin codes: "15" for platform and "16" for wholesale. New cars use "17" in
                    // bindNewCarViewData.
                    val code = if (currentTab == platformTab) "15" else "16" //platform wholesale
                    data.putExtra("origin_info",buildCarOriginMessage(source,intent.getStringExtra("peer"),code))
                    data.putExtra("share",buildCarShareMessage(source,intent.getStringExtra("peer")))
                    // The tag matches the tab, for example "N：[平台车源] name". A null car name falls
                    // back to "车辆详情".
                    data.putExtra("desc",IMLoginManager.getSavedNickName(this@UserCarList)+"："+(if(currentTab == platformTab) "[平台车源] " else "[同行批发] ")+(source.carName ?: "车辆详情"))
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }
            }
        }
    }
    
    /**
     * Builds the share payload for a new car as JSON: a PreCustomElem of type share whose
     * ShareElem links to the native new-car detail. It returns "" after showing a message if the
     * item is null.
     */
    private fun buildNewCarShareMessage(item: NewCarSaleItem, peer: String): String {
        if (item.isNull()) {
            showMessage("id为null")
            return ""
        }
        val title = item.title
        // 新车批售格式化：批售价
        var content = MessageFormat.format("批售价{0}万 {1}", item.wholesale_price, item.balance)
        // 如果有指导价，同时显示指导价
        if (!item.guiding_price.isNullOrBlank() && item.guiding_price != "0") {
            // The guiding price is added only if it is not blank and not "0". For example, guiding
            // "15", wholesale "12.5" and balance B give "指导价15万 批售价12.5万 B". Without a guiding
            // price this is "批售价12.5万 B".
            content = MessageFormat.format("指导价{0}万 批售价{1}万 {2}", item.guiding_price, item.wholesale_price, item.balance)
        }
        val module = "新车批售"
        // 如果没有车图或是空字符串的车图就显示默认
        val picUrl = if (item.car_pic.isNullOrEmpty()) "https://img.example/default-new-car.png" else item.car_pic
        
        // 构造新车批售的跳转链接
        val url = "che300://open/native/newCarDetail?car_id=${item.car_id}"
        
        val msg = ShareElem.Msg()
        msg.setContent(content)
        msg.setModule(module)
        msg.setPic_url(picUrl)
        msg.setTitle(title)
        // The link carries car_id and is set to open natively.
        val share = ShareElem(url, LinkOpenMode.OPEN_IN_NATIVE.value, 0, msg)
        
        // The platform part of the message is built from the peer extra.
        val platform = IMManager.buildPlatform(this, peer)
        val share1 = PreCustomElem(CustomType.share, platform, share, module, PreCustomElem.ShowType.preSend)
        return JsonHelper.toJson(share1)
    }
    
    /**
     * Builds the same card as buildNewCarShareMessage, but the ShareElem link field holds the
     * origin_info JSON instead of a URL. The default image URL is also used when car_pic is null
     * or empty.
     */
    private fun buildNewCarOriginMessage(item: NewCarSaleItem, peer: String, originType: String): String {
        if (item.isNull()) {
            showMessage("id为null")
            return ""
        }
        val title = item.title
        // 新车批售格式化：批售价
        var content = MessageFormat.format("批售价{0}万 {1}", item.wholesale_price, item.balance)
        // 如果有指导价，同时显示指导价
        if (!item.guiding_price.isNullOrBlank() && item.guiding_price != "0") {
            content = MessageFormat.format("指导价{0}万 批售价{1}万 {2}", item.guiding_price, item.wholesale_price, item.balance)
        }
        val module = "新车批售"
        val picUrl = if (item.car_pic.isNullOrEmpty()) "https://img.example/default-new-car.png" else item.car_pic
        
        // Built by string concatenation. For example, originType "17" and car_id 88 give
        // {"origin_type":"17","origin_no":"88"}.
        val originInfo = "{\n" +
                "\"origin_type\":\"" + originType + "\",\n" +
                "\"origin_no\":\"" + item.car_id + "\"\n" +
                "}"
        
        val msg = ShareElem.Msg()
        msg.setContent(content)
        msg.setModule(module)
        msg.setPic_url(picUrl)
        msg.setTitle(title)
        val share = ShareElem(originInfo, LinkOpenMode.OPEN_IN_NATIVE.value, 0, msg)
        
        val platform = IMManager.buildPlatform(this, peer)
        return JsonHelper.toJson(PreCustomElem(CustomType.share, platform, share, module, PreCustomElem.ShowType.preSend))
    }

    /**
     * Builds the share JSON for a platform or wholesale car. The module label, for example "平台车源 "
     * with its trailing space, and the detail path both depend on currentTab at the time of the
     * call.
     */
    private fun buildCarShareMessage(source: UserCarSource, peer: String): String {
        if (source.isNull()) {
            showMessage("id为null")
            return ""
        }
        // For example, regDate R, mileAge "3.2" and cityName C give "R上牌—3.2万公里—C".
        val content = MessageFormat.format("{0}上牌—{1}万公里—{2}", source.regDate, source.mileAge, source.cityName)
        val module = (if (currentTab == platformTab) "平台车源 " else "同行批发 ")
        // The fixed image is used only when carPic is null. An empty string is kept as it is.
        val picUrl = source.carPic ?: ("http://img.wxcha.com/file/201603/07/7ec4c7c1f7.jpg")
        val title = source.carName
        
        // 构造车辆详情的跳转链接
        val path = if (currentTab == platformTab) "car_detail" else "enquiry_detail"
        // Platform cars link to car_detail and wholesale cars to enquiry_detail, with carId as
        // carID.
        val url = "che300://open/native/${path}?carID=${source.carId}"
        
        val msg = ShareElem.Msg()
        msg.setContent(content)
        msg.setModule(module)
        msg.setPic_url(picUrl)
        msg.setTitle(title)
        val share = ShareElem(url, 3, 0, msg)
        
        val platform = IMManager.buildPlatform(this, peer)
        val share1 = PreCustomElem(CustomType.share, platform, share, module,PreCustomElem.ShowType.preSend)
        return JsonHelper.toJson(share1)
    }

    /**
     * Builds the same card as buildCarShareMessage, but with the origin_info JSON in place of the
     * link. originType is "15" or "16", chosen by the caller.
     */
    private fun buildCarOriginMessage(source: UserCarSource, peer: String, originType: String): String {
        if (source.isNull()) {
            showMessage("id为null")
            return ""
        }
        val content = MessageFormat.format("{0}上牌—{1}万公里—{2}", source.regDate, source.mileAge, source.cityName)
        val module = (if (currentTab == platformTab) "平台车源 " else "同行批发 ")
        val picUrl = source.carPic ?: ("http://img.wxcha.com/file/201603/07/7ec4c7c1f7.jpg")
        val title = source.carName
        val originInfo =
                "{\n" +
                        "\"origin_type\":\"" + originType + "\",\n" +
                        "\"origin_no\":\"" + source.carId + "\"\n" +
                        "}"
        // origin_info
        val msg = ShareElem.Msg()
        msg.setContent(content)
        msg.setModule(module)
        msg.setPic_url(picUrl)
        msg.setTitle(title)
        val share = ShareElem(originInfo, 3, 0, msg)
        
        val platform = IMManager.buildPlatform(this, peer)
        val share1 = PreCustomElem(CustomType.share, platform, share, module,PreCustomElem.ShowType.preSend)
        return JsonHelper.toJson(share1)
    }

    /**
     * Requests one page for currentTab. On a refresh it first sets page to 1 and clears the
     * loading flag, and then it skips the call if a request is still running.
     */
    private fun loadData(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
            loading = false
        }
        if (loading) return
        loading = true
        // The tab is recorded here so that a response arriving after a tab switch is ignored by
        // both the success and error callbacks.
        val requestTab = currentTab
        // The uuid comes from the launching Intent if present, otherwise from the saved "uuid_key"
        // preference, otherwise "".
        val carModelsService = HttpUtil.Builder("/pro/v1/car/user-car-list")
                .Params("from", currentTab)
                .Params("uuid", intent.getStringExtra("uuid")
                        ?: SharedUtil.getString(context, "uuid_key") ?: "")
                .Params("page", page.toString())
                .Params("page_size", pageSize.toString())
                .Obget()
        // The request is bound to this activity's lifecycle, and each raw response is wrapped in a
        // BaseModel before handling.
        carModelsService.applySchedulersWithLife(this).map { BaseModel(it) }.subscribe({ model ->
            if (requestTab != currentTab) return@subscribe
            // The "list" field is parsed as NewCarSaleItem on the new-car tab and as UserCarSource
            // on the others. If "list" is missing, an empty ArrayList is used.
            val objects = if (currentTab == newCarsTab) {
                // 解析新车批售数据
                val jsonString = JsonUtils.getString(model.data, "list")
                (if (jsonString != null) {
                    val gson = Gson()
                    val type = object : TypeToken<List<NewCarSaleItem>>() {}.type
                    // A wildcard parameterized type is replaced by its raw type, and other types
                    // have their wildcards removed, before being passed to Gson.
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    gson.fromJson<List<NewCarSaleItem>>(jsonString, rawType)
                } else {
                    null
                }) as ArrayList<NewCarSaleItem>? ?: ArrayList<NewCarSaleItem>()
            } else {
                (JsonUtils.getString(model.data, "list")?.let {
                    val type = object : TypeToken<List<UserCarSource>>() {}.type
                    val rawType = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                    Gson().fromJson<List<UserCarSource>>(it, rawType)
                } as ArrayList<UserCarSource>? ?: ArrayList<UserCarSource>())
            }
            // The response must have a "count" object holding "platform", "wholesale" and
            // "new_cars". The !! assertions fail if any of them is missing.
            val count = JsonUtils.getString(model.data, "count")!!
            val platformLength = JsonUtils.getString(count, "platform")
            val wholesaleLength = JsonUtils.getString(model.data, "count")!!.let {
                JsonUtils.getString(it, "wholesale")
            }
            val newCarsLength = JsonUtils.getString(model.data, "count")!!.let {
                JsonUtils.getString(it, "new_cars")
            }
            updateTabCounts(platformLength!!, wholesaleLength!!, newCarsLength!!)
            // page goes up before the rows are applied, so the next load-more asks for the
            // following page.
            page++
            if (isRefresh) {
                // A refresh replaces the rows and a load-more appends to them.
                findViewById<RefreshLayout>(R.id.refresh_layout)!!.setData(objects)
            } else {
                findViewById<RefreshLayout>(R.id.refresh_layout)!!.addData(objects)
            }
            loading = false
        }) { e ->
            e.printStackTrace()
            // Errors from a tab the user has already left are ignored. Otherwise an error is
            // shown, the list enters its error state and all three counts show "--".
            if (requestTab != currentTab) return@subscribe
            HttpUtil.showError(context)
            findViewById<RefreshLayout>(R.id.refresh_layout)!!.onRequestError()
            updateTabCounts("--", "--", "--")
            loading = false
        }
    }

    /**
     * Rewrites all three tab labels. The online, offline and newCars arguments map to positions 0,
     * 1 and 2, for example ("3", "0", "12") gives "二手零售(3)", "二手批发(0)" and "新车批售(12)".
     */
    fun updateTabCounts(online: String, offline: String, newCars: String) {
        findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(0)?.text = "二手零售($online)"
        findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(1)?.text = "二手批发($offline)"
        findViewById<TabLayout>(R.id.tab_layout)!!.getTabAt(2)?.text = "新车批售($newCars)"
    }
}
