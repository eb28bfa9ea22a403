/*
 * Shows a paged list of replacement tasks from the replace-task-list endpoint in a RefreshLayout.
 * Tapping a row opens a finished task or polls a running one, and tasks can be deleted one at a
 * time by swipe or in bulk from an edit mode. bindViewData sets up each row and hands status text
 * to PhotoStatusBinder and taps to PhotoClickAction. editMode, selectedPhotos and page are shared
 * by all of them: switchEditMode clears the selection and turns off refresh and load-more while
 * editing. Every selection change refreshes the adapter so rows rebind their checkboxes.
 */
package com.ralrevel.kotlin.modules.mix_plate

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralrevel.kotlin.component.image.ImageLoaderProvider
import com.ralrevel.kotlin.data.MixPhoto
import com.ralrevel.kotlin.util.applySchedulersWithLife
import com.ralrevel.kotlin.util.gone
import com.ralrevel.kotlin.util.show
import com.ralrevel.kotlin.util.type.TypeUtils
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.R
import com.daimajia.swipe.SwipeLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.BaseModel
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.DensityUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.json.jsonBoolean
import com.peldevia.utillibrary.json.jsonString
import com.peldevia.viewlibrary.refresh.RefreshLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class MixPhotoListActivity : MVPActivity() {

    /**
     * While true, deletable rows show a mask with a checkbox, taps on them toggle selection
     * instead of navigating, and swiping is off.
     */
    var editMode = false
    /**
     * Membership is tested with contains and remove, so MixPhoto equality decides matches;
     * switchEditMode empties it on both entering and leaving edit mode.
     */
    var selectedPhotos = ArrayList<MixPhoto>()
    /**
     * Next page to request: reset to 1 on refresh and incremented after each successful load, so
     * after the first refresh a load-more asks for page 2.
     */
    var page = 1
    val pageSize = 20
    /**
     * Built in initViews; must exist before any of the select-mode or select-all methods run.
     */
    lateinit var left: TextView
    /**
     * Every row's SwipeLayout is bound to this one manager.
     */
    val swipeItemManager = com.daimajia.swipe.SwipeItemManager()

    override fun getLayoutId(): Int = R.layout.activity_mix_photo_list

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("替换历史")
        val refreshLayout: RefreshLayout = findViewById(R.id.refresh_layout)
        val adapter = ListViewAdapter<MixPhoto>(mContext)
            .setLayoutId(R.layout.item_mix_photo)
            .setConverter { holder, photo -> bindViewData(holder as Holder, photo) }

        refreshLayout
            .setAdapter(adapter)
            .setRefreshListener { loadList(true) }
            .setEmptyTitle("暂无替换历史")
            .setEmptyImage(R.drawable.ic_no_make_price_order)
            .setLoadMoreListener { loadList(false) }
            .setDividerDrawable(R.drawable.divider_linearlayout)
            .setDividerHeight(this.dip(1))


        // Extra left title-bar label, added hidden and shown only in edit mode, where it switches
        // between select-all and reset.
        left = TextView(mContext).apply {
            gravity = Gravity.CENTER
            textSize = 16f
            setTextColor(Color.WHITE)
        }
        val lp = RelativeLayout.LayoutParams(
            DensityUtil.dp2px(mContext, 48f),
            DensityUtil.dp2px(mContext, 48f)
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            setMargins(DensityUtil.dp2px(mContext, 10f), 0, 0, 0)
        }
        titleBar.addView(left, lp)
        left.gone()
        // The right button toggles edit mode; its text is set by enterSelectMode and
        // exitSelectMode.
        titleBar.setRightClickListener(View.OnClickListener {
            if (editMode) {
                exitSelectMode()
            } else {
                enterSelectMode()
            }
        })
        val tvDelete: TextView = findViewById(R.id.tv_delete)
        // Bulk delete sends all selected record ids as one comma-joined string, e.g. "a","b","c"
        // becomes "a,b,c"; the empty check comes first because reduce throws on an empty list.
        tvDelete.onClick {
            if (selectedPhotos.isEmpty()) {
                showMessage("未选中查询记录")
                return@onClick
            }
            deleteReplaceTask(selectedPhotos.map { it.record_id }.reduce { acc, s -> "$acc,$s" })
        }
        // An optional "msg" extra is shown once in a dialog with only a confirm button.
        val msg = intent.getStringExtra("msg")
        if (msg.isNullOrEmpty().not()) {
            DialogBuilder2(mContext)
                .setMessage(intent.getStringExtra("msg"))
                .setSureText("我知道了")
                .hideCancelButton()
                .enableDim()
                .setSureColor(R.color.blue_2a8cff)
                .create().show()
        }
    }


    override fun onBackPressed() {
        // Back always returns RESULT_OK with an empty Intent.
        this.setResult(Activity.RESULT_OK, Intent())
        super.onBackPressed()
    }


    /**
     * Starts the first load; the refresh listener set in initViews calls loadList(true).
     */
    override fun initData() {
        val refreshLayout: RefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.refresh()
    }

    /**
     * Runs for each row on every adapter refresh, so every view state is set again here because
     * row views can be reused.
     */
    private fun bindViewData(holder: Holder, photo: MixPhoto) {
        PhotoStatusBinder.bind(holder, photo)

        ImageLoaderProvider.getLoader()
            .loadWithSize(this, photo.origin_img_path, R.drawable.ic_mix_photo_one, holder.getView<ImageView>(R.id.iv_pic))

        // 按 count 设置角标图片和宽度
        val tag = holder.getView<ImageView>(R.id.iv_tag)
        // Badge height is always 40dp. count "1" hides it, "2" gives 40dp width, "3" gives 65dp,
        // and any other value gives 93dp. show() runs first so a reused, hidden badge becomes
        // visible again.
        val params = tag.layoutParams
        params.height = dip(40)
        tag.show()
        when (photo.count) {
            "1" -> {
                tag.gone()
            }

            "2" -> {
                params.width = dip(40)
                tag.setImageResource(R.drawable.ic_mix_photo_one)
            }

            "3" -> {
                params.width = dip(65)
                tag.setImageResource(R.drawable.ic_mix_photo_two)
            }

            else -> {
                params.width = dip(93)
                tag.setImageResource(R.drawable.ic_mix_photo_three)
            }
        }
        // The params are assigned back so the new width takes effect.
        tag.layoutParams = params

        val canDelete = photo.isCanDelete
        val rlMask = holder.getView<RelativeLayout>(R.id.rl_mask)
        val cbSelect = holder.getView<CheckBox>(R.id.cb_select)
        // The mask and checkbox appear only when in edit mode and the task is deletable; the
        // checkbox mirrors selectedPhotos.
        if (editMode && canDelete) {
            rlMask.show()
            cbSelect.isChecked = selectedPhotos.contains(photo)
        } else {
            rlMask.gone()
        }

        // A new action is made on each bind so the listeners capture this row's current photo and
        // holder.
        val clickAction = PhotoClickAction(
            activity = this,
            photo = photo,
            holder = holder,
            canDelete = canDelete
        )
        holder.itemView.setOnClickListener { clickAction.handleClick() }
        holder.getView<View>(R.id.ll_operate).onClick { clickAction.handleClick() }

        // 设置滑动删除
        val swipeLayout = holder.getView<SwipeLayout>(R.id.swipe_layout)
        // Swipe-to-delete works only on deletable rows and only outside edit mode.
        swipeLayout.isSwipeEnabled = canDelete && !editMode
        swipeItemManager.bind(swipeLayout)
        // The row's own delete button removes just this one record.
        holder.getView<TextView>(R.id.tv_delete).onClick {
            deleteReplaceTask(photo.record_id)
        }
    }


    // 处理不同状态的点击事件
    inner class PhotoClickAction(
        private val activity: MixPhotoListActivity,
        private val photo: MixPhoto,
        private val holder: Holder,
        private val canDelete: Boolean
    ) {
        /**
         * In edit mode on a deletable row, a tap toggles selection. The left label becomes reset
         * once the selected count equals the number of deletable rows: with 5 rows, 3 deletable,
         * selecting the third shows "重置". Other taps, including taps on non-deletable rows in edit
         * mode, go by status: "1" polls the server, "2" opens the result page, and any other
         * status does nothing.
         */
        fun handleClick() {
            // 1. 编辑模式下的选择逻辑
            if (editMode && canDelete) {
                // 切换选中状态
                if (!selectedPhotos.contains(photo)) {
                    selectedPhotos.add(photo)
                } else {
                    selectedPhotos.remove(photo)
                }

                // 根据全选状态更新左侧按钮文本
                val isAllSelected = selectedPhotos.size ==
                        (findViewById<RefreshLayout>(R.id.refresh_layout).list as ArrayList<MixPhoto>).count { it.isCanDelete }
                if (isAllSelected) {
                    activity.showResetButton() // 全选时显示"重置"按钮
                } else {
                    activity.showSelectAllButton() // 否则显示"全选"按钮
                }

                (findViewById<RefreshLayout>(R.id.refresh_layout).adapter).refresh() // 刷新界面显示选中状态
                return
            }

            // 2. 非编辑模式下的导航逻辑
            when (photo.status) {
                "1" -> { // 执行中
                    // The callback updates the status on the item itself and rebinds only this row
                    // instead of refreshing the whole list.
                    queryReplaceStatus(photo.record_id) { newStatus ->
                        photo.status = newStatus
                        PhotoStatusBinder.bind(holder, photo) // 重新绑定状态视图
                    }
                }
                "2" -> openResultPage(photo.record_id)
            }
        }
    }


    // 专门处理状态更新 更新显示逻辑
    object PhotoStatusBinder {
        /**
         * Only status "2" counts as finished; every other value, including null, shows the running
         * state with the operate area visible.
         */
        fun bind(holder: Holder, photo: MixPhoto) {
            val tvStatus = holder.getView<TextView>(R.id.tv_status_ing)
            val tvResult = holder.getView<TextView>(R.id.tv_result)
            val llOperate = holder.getView<View>(R.id.ll_operate)

            when (photo.status) {
                "2" -> { // 已完成 - 显示结果状态
                    tvStatus.text = "执行结束"
                    tvStatus.setTextColor(Color.parseColor("#ff6600"))
                    llOperate.gone()
                    tvResult.show()
                }
                else -> {  // 执行中状态 - 显示进行中状态
                    tvStatus.text = "替换执行中"
                    tvStatus.setTextColor(Color.parseColor("#333333"))
                    llOperate.show()
                    tvResult.gone()
                }
            }
        }
    }


    /**
     * Logs a tracking event first, then opens the result screen with the record id.
     */
    private fun openResultPage(it: String) {
        EventTracker(mContext)
            .addParam("来源", "车牌替换历史列表")
            .track("进入车牌替换结果页")
        startActivity<MixPhotoResultActivity>("record_id" to it)
    }

    /**
     * A failed response shows the server message and stops. A non-blank status is passed to
     * statusListen before the page switch. Status "2" then opens the result page; otherwise the
     * server's message, if any, is shown in a dialog.
     */
    private fun queryReplaceStatus(record: String, statusListen: (String) -> Unit) {
        HttpUtil.Builder("pro/v1/custom-license/replace-task-status")
            .Params("record_id", record)
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                if (!it.status) {
                    this.showMessage(it.msg)
                    return@subscribe
                }
                val status = it.data.jsonString("status") ?: ""
                if (status.isNotBlank()) {
                    statusListen(status)
                }
                when {
                    status.isNotBlank() && status == "2" -> {
                        openResultPage(record)
                    }
                    else -> {
                        val msg = it.data.jsonString("message") ?: ""
                        if (msg.isNotBlank()) {
                            DialogBuilder2(mContext)
                                .hideCancelButton()
                                .setMessage(msg)
                                .enableDim()
                                .setSureColor(R.color.blue_2a8cff)
                                .setSureText("我知道了")
                                .create().show()
                        }
                    }
                }
            }, {
                // Network or parse errors go to the shared error display.
                HttpUtil.showError(this)
                it.printStackTrace()
            })

    }

    /**
     * record is either a single id or a comma-joined list; the server message is always shown, and
     * only on success does the screen leave edit mode and reload.
     */
    private fun deleteReplaceTask(record: String) {
        HttpUtil.Builder("pro/v1/custom-license/delete-replace-task")
            .Params("record_id", record)
            .Obpost()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                this.showMessage(it.msg)
                if (it.status.not()) return@subscribe
                exitSelectMode()
                reloadList()
            }, {
                HttpUtil.showError(this)
                it.printStackTrace()
            })
    }

    /**
     * switchEditMode(false) also clears the selection and turns refresh and load-more back on.
     */
    fun exitSelectMode() {
        titleBar.hideRightButton()
        left.gone() // 设置视图为不可见
        titleBar.showRightButton()
        with(titleBar) {
            setRightButtonText("删除") // 设置右侧按钮文本为"删除"
        }
        switchEditMode(false)
        findViewById<TextView>(R.id.tv_delete).gone()
    }

    /**
     * Edit mode always starts with nothing selected and the left label set to select-all.
     */
    fun enterSelectMode() {
        titleBar.showLeftButton()
        left.show()
        titleBar.showRightButton()
        with(titleBar) {
            setRightButtonText("取消") // 设置右侧按钮文本为"取消"
        }
        switchEditMode(true)
        findViewById<TextView>(R.id.tv_delete).show()
        showSelectAllButton()
    }

    /**
     * Replaces the selection with only the deletable rows now loaded; non-deletable rows are never
     * selected.
     */
    fun selectAll() {
        selectedPhotos.clear()
        selectedPhotos.addAll(
            (findViewById<RefreshLayout>(R.id.refresh_layout).list as List<MixPhoto>).filter { it.isCanDelete }
        )
        (findViewById<RefreshLayout>(R.id.refresh_layout).adapter).refresh()
    }

    fun clearSelection() {
        selectedPhotos.clear()
        (findViewById<RefreshLayout>(R.id.refresh_layout).adapter).refresh()
    }

    /**
     * Refresh is turned on again before refresh() and the list is scrolled back to the top.
     */
    fun reloadList() {
        val refreshLayout: RefreshLayout = findViewById(R.id.refresh_layout)
        refreshLayout.setRefreshEnabled(true)
        refreshLayout.refresh()
        refreshLayout.listView.smoothScrollToPosition(0)
    }

    /**
     * Refresh and load-more are disabled while editing so the list cannot change under a
     * selection.
     */
    fun switchEditMode(edit: Boolean) {
        editMode = edit
        findViewById<RefreshLayout>(R.id.refresh_layout).setRefreshEnabled(!editMode)
        findViewById<RefreshLayout>(R.id.refresh_layout).setLoadMoreEnabled(!editMode)
        selectedPhotos.clear()
        (findViewById<RefreshLayout>(R.id.refresh_layout).adapter).refresh()
    }

    /**
     * A refresh resets page to 1 before the request; a load-more uses the current page.
     */
    fun loadList(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
        }
        HttpUtil.Builder("pro/v1/custom-license/replace-task-list")
            .Params("page", "$page")
            .Params("page_size", "$pageSize")
            .Obget()
            .applySchedulersWithLife(this)
            .map { BaseModel(it) }
            .subscribe({
                // A missing task_list is treated as an empty JSON array, giving an empty list.
                val dataList = it.data.jsonString("task_list") ?: "[]"
                val type = object : TypeToken<List<MixPhoto>>() {}.type
                // If TypeUtils reports a wildcard, the raw List type is used; otherwise its
                // wildcards are removed before Gson parses.
                val rawType: Type = if (type is ParameterizedType && TypeUtils.isWildcard(type)) {
                    type.rawType
                } else {
                    TypeUtils.removeTypeWildcards(type)
                }
                val mList: List<MixPhoto> = Gson().fromJson(dataList, rawType)
                // Only advanced on success, so a failed load-more retries the same page.
                page++
                val refreshLayout: RefreshLayout = this.findViewById(R.id.refresh_layout)
                // A refresh replaces the data and sets the title bar for empty or filled lists; a
                // load-more only appends.
                if (isRefresh) {
                    refreshLayout.setData(mList)
                    if (mList.isNotEmpty()) {
                        showListState()
                    } else {
                        showEmptyState()
                    }
                } else {
                    refreshLayout.addData(mList)
                }
                // The server's next_page flag decides whether more pages can be loaded.
                findViewById<RefreshLayout>(R.id.refresh_layout).updateHasMore(it.data.jsonBoolean("next_page"))
            }, {
                // On failure the page counter is left unchanged and the empty state is shown.
                it.printStackTrace()
                dismissDialog()
                showEmptyState()
            })
    }


    /**
     * Tapping select-all selects every deletable row and swaps the label to reset.
     */
    fun showSelectAllButton() {
        left.text = "全选"
        left.setOnClickListener {
            selectAll()
            showResetButton()
        }
    }

    /**
     * Tapping reset clears the selection and swaps the label back to select-all.
     */
    fun showResetButton() {
        left.text = "重置"
        left.setOnClickListener {
            clearSelection()
            showSelectAllButton()
        }
    }

    /**
     * Hides the title bar's left button and resets the right button text.
     */
    fun showEmptyState() {
        titleBar.hideLeftButton()
        titleBar.setRightButtonText("删除")
    }

    /**
     * Shows the right button with its delete text once there are rows.
     */
    fun showListState() {
        titleBar.showRightButton()
        titleBar.setRightButtonText("删除")
    }
}
