/*
 * Shows a paged, pull-to-refresh list of clue records fetched from the "pro/v1/collection/my-clue"
 * endpoint, filtered by the fragment's "type" argument. lazyLoad sets up the list's adapter, empty
 * state and both listeners, then refreshes the list. Refresh and load-more both go through
 * loadData and share the page counter. Each response's "clue" JSON array either replaces or
 * extends the list, and bindView renders every item as a price header plus a table of name/value
 * rows. The "type" argument must be set before loading, because loadData and bindView both read it
 * with a non-null assertion.
 */
package com.ralrevel.kotlin.modules.clue

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.data.ClueInfo
import com.ralrevel.price.modules.MvpFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import kotlinx.android.synthetic.main.fragment_my_clue.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.textColor

class MyClueFragment : MvpFragment() {
  override fun getLayoutId() = R.layout.fragment_my_clue

  /**
   * Next page to request. It is reset to 1 on refresh and advanced only after a response with a
   * true status, so a failed request leaves it unchanged and the next load asks for the same page
   * again.
   */
  private var page = 1

  override fun lazyLoad() {
    setupList()
  }

  override fun initData() {}

  private fun setupList() {
    refresh_layout
      .setAdapter(ListViewAdapter<ClueInfo>(mContext)
        .setLayoutId(R.layout.item_my_clue_list)
        .setConverter(::bindView))
      .setEmptyTitle("暂无催收悬赏线索")
      .setEmptyImage(R.drawable.img_no_personal_car_history)
      .setRefreshListener(object : OnRefreshListener {
        override fun onRefresh() {
          loadData(true)
        }
      })
      .setLoadMoreListener(object : OnLoadMoreListener {
        override fun LoadMore() {
          loadData(false)
        }
      })
      .refresh()
  }

  fun bindView(holder: ViewHelper, item: ClueInfo) {
    // With no service price, only the plain price shows and the second line is blanked. Otherwise
    // the service price comes first and the plain price moves down. For example, price_key "A" and
    // price "100" render as "A 100".
    if (item.service_price.isEmptyStr()) {
      holder.setText(R.id.tv_price_1, "${item.price_key} ${item.price}")
      holder.setText(R.id.tv_price_2, "")
    }else{
      holder.setText(R.id.tv_price_1, "${item.service_price_key} ${item.service_price}")
      holder.setText(R.id.tv_price_2, "${item.price_key} ${item.price}")
    }
    val layout = holder.findView<TableLayout>(R.id.table_layout)
    // The table is cleared first so that a view bound before keeps no rows from an earlier item.
    layout.removeAllViews()
    val detail = item.detail

    for (detailItem in detail) {
      val row = TableRow(mContext)

      val nameView = TextView(mContext)
      nameView.text = detailItem.name
      nameView.textSize = 14f
      nameView.includeFontPadding = false
      nameView.setPadding(requireActivity().dip(15), 0, 0, 0)
      nameView.textColor = resources.getColor(R.color.gray_999999)

      // The name column is fixed at 86dp, with a 10dp top margin that spaces the rows apart. The
      // value column below asks for the same width plus a 15dp right margin.
      val params = TableRow.LayoutParams(requireActivity().dip(86), ViewGroup.LayoutParams.WRAP_CONTENT)
      params.setMargins(0, requireActivity().dip(10), 0, 0)
      row.addView(nameView, params)

      val valueView = TextView(mContext)
      valueView.text = detailItem.value
      valueView.textSize = 14f
      valueView.includeFontPadding = false
      valueView.textColor = resources.getColor(R.color.gray_333333)

      val valueParams = TableRow.LayoutParams(requireActivity().dip(86), ViewGroup.LayoutParams.WRAP_CONTENT)
      valueParams.setMargins(0, requireActivity().dip(10), requireActivity().dip(15), 0)
      row.addView(valueView, valueParams)
      layout.addView(row)
    }

    // Only for type "3" is the reject-reason frame shown and filled in.
    if ("3" == arguments!!.getString("type")) {
      val flReject = holder.findView<FrameLayout>(R.id.fl_reject_reason)
      flReject.showView()
      holder.setText(R.id.tv_reject_reason, item.reject_reason)
    }
  }

  fun loadData(isRefresh: Boolean) {
    if (isRefresh) page = 1
    HttpUtil
      .Builder("pro/v1/collection/my-clue")
      .Params("audit_type", arguments!!.getString("type"))
      .Params("page", page.toString())
      .Obget()
      .applySchedulersWithLife(this)
      .map { BaseModel(it) }
      .subscribe({ model ->
        if (model.status) {
          // The page is advanced before parsing, so a parse exception after this point still
          // leaves the counter moved on.
          page++
          val data = JsonUtils.getString2(model.data, "clue")
          // clueList is null when the "clue" key is absent, and that null is passed on to setData
          // or addData.
          val clueList: List<ClueInfo>? =
            if (data == null) null else {
              // use the raw type for wildcard types, otherwise strip the wildcards
              val type = object : TypeToken<List<ClueInfo>>() {}.type
              // If the TypeToken's parameterized List type counts as a wildcard, the raw List type
              // is used. Otherwise its wildcards are removed before Gson parses the data.
              val listType =
                if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType
                else TypeUtils.removeTypeWildcards(type)
              Gson().fromJson<List<ClueInfo>>(data, listType)
            }
          if (isRefresh)
            refresh_layout.setData(clueList)
          else
            refresh_layout.addData(clueList)

          // The contract message is shown only when it is non-empty. Otherwise tv_msg keeps
          // whatever state it already had.
          val msg = JsonUtils.getString2(model.data, "contract_msg")
          if (msg.isNotEmptyStr()) {
            tv_msg.showView()
            tv_msg.text = msg
          }
        } else {
          // A false status and a thrown error both end in onRequestError, and neither one advances
          // the page.
          refresh_layout.onRequestError()
        }
      }, { e ->
        run {
          e.printStackTrace()
          refresh_layout.onRequestError()
        }
      })
  }
}
