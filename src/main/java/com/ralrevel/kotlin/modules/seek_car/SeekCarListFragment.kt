/*
 * Shows a paged list of car-seeking reward orders, with price and document filters, a multi-city
 * filter and shortcuts to scan, post and view the user's own orders. initView first puts "0" for
 * price and pic into query, then loads the filter options; until they arrive the price and
 * document popups are not wired and refreshTags does nothing. Every filter change rebuilds the
 * removable tag row in refreshTags and then asks refresh_layout to refresh. Its refresh listener
 * calls loadData(true), which sends query and selectedCities with the request and fills the list.
 * Load-more calls loadData(false), which appends the next page.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.annotation.SuppressLint
import android.content.Intent
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.component.GetCityActivity
import com.ralrevel.kotlin.data.SeekCarItem
import com.ralrevel.kotlin.help.CityHelp
import com.ralrevel.kotlin.modules.ocr.OCRContinueActivity
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.resolveType
import com.ralrevel.price.R
import com.ralrevel.price.data.City
import com.ralrevel.price.data.SeekCarFilter
import com.ralrevel.price.data.TagInfo
import com.ralrevel.price.modules.MvpFragment
import com.common.crypt.Crypt
import com.branerio.qqresult.FinishListener
import com.branerio.qqresult.OnResultListener
import com.branerio.qqresult.QQResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.PopupUtils
import com.peldevia.utillibrary.json.getInt2
import com.peldevia.utillibrary.json.getString2
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.activity_seek_car.*
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Func1

class SeekCarListFragment : MvpFragment() {
    lateinit var tagAdapter: RBAdapter<TagInfo>
    /**
     * Filter options from loadSeekCarFilter; null until they load, and refreshTags returns early
     * while it is null.
     */
    var filter: SeekCarFilter? = null
    /**
     * Cities chosen in the picker; an empty list means no city filter, and the list is sent as
     * JSON under cityKey.
     */
    var selectedCities: MutableList<City> = mutableListOf()
    /**
     * Request parameters sent as-is by loadData; a value of "0" for price or has_pic means that
     * filter is off and gets no tag.
     */
    var query: HashMap<String, String> = hashMapOf()
    private val priceKey = "price"
    private val picKey = "has_pic"
    private val cityKey = "city"
    /**
     * Next page to request: reset to 1 on refresh and raised only after a successful response, so
     * a failed load-more asks for the same page again.
     */
    var currentPage = 1
    var pageSize = 20

    override fun initData() {}

    override fun initView() {
        query[priceKey] = "0"
        query[picKey] = "0"
        // If no filter info arrives, the filter bar is hidden and the popups below are never
        // created.
        SeekCarHelper.loadSeekCarFilter(mContext) { info ->
            if (isNull(info)) {
                ll_select.goneView()
                return@loadSeekCarFilter
            }
            filter = info
            // 悬赏金额筛选弹窗
            val popup = SeekCarHelper.CheckListPopup()
            // Picking an option stores its id in query, logs the option's label when the id
            // matches one, and rebuilds the tags, which reloads the list.
            val popupWindow = popup.showCheckList(this, info!!.price, { id ->
                info!!.price.filter { it.id == id }.apply {
                    if (this.isNotEmpty())
                        EventTracker(mContext).addParam(
                            "悬赏金额",
                            this[0].value
                        ).track("追车悬赏筛选")
                }
                query[priceKey] = id.toString()
                refreshTags()
                cv_price.setChecked(false)
            }, {
                cv_price.setChecked(false)

            })
            cv_price.onClick {
                // Marks the current choice in the popup; toInt relies on initView having put "0"
                // under priceKey.
                popup.selectedId = query[priceKey]!!.toInt()
                PopupUtils.showPopupAsDropDown(popupWindow, v_line)
                cv_price.setChecked(true)
            }

            // 证件资料筛选弹窗
            val popup2 = SeekCarHelper.CheckListPopup()
            // Same flow as the price popup, but for the has_pic parameter and the certificate
            // toggle.
            val popupWindow2 = popup2.showCheckList(this, info.pic, { id ->
                info!!.pic.filter { it.id == id }.apply {
                    if (this.isNotEmpty())
                        EventTracker(mContext).addParam(
                            "证件资料",
                            this[0].value
                        ).track("追车悬赏筛选")
                }
                query[picKey] = id.toString()
                refreshTags()
                cv_certificate.setChecked(false)
            }, {
                cv_certificate.setChecked(false)
            })
            cv_certificate.onClick {
                popup2.selectedId = query[picKey]!!.toInt()
                PopupUtils.showPopupAsDropDown(popupWindow2, v_line)
                cv_certificate.setChecked(true)
            }
        }
        // 城市选择
        cv_city.setSingleClickListener {
            // Opens the city picker with the current selection, allowing up to 10 cities; the
            // result is handled in onResult below.
            QQResult.startForResult(
                mContext, Intent(
                    mContext,
                    GetCityActivity::class.java
                )
                    .putExtra("hasBaseCity", true)
                    .putExtra("showCountry", true)
                    .putExtra("choseMore", true)
                    .putExtra("maxCityNums", 10)
                    .putExtra("cityList", ArrayList(selectedCities))
                    .putExtra("showPlate", true)
            )
                .result(object : OnResultListener {
                    override fun onResult(intent: Intent) {
                        cv_city.setChecked(false)
                        // An empty result clears the selection, which means no city filter.
                        val cityList = CityHelp.getCityListFromIntent(intent)
                        if (cityList.size > 0) {
                            var value = ""
                            for (cityInfo in cityList) {
                                // Builds a list of names joined by full-width commas, using the
                                // province name when an entry's city name is "全省"; for cities A
                                // and B this gives "，A，B".
                                value += "，" + (
                                        if ("全省" == cityInfo.city_name) cityInfo.prov_name
                                        else cityInfo.city_name
                                        )
                            }
                            // Drops the leading comma, so "，A，B" becomes "A，B"; the string is used
                            // only for the "全国" check below.
                            value = value.substring(1)
                            // If any chosen entry is "全国", the selection is cleared, so no city
                            // filter is sent.
                            if (!value.contains("全国")) {
                                selectedCities = cityList
                            } else {
                                selectedCities.clear()
                            }
                        } else {
                            selectedCities.clear()
                        }
                        // The check must stay because reduce throws on an empty list.
                        if (selectedCities.isNotEmpty()) {
                            EventTracker(mContext).addParam(
                                "最后出现地点",
                                selectedCities.map { it.city_name }.reduce { acc, i ->
                                    "${acc.orEmpty()},${i.orEmpty()}"
                                }
                            ).track("追车悬赏筛选")
                        }
                        // Rebuilds the tags and reloads the list even when the city choice did not
                        // change.
                        refreshTags()
                    }
                }, object : FinishListener {
                    override fun onFinish() {
                        cv_city.setChecked(false)
                    }
                })
        }
        // 扫车牌找车
        v_scan_plate.setSingleClickListener {
            EventTracker(activity).addParam(
                "来源",
                "追车悬赏列表页"
            ).track("进入扫车牌找车页")
            // Opens the scan screen only when checkLoginOnly runs the callback.
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), OCRContinueActivity::class.java, emptyArray()
                    )
                }
            })
        }

        // 我发布的追车悬赏
        v_my_seek_car.setSingleClickListener {
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), MySeekCarActivity::class.java, emptyArray()
                    )
                }
            })
        }

        // 发布追车悬赏
        v_post_seek.setSingleClickListener {
            EventTracker(activity).addParam(
                "来源",
                "追车悬赏列表页"
            ).track("进入追车悬赏发布页")
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {
                    AnkoInternals.internalStartActivity(
                        requireActivity(), SeekCarVinActivity::class.java, emptyArray()
                    )

                }
            })
        }
        // The adapter and refresh listeners must be set up before the first refresh, which loads
        // page one through loadData(true).
        setupTagList()
        setupRefreshLayout()
        refresh_layout.refresh()
    }

    // 标签列表初始化
    private fun setupTagList() {
        tagAdapter = RBAdapter<TagInfo>(mContext)
            .setLayoutId(R.layout.select_item)
            .setConverter(object : ItemConverter<TagInfo> {
                // item绑定数据
                override fun convert(holder: ViewHelper, item: TagInfo) {
                    holder.setText(R.id.tv_select, item.value)
                    holder.itemView.onClick {
                        // Tapping a tag removes its filter; the tag's type field tells removeTag
                        // which filter it is.
                        removeTag(item)
                    }
                }
            })
        lv_tag_rv.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        lv_tag_rv!!.adapter = tagAdapter
    }

    // 列表适配器及刷新、加载更多配置
    private fun setupRefreshLayout() {
        refresh_layout.setAdapter(
            ListViewAdapter<SeekCarItem>(mContext)
                .setLayoutId(R.layout.item_seek_car)
                .setConverter { h: ViewHelper, item: SeekCarItem -> bindViewData(h as Holder, item) }
        )
            .setRefreshListener(object : OnRefreshListener {
                // loadData(true) resets currentPage to 1 and replaces the list.
                override fun onRefresh() {
                    loadData(true)
                }
            })
            .setEmptyTitle("暂无悬赏订单")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener(object : OnLoadMoreListener {
                // loadData(false) requests currentPage and appends the results.
                override fun LoadMore() {
                    loadData(false)
                }
            })
            .setDividerDrawable(R.drawable.divider_seek_car)
            .setShowBackToTop(true)
    }

    /**
     * 刷新已选择标签
     */
    private fun refreshTags() {
        // Without filter the price and document labels cannot be found, so the tags stay as they
        // are and no reload starts.
        if (isNull(filter)) return
        val tagList = ArrayList<TagInfo>().apply {
            if (query[priceKey] != "0") {
                // The tag type is priceKey so that removeTag can reset that parameter; an id
                // missing from the options adds no tag.
                filter!!.price.filter { it.id == query[priceKey]!!.toInt() }.apply {
                    if (this.isNotEmpty())
                        add(TagInfo(priceKey, this[0].value))

                }
            }
            if (query[picKey] != "0") {
                filter!!.pic.filter { it.id == query[picKey]!!.toInt() }.apply {
                    if (this.isNotEmpty())
                        add(TagInfo(picKey, this[0].value))
                }
            }
            if (selectedCities.size > 0) {
                selectedCities.forEach {
                    // An entry with both ids 0 shows "全国", one with city_id 0 shows its province
                    // name, and any other shows its city name.
                    val value = when {
                        it.city_id == 0 && it.prov_id == 0 -> "全国"
                        it.city_id == 0 -> CityHelp.getProvinceNameById(
                            it.prov_id
                        )
                        else -> CityHelp.getCityNameById(it.city_id)
                    }
                    // Example: province 11 with city_id 0 gives key "city-11-0"; removeTag splits
                    // it on "-" and reads the province from index 1 and the city from index 2.
                    val key = "city" + "-" + it.prov_id + "-" + it.city_id
                    add(TagInfo(key, value!!))
                }
            }
        }
        lv_tag_rv.showOrGone(tagList.isNotEmpty())
        tagAdapter.setData(tagList)
        // Every tag rebuild also reloads the list from page one.
        refresh_layout.refresh()
    }

    /**
     * 移除已选择标签
     */
    private fun removeTag(tagInfo: TagInfo) {
        // Price and document tags only reset their query value to "0"; refreshTags then drops the
        // tag.
        if (tagInfo.type == priceKey) {
            query[priceKey] = "0"
        }
        if (tagInfo.type == picKey) {
            query[picKey] = "0"
        }
        val tag = tagInfo.type
        // City tags carry the ids in their key; removal builds a City from those ids, so it works
        // only if City equality matches those ids.
        if (tag.contains("city")) {
            val cityInfo = tag.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            selectedCities.remove(City(cityInfo[2].toInt(), cityInfo[1].toInt()))
        }
        // Rebuilding the tags also reloads the list without the removed filter.
        refreshTags()
    }

    // 填充item数据
    fun bindViewData(holder: Holder, item: SeekCarItem) {
        holder.setText(R.id.tv_model_name, item.title)
        // 车牌地区
        holder.setText(com.peldevia.amoycar.R.id.tv_area, item.car_number)

        holder.setText(com.peldevia.amoycar.R.id.tv_city, item.last_location)

        holder.setText(com.peldevia.amoycar.R.id.tv_price, item.price.toString() + "元")
        // The licence and register groups are shown or hidden together from the item's flags.
        val cLicense = holder.getView<Group>(R.id.group_vehicle)
        cLicense.showOrGone(item.isHas_license)

        val cRegister = holder.getView<Group>(R.id.group_register)
        cRegister.showOrGone(item.isHas_register)

        holder.setText(com.peldevia.amoycar.R.id.tv_time, "发布时间：${item.time}")

        holder.itemView.setSingleClickListener {
            EventTracker(activity).addParam(
                "来源",
                "追车悬赏列表页"
            ).track("进入追车悬赏详情页")
            // After login, the detail screen gets the item's reward_id as the "reward_id" extra.
            LoginUtils.checkLoginOnly(mContext, object : LoginUtils.Callback {
                override fun callBack() {

                    AnkoInternals.internalStartActivity(
                        requireActivity(), SeekCarRewardDetailActivity::class.java,
                        arrayOf("reward_id" to item.reward_id)
                    )
                }
            })
        }

    }

    // 请求网络设置数据
    @SuppressLint("CheckResult")
    fun loadData(isRefresh: Boolean) {
        // A refresh starts again from page one; load-more keeps the page already advanced by the
        // last success.
        if (isRefresh) currentPage = 1
        // 请求签名
        val sign = Crypt.b(
            mContext, "${"fromlist"}$picKey${query[picKey]}$priceKey${query[priceKey]}"
        )

        // page, page_size, query, the city list as JSON and sign all go into this request.
        HttpUtil.Builder("pro/v1/clue-reward/reward-list")
            .Params("from", "list")
            .Params("page", currentPage.toString())
            .Params("page_size", pageSize.toString())
            .Params(query)
            .Params(cityKey, JsonUtils.listToJson(selectedCities))
            .Params("sign", sign)
            .Obget()
            .applySchedulersWithLife(this)
            .map(ResponseParser)
            .subscribe({
                // A response with a false status only shows msg; currentPage and the list stay
                // unchanged.
                if (!it.status) {
                    showError(it.msg)
                } else {
                    currentPage++
                    val dataArray = it.data.getString2("list") ?: "[]"
                    val type = object : TypeToken<List<SeekCarItem?>?>() {}.type
                    // Gson gets the raw type when the token is parameterized and isWildcard
                    // accepts it; otherwise it gets what resolveType returns.
                    val listType = if (type is ParameterizedType && isWildcard(type)) type.rawType else resolveType(type)
                    val list: List<SeekCarItem> = Gson().fromJson(dataArray, listType)
                    val total = it.data.getInt2("total")
                    // A refresh replaces the rows and shows the post button; load-more appends the
                    // rows.
                    if (isRefresh) {
                        v_post_seek.showView()
                        refresh_layout.setData(list)
                    } else {
                        refresh_layout.addData(list)
                    }
                    // Example: after page 1 loads, currentPage is 2, so load-more stays on only
                    // while total is at least 2.
                    refresh_layout.updateHasMore(total >= currentPage)
                }
            }, {
                // On failure the layout is told of the error and the post button is hidden until
                // the next success.
                HttpUtil.showError(activity)
                refresh_layout.onRequestError()
                v_post_seek.goneView()
                it.printStackTrace()
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_seek_car

    /**
     * Reloads page one on every resume, so returning from any screen opened here shows the list
     * again with the current filters.
     */
    override fun onResume() {
        super.onResume()
        refresh_layout.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Wraps the raw response body in BaseModel, whose status, msg and data fields the subscriber
     * in loadData reads.
     */
    private object ResponseParser : Func1<String, BaseModel> {
        override fun call(body: String): BaseModel {
            return BaseModel(body)
        }
    }

}
