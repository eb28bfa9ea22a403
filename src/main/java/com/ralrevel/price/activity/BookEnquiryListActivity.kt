/*
 * Shows a paged, pull-to-refresh list of peer wholesale cars that match a subscription filter
 * passed in the intent. initViews sets up a RefreshLayout with a ListViewAdapter whose rows are
 * filled by bindListData, and the layout's refresh and load-more listeners both call loadList.
 * loadList copies the non-empty filter fields into params, builds a signed GET for the current
 * page, and then either replaces or appends rows. The fields page and maxPageId carry the paging
 * position between load-more calls and are reset on every refresh.
 */
package com.ralrevel.price.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.BookCarInfo
import com.ralrevel.price.data.BookCarListInfo
import com.ralrevel.price.data.BookEnquiryInfo
import com.ralrevel.price.util.Util
import com.chenenyu.router.Router
import com.common.crypt.Crypt
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.amoycar.util.ViewUtils
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.retrofit.image.ImageUtil
import com.peldevia.utillibrary.JsonUtils
import com.peldevia.utillibrary.StringUtil
import com.peldevia.utillibrary.json.JsonHelper
import com.peldevia.viewlibrary.Activity.BaseActivity
import com.peldevia.viewlibrary.refresh.RefreshLayout
import com.peldevia.viewlibrary.refresh.RefreshFooter

import java.util.ArrayList
import java.util.HashMap

/**
 * 订阅询价车源信息 列表
 */

class BookEnquiryListActivity : BaseActivity() {
  companion object {
    private val INFO_FORMAT = "{0}上牌—{1}万公里—{2}"
  }

  /**
   * Kept across calls, and loadList only adds keys, so a filter value stays until it is
   * overwritten. loadList never writes model_name, so the request sends an empty string for it
   * unless the map already holds one.
   */
  var params: MutableMap<String, String> = HashMap()
  /**
   * A 1-based page number that goes up only after a successful response reports isNext_page.
   */
  var page = 1
  var pageSize = 20
  override fun getLayoutId() = R.layout.activity_my_book_enquiry_list

  /**
   * The paging cursor taken from the last response, sent only for pages after the first and
   * cleared on refresh or request error.
   */
  private var maxPageId = ""

  override fun initViews(savedInstanceState: Bundle?) {
    titleBar.setTitle("我订阅的同行批发车源")
    val layout = findViewById<RefreshLayout>(R.id.refresh_layout)

    // refresh() is called last, after the converter and both listeners are attached.
    layout.setAdapter(ListViewAdapter<BookCarInfo>(context).setLayoutId(R.layout.item_enquiry_list)
        .setConverter(::bindListData))
        .setEmptyView(RefreshFooter(context))
        .setEmptyTitle("无符合条件的车源")
        .setEmptySubtitle("有新的车源会在第一时间通知您")
        .setEmptyImage(R.drawable.img_no_personal_car_history)
        .setRefreshListener { loadList(true) }
        .setLoadMoreListener { loadList(false) }
        .refresh()
  }

  /**
   * The adapter calls this through the ::bindListData converter for each row.
   */
  fun bindListData(holder: ViewHelper, info: BookCarInfo) {
    var ll_icon_video: LinearLayout = holder!!.findView(R.id.ll_icon_video)
    if (info.isIs_has_video) {
      ll_icon_video.showView()
    } else {
      ll_icon_video.goneView()
    }
    holder.setText(R.id.model, info.model_name)
    holder.setText(R.id.lable, info.desc)
    // An empty pic falls back to the fixed image key "enquiry_default_img".
    if (Util.isEmpty(info.pic)) {
      ImageUtil.load("enquiry_default_img",
          holder.findView<ImageView>(R.id.img),
          ImageUtil.imageBuilder)
    } else {
      ImageUtil.load(info.pic,
          holder.findView<ImageView>(R.id.img),
          ImageUtil.imageBuilder)
    }
    holder.setText(R.id.time, info.create_time)
    holder.setText(R.id.price, info.priceDesc)
    // -1 means the type has no label icon. Both branches set visibility so a reused row view never
    // keeps the previous item's label.
    val labelRes = ViewUtils.getLabelIconRes(info.type.toString())
    val ivLable = holder.findView<ImageView>(R.id.iv_label)
    if (labelRes != -1) {
      ivLable.visibility = View.VISIBLE
      ImageUtil.load(labelRes,
          ivLable
      )
    } else {
      ivLable.visibility = View.GONE
    }
    // The detail route carries the row's car_id and always passes isOwner=false.
    holder.findView<View>(R.id.ll_card).setOnClickListener {
      Router.build("che300://open/native/enquiry_detail?carid=" + info.car_id + "&isOwner=false")
          .go(this)
    }

  }

  fun loadList(isRefresh: Boolean) {
    // Without an "info" extra, an empty BookEnquiryInfo is used, so only the defaults below are
    // sent.
    var info = this.intent.getParcelableExtra<BookEnquiryInfo>("info") ?: BookEnquiryInfo()
    val year = info.year
    if (!StringUtil.isEmpty(year)) {
      params["vehicle_age"] = year
    }
    val mile = info.mile
    if (!StringUtil.isEmpty(mile)) {
      params["mile_age"] = mile
    }
    val infoColor = info.color
    if (!StringUtil.isEmpty(infoColor)) {
      params["color"] = infoColor
    }
    val discharge = info.discharge
    if (!StringUtil.isEmpty(discharge)) {
      params["discharge_standard"] = discharge
    }

    val gear = info.gear
    if (!StringUtil.isEmpty(gear)) {
      params["gear_type"] = gear
    }
    val brandId = info.brand_id
    if (!StringUtil.isEmpty(brandId)) {
      params["brand_id"] = brandId
    }

    val seriesId = info.series_id
    if (!StringUtil.isEmpty(seriesId)) {
      params["series_id"] = seriesId
    }
    val area = info.area
    // The city filter is added only when the first area entry has a non-zero prov_id. The whole
    // area list is then serialized to JSON, not just that entry.
    if (area != null && area.size > 0) {
      val cityInfo = area[0]
      if (cityInfo.getProv_id() != 0) {
        val city = JsonUtils.listToJson(area)
        params["city"] = city!!
      }
    }

    if (isRefresh) {
      page = 1
      maxPageId = ""
    }

    // Missing brand_id and series_id default to "0", and the other filters default to an empty
    // string.
    val model_name = params["model_name"] ?: ""
    val brand_id = params["brand_id"] ?: "0"
    val series_id = params["series_id"] ?: "0"
    val vehicle_age = params["vehicle_age"] ?: ""
    val city = params["city"] ?: ""
    val mile_age = params["mile_age"] ?: ""
    val color = params["color"] ?: ""
    val discharge_standard = params["discharge_standard"] ?: ""
    // The signed string joins the key and value pairs in a fixed order, for example
    // "page1page_size20model_name…status10" on the first page. These must match the values sent
    // below, or the sign will not agree with them. Neither from nor max_page_id is part of it.
    var sign = Crypt.b(context, "page" + page + "page_size" + pageSize + "model_name"
        + model_name + "brand_id" + brand_id + "series_id" + series_id + "vehicle_age" + vehicle_age
        + "city" + city + "mile_age" + mile_age + "color" + color + "discharge_standard"
        + discharge_standard + "status10")
    val requestParams: MutableMap<String, String> = HashMap()
    requestParams["page"] = "" + page.toString()
    requestParams["page_size"] = "" + pageSize.toString()
    requestParams["status"] = "10"
    requestParams["from"] = "subscribe"
    requestParams["model_name"] = model_name
    requestParams["brand_id"] = brand_id
    requestParams["series_id"] = series_id
    requestParams["vehicle_age"] = vehicle_age
    requestParams["city"] = city
    requestParams["mile_age"] = mile_age
    requestParams["color"] = color
    requestParams["discharge_standard"] = discharge_standard
    requestParams["sign"] = sign
    if (page != 1) {
      requestParams["max_page_id"] = maxPageId
    }
    HttpUtil.Builder("demo/carPeerSale/getSaleList")
        .Params(requestParams)
        .Success {
          // A false status is handled like a network error.
          val base = BaseModel(it)
          if (!base.status) {
            findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
            return@Success
          }
          // The cursor is read before the empty check, so it is updated even when no rows come
          // back.
          maxPageId = JsonHelper.getString(base.data, "max_page_id") ?: ""
          // An empty or "[]" payload still calls setData or addData with an empty list, so the
          // layout leaves its loading state.
          if (TextUtils.isEmpty(base.data) || "[]" == base.data) {
            if (isRefresh) {
              findViewById<RefreshLayout>(R.id.refresh_layout).setData(ArrayList<BookCarInfo>())
            } else {
              findViewById<RefreshLayout>(R.id.refresh_layout).addData(ArrayList<BookCarInfo>())
            }
            return@Success
          }
          val listInfo = JsonUtils.fromJson(base.data, BookCarListInfo::class.java) as BookCarListInfo
          val cars = listInfo.cars
          // When cars is null the list is left unchanged, but page can still advance below.
          if (cars != null) {
            if (isRefresh) {
              findViewById<RefreshLayout>(R.id.refresh_layout).setData(cars)
              findViewById<RefreshLayout>(R.id.refresh_layout).listView.setSelection(0)
              findViewById<RefreshLayout>(R.id.refresh_layout).updateHasMore(
                  listInfo.isNext_page)
            } else {
              findViewById<RefreshLayout>(R.id.refresh_layout).addData(cars)
              findViewById<RefreshLayout>(R.id.refresh_layout).updateHasMore(
                  listInfo.isNext_page)
            }
          }
          if (listInfo.isNext_page) {
            page++
          }
        }
        .Error { findViewById<RefreshLayout>(R.id.refresh_layout).onRequestError()
          // Only the cursor is cleared. page keeps its value, so the next load-more retries the
          // same page number.
          maxPageId = ""
        }
        .get()
  }

  override fun initData() {
  }
}
