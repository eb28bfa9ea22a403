/*
 * Shows a paged list of reward records and lets the user delete them, either one at a time from a
 * swipe action or several at once in an edit mode. The list is loaded through
 * SeekCarHelper.loadRewardList; each response's "list" JSON is parsed with Gson into SeekCarItem
 * rows that replace or extend the list. State shared across methods is editMode, selectedItems and
 * page: bindViewData and the click handlers read the first two, and loadList advances the page.
 * Deletions go through a confirmation dialog to cancelReward, which leaves edit mode before
 * reloading, because loadList does nothing while editMode is true.
 */
package com.ralrevel.kotlin.modules.seek_car

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ralrevel.kotlin.data.SeekCarItem
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.setSingleClickListener
import com.ralrevel.kotlin.util.showOrGone
import com.ralrevel.kotlin.util.showView
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.R
import com.ralrevel.price.modules.MVPActivity
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.google.gson.Gson
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.JsonUtils
import com.peldevia.viewlibrary.refresh.RefreshLayout
import kotlinx.android.synthetic.main.activity_my_seek_car.*
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class MySeekCarActivity : MVPActivity() {
    /**
     * Changed only by enterEditMode and exitEditMode; it decides how rows render, what clicks do
     * and whether loading runs.
     */
    var editMode = false
    /**
     * Items are matched by contains and remove on the row objects, and the list is cleared on
     * every switch into or out of edit mode.
     */
    var selectedItems = mutableListOf<SeekCarItem>()
    /**
     * The next page to request; it is reset to 1 on refresh and advanced only after a successful
     * response.
     */
    private var page = 1
    var swipeManager = SwipeItemManager()
    /**
     * Empty when no plate extra was passed; a non-blank plate changes the request type in loadList
     * and keeps the delete button hidden.
     */
    private var plate = ""
    override fun getLayoutId() = R.layout.activity_my_seek_car

    override fun initViews(savedInstanceState: Bundle?) {
        val title = intent.getStringExtra("title")
        setTitle(pick(title.isNullOrBlank(), "我的悬赏", title))
        val plate = intent.getStringExtra("plate")
        this.plate = pick(plate.isNullOrBlank(), "", plate ?: "")
        titleBar.initEditIcons()
        titleBar.showDeleteButton()
        titleBar.setDeleteClickListener(View.OnClickListener {
            enterEditMode()
        })
        titleBar.setCancelClickListener(View.OnClickListener {
            exitEditMode()
        })
        refresh_seek_car.listView.divider = ContextCompat.getDrawable(mContext, R.drawable.divider_seek_car)
        // Each row is drawn by bindViewData, pull-to-refresh calls loadList(true) and load-more
        // calls loadList(false); the trailing refresh() requests the first page.
        refresh_seek_car.setAdapter(ListViewAdapter<SeekCarItem>(mContext).setLayoutId(R.layout.item_seek_bar_with_sel).setConverter { h: ViewHelper, item: SeekCarItem -> bindViewData(h as Holder, item) })
                .setShowBackToTop(true)
                .setRefreshListener { loadList(true) }
                .setLoadMoreListener { loadList(false) }
                .setEmptyTitle("暂无我的悬赏")
                .setEmptyImage(R.drawable.no_reward)
                .setBackToTopListener(View.OnClickListener { refresh_seek_car.refresh() })
                .refresh()
        // The selected ids are joined with commas, so ids "7" and "9" become "7,9"; the isEmpty
        // check keeps reduce from running on an empty list, where it would throw.
        tv_seek_car_delete.setSingleClickListener {
            if (selectedItems.isEmpty()) {
                showToast("未选中悬赏记录")
            } else {
                val ids = selectedItems.map { it.reward_id }
                showDeleteDialog(ids.reduce { s, s2 -> s + "," + s2 })
            }
        }
        if (!this.plate.isBlank()) {
            hideBottomBar()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 1 every time the screen resumes.
        refresh_seek_car.refresh()
    }

    private fun loadList(isRefresh: Boolean) {
        // No request is made while editing, so the rows that selectedItems refers to are not
        // replaced; only the spinner is stopped.
        if (editMode) {
            refresh_seek_car.hideRefreshing()
            return
        }
        if (isRefresh) page = 1
        // The request type is chosen from whether plate is blank, and the page size is fixed at
        // 20.
        SeekCarHelper.loadRewardList(pick(plate.isNullOrBlank(), "mine", "list"), plate, page.toString(), "20", this, object : SeekCarHelper.SeekCarCallback {
            override fun onSuccess(rs: String?) {
                // An empty response leaves the rows and the page counter unchanged.
                if (rs.isNullOrEmpty()) return
                bindSelectAllListener()
                // A null result for the "list" key is parsed as an empty array.
                val json = JsonUtils.getString2(rs, "list") ?: "[]"
                val type = SeekCarItemListToken().type
                val listType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) type.rawType else TypeUtils.removeTypeWildcards(type)
                val list = Gson().fromJson<ArrayList<SeekCarItem>>(json, listType)
                if (isRefresh) {
                    refresh_seek_car.setData(list)
                    // After a refresh, the view scrolls back to the first row.
                    refresh_seek_car.listView.setSelection(0)
                } else {
                    refresh_seek_car.addData(list)
                }
                // The delete button appears only when rows exist and no plate filter is set.
                if (refresh_seek_car.list.size > 0 && plate.isBlank()) {
                    showSelectBar()
                } else {
                    hideBottomBar()
                }
                // Because this runs only on success, a failed load-more asks for the same page
                // again.
                page++
            }

            override fun onFailure(code: String, msg: String) {
                // On failure the delete button is hidden, so edit mode cannot be entered until a
                // load succeeds.
                HttpUtil.showError(this@MySeekCarActivity)
                refresh_seek_car.onRequestError()
                titleBar.hideDeleteButton()
            }
        })
    }

    fun bindViewData(holder: Holder, item: SeekCarItem) {
        if (editMode) {
            holder.setChecked(R.id.cb_select, true)
            // The checkbox is set from selectedItems on every bind, so a call to adapter.refresh()
            // redraws the current selection.
            holder.getView<CheckBox>(R.id.cb_select).isChecked = selectedItems.contains(item)

        } else {
            holder.setChecked(R.id.cb_select, false)
        }
        holder.getView<TextView>(R.id.tv_model_name).text = item.title
        holder.getView<TextView>(R.id.tv_seek_car_plate).text = item.car_number
        holder.getView<TextView>(R.id.tv_seek_car_area).text = if (item.last_location.isNullOrEmpty()) "暂未提供" else item.last_location
        holder.getView<TextView>(R.id.tv_price).text = item.price.toString() + "元"
        holder.getView<TextView>(R.id.tv_seek_car_time).text = "发布时间：" + item.time
        holder.getView<View>(R.id.group_vehicle).showOrGone(item.isHas_license)
        holder.getView<View>(R.id.group_register).showOrGone(item.isHas_register)
        val swipe = holder.getView<SwipeLayout>(R.id.swipe_seek_car)
        // Swiping is turned off while editing, which keeps the per-row delete out of multi-select.
        swipe.setSwipeEnabled(!editMode)
        swipe.showMode = SwipeLayout.ShowMode.LayDown
        swipeManager.bind(swipe)
        holder.getView<TextView>(R.id.tv_seek_car_delete).setSingleClickListener {
            // Guards against a row that was left swiped open when edit mode began.
            if (editMode) return@setSingleClickListener
            showDeleteDialog(item.reward_id)
        }

        //列表点击
        holder.getItemView().setOnClickListener(View.OnClickListener {
            if (editMode) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item)
                } else {
                    selectedItems.add(item)
                }
                // With 3 rows, selecting the third gives sizes 3 == 3, so the title bar switches
                // to its clear action; deselecting any row switches it back to select-all.
                if (selectedItems.size == refresh_seek_car.list.size) {
                    bindClearListener()
                } else {
                    bindSelectAllListener()
                }
                refresh_seek_car.adapter.refresh()
            } else {
                EventTracker(mContext)
                        .addParam("来源", "追车悬赏我的悬赏页")
                        .track("进入追车悬赏详情页")

                // Outside edit mode, a tap opens the detail screen with the row's reward_id.
                startActivity<SeekCarRewardDetailActivity>("reward_id" to item.reward_id)
            }
        })
    }

    //开启编辑中状态
    private fun enterEditMode() {
        tv_seek_car_delete.showView()
        titleBar.showSelectMode()
        // editMode must be set before resetListState, which reads it to enable or disable refresh
        // and load-more.
        editMode = true
        bindSelectAllListener()
        resetListState()
    }

    //关闭编辑中状态
    private fun exitEditMode() {
        tv_seek_car_delete.goneView()
        titleBar.showDefaultMode()
        editMode = false
        resetListState()
    }

    //根据当前状态重置列表状态
    private fun resetListState() {
        refresh_seek_car.setRefreshEnabled(!editMode)
        refresh_seek_car.setLoadMoreEnabled(!editMode)
        selectedItems.clear()
        refresh_seek_car.adapter.refresh()
    }

    private fun bindSelectAllListener() {
        // Copies every loaded row into the selection, then swaps the title-bar action to clear.
        titleBar.setSelectAllClickListener(View.OnClickListener { selectedItems.clear(); selectedItems.addAll(refresh_seek_car.list as MutableList<SeekCarItem>); refresh_seek_car.adapter.refresh(); bindClearListener() })
    }

    private fun bindClearListener() {
        // Empties the selection and swaps the action back to select-all.
        titleBar.setResetClickListener(View.OnClickListener { selectedItems.clear(); refresh_seek_car.adapter.refresh(); bindSelectAllListener() })
    }

    private fun hideBottomBar() {
        titleBar.hideDeleteButton()
    }

    private fun showSelectBar() {
        // While editing, the title bar stays in its select mode instead of showing the delete
        // button.
        if (!editMode) titleBar.showDeleteButton()
    }

    private fun showDeleteDialog(reward_id: String) {
        DialogBuilder2(mContext).setTitle("是否确认删除")
                .setSureText("删除")
                .setSureColor(R.color.red_ff2500)
                .setCancelText("取消")
                .setCancelColor(R.color.blue_2a8cff)
                .setMessage("删除后将撤销此悬赏")
                .setMessageGravity(Gravity.CENTER)
                .setSureListener(View.OnClickListener { cancelReward(reward_id) })
                .create().show()
    }

    /**
     * 取消悬赏
     */
    private fun cancelReward(id: String) {
        SeekCarHelper.deleteRewards("1", id, this@MySeekCarActivity, object : SeekCarHelper.SeekCarCallback {
            override fun onSuccess(rs: String?) {
                // Edit mode must be left first, otherwise the refresh below would hit the early
                // return in loadList.
                exitEditMode()
                refresh_seek_car.refresh()
            }

            override fun onFailure(code: String, msg: String) {
                // On failure, edit mode and the current selection are kept.
                HttpUtil.showError(mContext)
            }
        })
    }

    override fun initData() {
    }
}
