/*
 * Shows a pull-to-refresh, paged list of query history records and lets the user delete them,
 * either one row at a time by swiping or several at once in a selection mode. The presenter loads
 * pages and deletes records by id, and reports back through showLists, onLoadFailed and
 * onDeleteSucceeded. The flag inDeletionMode and the list selectedItems are shared by the title
 * bar handlers, row binding and the confirm button. While the flag is set, loading is blocked so
 * the list cannot change under the selection.
 */
package com.ralrevel.kotlin.modules.illegal

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CheckBox
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.pick
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.data.Illegal
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.chenenyu.router.Router
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.peldevia.adapterlibrary.adapter.PositionListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import kotlinx.android.synthetic.main.activity_illegal_order.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk25.coroutines.onClick

class IllegalOrderActivity : MVPActivity(), IllegalView, DeleteCallBack {

    /**
     * Created on first use with this activity as its view; it receives loadLists and deleteIds
     * calls.
     */
    private val presenter: IllegalPresenter by lazy {
        IllegalPresenter(this)
    }
    lateinit var mSwipeManager: SwipeItemManager

    /**
     * Read by loadData, initData and row binding, so rows must be rebound after it changes.
     */
    var inDeletionMode = false

    /**
     * Holds the beans picked in selection mode, and also the single bean of a swipe delete, so
     * that onDeleteSucceeded can remove whatever was deleted.
     */
    private var selectedItems: ArrayList<Illegal.ListsBean> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.activity_illegal_order
    }


    override fun initViews(savedInstanceState: Bundle?) {
        val intent1 = intent.getStringExtra("title")
        setTitleText(pick(isEmptyStr(intent1), "违章查询历史记录", intent1))

        mSwipeManager = SwipeItemManager()
        val mEmptyView = RefreshEmptyView(this)
        rl_refresh.listView.dividerHeight = dip(10f)
        rl_refresh.listView.divider = resources.getDrawable(R.drawable.divider_linearlayout)
        // Rows are bound by bindViewDataSource. A pull refresh reloads from the start (true), and
        // load more appends the next page (false).
        rl_refresh.setAdapter(PositionListViewAdapter<Illegal.ListsBean>(context)
                .setLayoutId(R.layout.item_illegal_order)
                .setConverter { h, item, pos -> bindViewDataSource(h as Holder, item, pos) })
                .setEmptyView(mEmptyView).setRefreshListener {
                    loadData(true)
                }.setLoadMoreEnabled(true).setLoadMoreListener {
                    loadData(false)
                }

        mEmptyView.setEmptyText("暂无违章查询历史记录").setEmptyImage(R.drawable.img_no_data)

        // Long press copies the row's VIN to the clipboard, and returning true consumes the press
        // so the row's click does not also fire.
        rl_refresh.listView.setOnItemLongClickListener { _, _, position, _ ->
            val clip = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData = ClipData.newPlainText("text", (rl_refresh.list[position] as Illegal.ListsBean).vin)
            // 将ClipData内容放到系统剪贴板里。
            clip.primaryClip = mClipData
            ToastUtil2.show(context, "VIN已复制")
            return@setOnItemLongClickListener true
        }

        titleBar.initEditIcons()
        titleBar.setDeleteClickListener {
            enterDeletionMode()
        }
        titleBar.setCancelClickListener {
            closeDeletion()
        }
    }

    /**
     * The flag is set before the adapter refresh so that rebound rows show checkboxes and have
     * swiping disabled.
     */
    private fun enterDeletionMode() {
        inDeletionMode = true
        showCheckAll()
        titleBar.showSelectMode()
        rl_refresh.adapter.refresh()
        tv_sure.visibility = View.VISIBLE
        tv_sure.onClick {
            // The size check also guards reduce, which throws on an empty list.
            if (selectedItems.size < 1)
                showMessage("未选中查询记录")
            else {
                // 拼接选中记录的 check_id，以逗号分隔
                val reduce = selectedItems.map { it.check_id }.reduce { joined: String, id: String ->
                    joined + ',' + id
                }
                presenter.deleteIds(reduce)
            }
        }
        // Refresh and load more are turned off so the list stays fixed while items are selected.
        rl_refresh.setRefreshEnabled(false)
        rl_refresh.setLoadMoreEnabled(false)
    }

    override fun closeDeletion() {
        // The flag must be cleared before the loadData call below, because loadData returns early
        // in selection mode.
        inDeletionMode = false
        titleBar.showDefaultMode()
        tv_sure.visibility = View.GONE
        clearSelection()
        rl_refresh.setRefreshEnabled(true)
        rl_refresh.setLoadMoreEnabled(true)
        // Reloads when nothing is left, for example after deleting every row.
        if (rl_refresh.list.size == 0) {
            this.loadData(true)
        }
    }

    /**
     * showCheckAll and showReset swap the same title button's action between selecting all rows
     * and clearing the selection.
     */
    override fun showCheckAll() {
        titleBar.setSelectAllClickListener {
            selectAll()
            showReset()
        }
    }

    override fun showReset() {
        titleBar.setResetClickListener {
            clearSelection()
            showCheckAll()
        }
    }

    override fun hideDelete(type: String) {
        titleBar.hideDeleteButton()
    }

    override fun showDelete(type: String) {
        titleBar.showDeleteButton()
    }


    override fun initData() {
        // Skipped in selection mode so that returning to the screen does not reload and wipe the
        // selection.
        if (inDeletionMode) return
        rl_refresh.showRefreshing()
        loadData(true)
    }

    override fun onResume() {
        super.onResume()
        initData()
    }


    private fun bindViewDataSource(helper: Holder, bean: Illegal.ListsBean, position: Int) {
        helper.setText(R.id.tv_license_num, bean.license_no)
        helper.setText(R.id.tv_engine_num, "发动机号 ${bean.engine_no}")
        helper.setText(R.id.tv_vin, "VIN ${bean.vin}")
        helper.setText(com.peldevia.amoycar.R.id.tv_date, bean.check_time)
        val img_ener: View = helper.getView(R.id.img_new_energy)
        if (bean.is_green == 1) {
            img_ener.showView()
        } else {
            img_ener.goneView()
        }
        val select: CheckBox = helper.getView(R.id.select)
        // Checkbox state follows membership in selectedItems, so every change to the selection
        // needs an adapter refresh.
        if (inDeletionMode) {
            select.showView()
            select.isChecked = selectedItems.contains(bean)
        } else {
            select.goneView()
        }
        val slideLayout: SwipeLayout = helper.getView(R.id.sl_message)
        mSwipeManager.bind(slideLayout)
        slideLayout.isSwipeEnabled = !inDeletionMode
        // Adds the bean before deleting so that removeSelectedItems drops it once the delete
        // succeeds.
        helper.setOnClickListener(R.id.delete) {
            selectedItems.add(bean)
            presenter.deleteIds(bean.check_id)
        }
        helper.itemView.setOnClickListener {
            if (inDeletionMode) {
                if (!selectedItems.contains(bean)) {
                    selectedItems.add(bean)
                } else {
                    selectedItems.remove(bean)
                }
                // With 3 rows and 2 already selected, tapping the third makes the size 3 == 3, so
                // the button turns into reset.
                if (selectedItems.size == rl_refresh.list.size) {
                    showReset()
                } else {
                    showCheckAll()
                }
                rl_refresh.adapter.refresh()
            } else {
                // A tap on an open swipe row only closes it and does not open the result page.
                if (slideLayout.openStatus == SwipeLayout.Status.Open) {
                    slideLayout.close(true)
                } else {
                    openResultPageInternal(bean)
                }
            }
        }
    }

    private fun openResultPageInternal(data: Illegal.ListsBean) {

        // Records the event before routing to the record's result_url.
        EventTracker(context).put("来源", "点击查询历史订单").track("进入违章查询结果页")

        val url = data.result_url
        Router.build(url)
                .go(this)
    }

    fun loadData(isRefresh: Boolean) {
        if (inDeletionMode) {
            Log.i(TAG, "in deletion mode,can't load data")
            return
        }
        presenter.loadLists(isRefresh)
    }

    fun removeSelectedItems() {
        // Removes the beans from the adapter's list only. The selection itself is cleared later,
        // when closeDeletion calls clearSelection.
        for (item in selectedItems) {
            rl_refresh.list.remove(item)
        }
    }

    fun selectAll() {
        selectedItems.clear()
        // Replaces any partial selection with a copy of every loaded row.
        selectedItems.addAll(rl_refresh.list as List<Illegal.ListsBean>)
        rl_refresh.adapter.refresh()
    }

    fun clearSelection() {
        selectedItems.clear()
        rl_refresh.adapter.refresh()
    }

    override fun showLists(isRefresh: Boolean, info: List<Illegal.ListsBean>) {
        // A refresh replaces the list and a later page is appended. The delete button is shown
        // only while rows exist.
        if (isRefresh) {
            rl_refresh.setData(info)
        } else {
            rl_refresh.addData(info)
        }
        if (rl_refresh.list.size > 0) {
            showDelete("")
        } else {
            hideDelete("")
        }
    }

    override fun onLoadFailed() {
        rl_refresh.onRequestError()
    }

    override fun onDeleteSucceeded() {
        // Rows are removed before closeDeletion so that its empty-list check sees the size after
        // the delete.
        removeSelectedItems()
        closeDeletion()
        showToast("删除成功")
    }

}
