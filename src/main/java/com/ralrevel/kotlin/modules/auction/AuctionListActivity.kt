/*
 * Shows a paged list of won auction records fetched from "demo/auction/get_auction_list", where
 * pull-to-refresh and load-more both go through loadAuctionList. An edit mode lets the user tick
 * rows and delete them through "demo/auction/delete". The title bar's right button switches modes.
 * Each switch clears selectedItems, turns refresh and load-more off or on, and rebinds every row,
 * so bindViewData shows either checkboxes or a tap-to-open-detail handler. A text view added at
 * the left of the title bar alternates between select-all and reset, depending on whether every
 * loaded row is ticked. page holds the next page to request.
 */
package com.ralrevel.kotlin.modules.auction

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.util.applySchedulers
import com.ralrevel.kotlin.util.applySchedulersLifeLoadingSuccess
import com.ralrevel.kotlin.util.type.isWildcard
import com.ralrevel.kotlin.util.type.removeTypeWildcards
import com.ralrevel.price.R
import com.ralrevel.price.data.AuctionInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.Util
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.android.synthetic.main.activity_auction_list.*
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivity

class AuctionListActivity : MVPActivity() {
    /**
     * Created and attached to the title bar in initViews and lateinit, so showSelectAll and
     * showReset must not run before initViews.
     */
    lateinit var checkAllView: TextView
    override fun getLayoutId(): Int {
        return R.layout.activity_auction_list
    }

    /**
     * Rows ticked in edit mode. Lookups use contains and remove, so matching depends on
     * AuctionInfo equality. The list is emptied on every mode switch.
     */
    var selectedItems = mutableListOf<AuctionInfo>()
    var editMode = false
    fun initPresenter() {
    }

    override fun initData() {
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("竞得车辆")
        // Every row is rendered by bindViewData. The refresh listener loads page 1 with
        // replacement and the load-more listener appends the next page.
        refresh_layout.setAdapter(ListViewAdapter<AuctionInfo>(mContext).setLayoutId(R.layout.item_auction_list).setConverter { h, item -> bindViewData(h as Holder, item) })
                .setShowBackToTop(true)
                .setEmptyTitle("您还没有竞拍成功的订单")
                .setEmptyImage(R.drawable.list_default_page)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadAuctionList(true)
                    }
                })
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadAuctionList(false)
                    }
                })
                .refresh()
        refresh_layout.listView.setDividerHeight(this.dip(10))
        // The same button enters or leaves edit mode depending on the current editMode flag.
        titleBar.setRightClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (editMode) {
                    switchToNormalMode()
                } else {
                    switchToEditMode()
                }
            }
        })
        titleBar.setRightButtonText("删除")
        // Built in code as a 48dp square, vertically centred at the parent's left with a 10dp left
        // margin, and hidden until edit mode.
        checkAllView = TextView(mContext)
        checkAllView.setGravity(Gravity.CENTER)
        checkAllView.setTextSize(16f)
        checkAllView.setTextColor(Color.WHITE)
        val params = RelativeLayout.LayoutParams(DensityUtil.dip2px(mContext, 48f), DensityUtil.dip2px(mContext, 48f))
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.setMargins(DensityUtil.dip2px(mContext, 10f), 0, 0, 0)
        titleBar.addView(checkAllView, params)
        checkAllView.setVisibility(View.GONE)
        tv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val ids = joinSelectedIds()
                // joinSelectedIds returns an empty string when nothing is ticked. When checkNULL
                // flags the ids, the tap only leaves edit mode and sends no request.
                if (Util.checkNULL(ids)) {
                    switchToNormalMode()
                    return
                }
                deleteAuctions(ids)
            }
        })
    }

    private fun deleteAuctions(ids: String) {
        // On success it shows a toast, leaves edit mode and reloads the list. A failed request is
        // only printed, so the screen stays in edit mode with the selection intact.
        HttpUtil.Builder("demo/auction/delete").Params("ids", ids).Obget().applySchedulersLifeLoadingSuccess(this).subscribe({
            showToast("操作成功")
            switchToNormalMode()
            refresh_layout.refresh()
        }, {
            it.printStackTrace()
        })
    }

    /**
     * Prefixes each id with a comma, then strips the first comma. For example, ids 5 and 9 build
     * ",5,9", which becomes "5,9".
     */
    private fun joinSelectedIds(): String {
        if (selectedItems.size == 0) return ""
        var ids = ""
        for (selectedItem in selectedItems) {
            ids += "," + selectedItem.id
        }
        return ids.replaceFirst(",".toRegex(), "")
    }

    private fun switchToNormalMode() {
        tv_delete.setVisibility(View.GONE)
        titleBar.setRightButtonText("删除")
        titleBar.getLeftButton().setVisibility(View.VISIBLE)
        checkAllView.setVisibility(View.GONE)
        changeEditMode(false)
    }

    private fun switchToEditMode() {
        tv_delete.setVisibility(View.VISIBLE)
        titleBar.setRightButtonText("取消")
        titleBar.getLeftButton().setVisibility(View.GONE)
        // Sets the label and listener to select-all before the view becomes visible, so edit mode
        // always starts from an unselected state.
        showSelectAll()
        checkAllView.setVisibility(View.VISIBLE)
        changeEditMode(true)
    }

    /**
     * Refresh and load-more are disabled while editing and re-enabled afterwards. The selection is
     * cleared and all rows are rebound, so checkboxes appear or vanish at once.
     */
    fun changeEditMode(editable: Boolean) {
        editMode = editable
        refresh_layout.setRefreshEnabled(!editMode)
        refresh_layout.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    var page = 1
    fun bindViewData(holder: Holder, item: AuctionInfo) {
        holder.setText(R.id.tv_vin, item.vin)
        holder.setText(R.id.tv_time, item.time)
        holder.setText(com.peldevia.amoycar.R.id.tv_name, item.carName)
        holder.setText(R.id.tv_order_number, "订单号 " + item.orderId)
        val status_msg = holder.findView<TextView>(R.id.tv_status)
        status_msg.setText(item.status_msg)
        val gradientDrawable = GradientDrawable()
        gradientDrawable.setCornerRadius(this.dip(3).toFloat())
        // Color.parseColor throws IllegalArgumentException on an unrecognised colour string. The
        // border and text use strokeColor, and the fill uses solidColor.
        gradientDrawable.setStroke(this.dip(1), Color.parseColor(item.strokeColor))
        gradientDrawable.setColor(Color.parseColor(item.solidColor))
        status_msg.setTextColor(Color.parseColor(item.strokeColor))
        status_msg.backgroundDrawable = gradientDrawable
        val cb_select = holder.findView<CheckBox>(R.id.cb_select)
        // Holders are reused across rows, so the old listeners are detached first. Otherwise
        // setChecked below would fire the previous row's listener and change the wrong selection.
        cb_select.setOnCheckedChangeListener(null)
        holder.getItemView().setOnClickListener(null)
        if (editMode) {
            cb_select.setVisibility(View.VISIBLE)
            cb_select.setChecked(selectedItems.contains(item))
            cb_select.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    if (isChecked) {
                        if (!selectedItems.contains(item)) {
                            selectedItems.add(item)
                        }
                    } else {
                        selectedItems.remove(item)
                    }
                    val size = selectedItems.size
                    // Compares against the loaded rows only. For example, ticking the third of 3
                    // loaded rows switches the label to reset, and unticking one switches it back
                    // to select-all.
                    if (size == refresh_layout.list.size) {
                        showReset()
                    } else {
                        showSelectAll()
                    }
                }
            })
        } else {
            cb_select.setVisibility(View.GONE)
            holder.getItemView().setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The extra key is passed exactly as spelled, "acutionID", so the detail
                    // screen must read that same key.
                    startActivity<AuctionDetailActivity>("acutionID" to item.id)
                }
            })
        }
    }

    fun showSelectAll() {
        checkAllView.setText("全选")
        checkAllView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selectAll()
                showReset()
            }
        })
    }

    fun showReset() {
        checkAllView.setText("重置")
        checkAllView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                deselectAll()
                showSelectAll()
            }
        })
    }

    fun hideTitleBarMenu() {
        titleBar.hideRightButton()
    }

    fun selectAll() {
        selectedItems.clear()
        // Casts the loaded list to ArrayList. The rebind that follows ticks every checkbox through
        // the contains check in bindViewData.
        selectedItems.addAll(refresh_layout.list as ArrayList<AuctionInfo>)
        refresh_layout.adapter.refresh()
    }

    fun deselectAll() {
        selectedItems.clear()
        refresh_layout.adapter.refresh()
    }

    fun showTitleBarMenu() {
        titleBar.showRightButton()
    }

    fun loadAuctionList(refresh: Boolean) {
        // A refresh restarts from page 1 and hides the delete button until a list arrives, so edit
        // mode cannot be entered while the first page is missing.
        if (refresh) {
            page = 1
            hideTitleBarMenu()
        }
        HttpUtil.Builder("demo/auction/get_auction_list").Params("page", "" + page).Obget().applySchedulers()
                .map { BaseModel(it) }
                .subscribe({
                    val record = JsonUtils.getString(it.data, "record")
                    val auctions: List<AuctionInfo>? = if (record != null) {
                        // Gson type for the record list, falling back to the raw type for wildcard-only parameters
                        val type = object : TypeToken<List<AuctionInfo>>() {}.type
                        val rawType: Type = if (type is ParameterizedType && type.isWildcard()) type.rawType else type.removeTypeWildcards()
                        Gson().fromJson<List<AuctionInfo>>(record, rawType)
                    } else null
                    // page advances only when a list is parsed. A missing record, a null parse
                    // result or a failed request calls onRequestError and leaves page unchanged,
                    // so the next load retries the same page.
                    if (auctions != null) {
                        page++
                        if (refresh) {
                            // A refresh replaces the rows and shows the delete button again, while
                            // load-more only appends.
                            refresh_layout.setData(auctions)
                            showTitleBarMenu()
                        } else {
                            refresh_layout.addData(auctions)
                        }
                    } else {
                        refresh_layout.onRequestError()
                    }
                }, {
                    refresh_layout.onRequestError()
                })
    }
}
