/*
 * Shows a paged, tabbed list of make-price orders and lets the user open, pay for or delete them.
 * initViews wires the list, tabs and title bar, loadOrders asks the presenter for a page, and the
 * presenter answers through showOrders, showDeleteResult and showOrderDetail. Deletion mode is
 * shared state, a flag plus a list of selected orders, read by row binding, title bar listeners
 * and loading alike. While it is on, refresh, load-more, row swiping and loading are all off, so
 * it has to be closed before the list can reload. Tapping a row branches on the order status:
 * re-query a closed order, pay a pending one, or open the report.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ralrevel.kotlin.modules.pay.OrderSureActivity
import com.ralrevel.kotlin.modules.pricetool.PriceToolFragment
import com.ralrevel.kotlin.util.goneView
import com.ralrevel.kotlin.util.showView
import com.ralrevel.price.R
import com.ralrevel.price.activity.MainActivity
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.data.MakePriceOrderInfo
import com.ralrevel.price.data.ValuationSheetInfo
import com.ralrevel.price.event.MainPagerEvent
import com.ralrevel.price.event.MakePriceEvent
import com.ralrevel.price.interfaces.DeleteCallBack
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.DensityUtils
import com.ralrevel.price.util.UIUtil
import com.daimajia.swipe.SwipeLayout
import com.daimajia.swipe.SwipeItemManager
import com.branerio.result.ActivityResultStarter
import com.google.android.material.tabs.TabLayout
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.retrofit.HttpUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.viewlibrary.refresh.RefreshEmptyView
import com.peldevia.viewlibrary.refresh.listener.OnLoadMoreListener
import com.peldevia.viewlibrary.refresh.listener.OnRefreshListener
import com.trello.rxlifecycle.android.ActivityEvent
import kotlinx.android.synthetic.main.activity_my_make_price_order.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import rx.functions.Action1

/**
 * Acts as the presenter's view and handles the delete callback; the presenter is created lazily
 * with this activity.
 */
class MyMakePriceOrderActivity : MVPActivity(), MakePriceView, DeleteCallBack {

    private val presenter by lazy {
        MakePricePresenter(this)
    }

    /**
     * One manager shared by every row's swipe layout, bound to each row as it is rendered.
     */
    lateinit var swipeManager: SwipeItemManager
    /**
     * Read by row binding, row taps and loadOrders, so toggling it changes how the whole list
     * behaves and draws.
     */
    var deletionMode = false
    /**
     * Holds the row objects themselves, so membership checks depend on MakePriceOrderInfo
     * equality.
     */
    private var selectedOrders = arrayListOf<MakePriceOrderInfo>()

    /**
     * Keeps the params of the order being paid for until the payment result arrives, because that
     * result is handled in a later callback.
     */
    private var selectedParams: String = ""

    override fun getLayoutId(): Int = R.layout.activity_my_make_price_order

    override fun initViews(savedInstanceState: Bundle?) {

        setTitleText("精准定价订单")

        swipeManager = SwipeItemManager()


        var emptyView = RefreshEmptyView(this)
        rl_refresh.listView?.setDividerHeight(dip(10f))
        rl_refresh.listView?.setDivider(resources.getDrawable(R.drawable.divider_linearlayout))
        // Pull-to-refresh reloads from the first page (refresh = true), while load-more asks for
        // the next page (refresh = false).
        rl_refresh.setAdapter(ListViewAdapter<MakePriceOrderInfo>(context)
                .setLayoutId(R.layout.item_my_make_price)
                .setConverter { holder, data -> bindViewDataSource(holder, data) })
                .setEmptyView(emptyView)
                .setRefreshListener(object : OnRefreshListener {
                    override fun onRefresh() {
                        loadOrders(true)
                    }
                })
                .setLoadMoreEnabled(true)
                .setLoadMoreListener(object : OnLoadMoreListener {
                    override fun LoadMore() {
                        loadOrders(false)
                    }
                })

        emptyView.setTitle("暂无订单记录"); emptyView.setImage(R.drawable.ic_no_make_price_order)

        tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            // Deletion mode is closed first because loadOrders returns early while it is on, and
            // the new tab would then never load.
            override fun onTabSelected(tab: TabLayout.Tab) {
                if (deletionMode) {
                    closeDeletion()
                }
                rl_refresh.showRefreshing()
                loadOrders(true)
            }

        })

        titleBar.initEditIcons()

        titleBar.setDeleteClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                enterDeletionMode()
            }
        })

        titleBar.setCancelClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                closeDeletion()
            }
        })
    }

    /**
     * Switches the list into multi-select, redraws it so checkboxes appear, and freezes paging
     * until closeDeletion runs.
     */
    private fun enterDeletionMode() {
        deletionMode = true
        showCheckAll()

        titleBar.showSelectMode()
        rl_refresh.adapter.refresh()

        tv_sure.visibility = View.VISIBLE
        // Joins the ids of the selected orders with commas, so orders "a" and "b" become "a,b". An
        // empty selection shows a message and sends no request.
        tv_sure.onClick {
            if (selectedOrders.size < 1) {
                showMessage("未选中订单")
            } else {
                val ids = selectedOrders.joinToString(",") { it.order_id }
                presenter?.deleteOrders(ids)
            }
        }


        // Paging stays off while selecting, so the rows that selectedOrders refers to stay the
        // same set.
        rl_refresh.setRefreshEnabled(false)
        rl_refresh.setLoadMoreEnabled(false)

    }

    /**
     * Undoes enterDeletionMode and drops the selection but does not reload; callers that need
     * fresh data call loadOrders afterwards.
     */
    override fun closeDeletion() {
        deletionMode = false
        titleBar.showDefaultMode()

        tv_sure.visibility = View.GONE

        clearSelectedOrders()
        rl_refresh.setRefreshEnabled(true)
        rl_refresh.setLoadMoreEnabled(true)
    }

    /**
     * Sets the title bar's select-all action to select every row and then switch the action to
     * reset, so showCheckAll and showReset alternate.
     */
    override fun showCheckAll() {
        titleBar.setSelectAllClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                selectAllOrders()
                showReset()
            }

        })
    }

    /**
     * Sets the action to clear the selection and then switch back to select-all.
     */
    override fun showReset() {
        titleBar.setResetClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                clearSelectedOrders()
                showCheckAll()
            }

        })
    }

    /**
     * The type argument is ignored, as it is in showDelete.
     */
    override fun hideDelete(type: String) {
        titleBar.hideDeleteButton()
    }

    override fun showDelete(type: String) {
        titleBar.showDeleteButton()
    }

    override fun initData() {
        rl_refresh.showRefreshing()
        loadOrders(true)
    }

    /**
     * Runs for each visible row on every adapter refresh, so checkbox state is rebuilt from
     * selectedOrders each time rather than kept in the view.
     */
    private fun bindViewDataSource(holder: ViewHelper, data: MakePriceOrderInfo) {
        holder.setText(R.id.model, data.model_name)
        holder.setText(R.id.order_num, "订单号 " + data.order_id)
        val state = holder.findView<TextView>(R.id.state)
        // Any status other than -4 and 1, including 2, shows the same label.
        when (data.status) {
            -4 -> state.text = "交易关闭"
            1 -> state.text = "待支付"
            2 -> state.text = "已支付"
            else -> state.text = "已支付"
        }

        // The status badge colours come from the order's colour strings, and Color.parseColor
        // throws if either one cannot be parsed.
        val drawable = GradientDrawable()
        drawable.cornerRadius = DensityUtils.dp2px(context, 5f).toFloat()
        drawable.setStroke(UIUtil.dp2pxInt(context, 1f), Color.parseColor(data.stroke_color))
        drawable.setColor(Color.parseColor(data.solid_color))

        state.setTextColor(Color.parseColor(data.stroke_color))
        state.backgroundDrawable = drawable

        holder.setText(R.id.date, data.format_time)

        val check = holder.findView<CheckBox>(R.id.select)
        if (deletionMode) {
            check.showView()
            check.isChecked = selectedOrders.contains(data)
        } else {
            check.goneView()
        }

        // Every row's swipe layout is bound to the shared manager.
        val swipelayout = holder.findView<SwipeLayout>(R.id.sl_message)
        swipeManager.bind(swipelayout)
        // Swiping is off in deletion mode, so the per-row delete button cannot be reached while
        // selecting.
        swipelayout.setSwipeEnabled(!deletionMode)

        holder.setOnClickListener(R.id.delete, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Deletes this single order right away, passing its id alone with no comma list.
                val ids = data.order_id
                presenter?.deleteOrders(ids)
            }
        })

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (deletionMode) {
                    if (!selectedOrders.contains(data)) {
                        selectedOrders.add(data)
                    } else {
                        selectedOrders.remove(data)
                    }

                    // With 3 rows loaded, tapping the third unselected row makes the count 3 == 3,
                    // so the title bar offers reset; deselecting one brings back select-all.
                    if (selectedOrders.size == rl_refresh.list.size) {
                        showReset()
                    } else {
                        showCheckAll()
                    }
                    // Redraws so each row's checkbox matches the updated selection.
                    rl_refresh.adapter.refresh()
                } else {
                    // A tap on a row that is swiped open only closes it, without opening the
                    // order.
                    if (swipelayout.openStatus == SwipeLayout.Status.Open) {
                        swipelayout.close(true)
                    } else {
                        onOrderClicked(data)
                    }
                }
            }
        })
    }


    /**
     * Status -4 leads to a confirm dialog, status 1 leads to payment, and any other status opens
     * the report straight away.
     */
    private fun onOrderClicked(item: MakePriceOrderInfo) {
        when (item.status) {
            -4 -> {
                // Confirming calls refreshOrderStatus, and the presenter's answer arrives in
                // showOrderDetail, which opens the report only on success.
                DialogBuilder2(context)
                        .hideTitleBar()
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                        .setMessageColor(R.color.gray_666666)
                        .setMessageSize(15f)
                        .setSureColor(R.color.blue_2a8cff)
                        .setSureText("确定")
                        .setSureListener(View.OnClickListener { view -> refreshOrderStatus(item) })
                        .create().show()
            }
            1 -> {
                selectedParams = item.params

                EventTracker(context)
                        .addPage("来源", "精准定价点击待支付订单")
                        .click("精准定价支付页")

                // The payment screen is started for a result. bindUntilEvent ends the subscription
                // at DESTROY, and errors are only printed.
                ActivityResultStarter.with(this)
                        .request(Intent(this, OrderSureActivity::class.java),
                                "type" to PriceToolFragment.getMakePriceType(),
                                "order_id" to item.order_id)
                        .compose(bindUntilEvent(ActivityEvent.DESTROY))
                        .subscribe(object : Action1<Any?> {
                            override fun call(data: Any?) {
                                // The result is cast to Intent, so a non-Intent result would throw
                                // here.
                                onPaySuccess(data as Intent)
                            }

                            fun onPaySuccess(data: Intent) {
                                EventTracker(context)
                                        .addPage("来源", "精准定价支付成功")
                                        .click("进入精准定价报告")

                                val intent = Intent(this@MyMakePriceOrderActivity, MakePriceActivity::class.java)
                                intent.putExtra("params", selectedParams)
                                intent.putExtra("isleft", true)
                                startActivity(intent)

                                // Reloads the list so the paid order shows its new status.
                                rl_refresh.refresh()
                            }
                        }, Action1<Throwable> { it.printStackTrace() })
            }
            else -> {
                EventTracker(context)
                        .addPage("来源", "精准定价订单列表页")
                        .click("进入精准定价报告")

                val intent = Intent(this, MakePriceActivity::class.java)
                intent.putExtra("params", item.params)
                intent.putExtra("isleft", true)
                startActivity(intent)
            }
        }
    }

    /**
     * Fetches the order's detail through the presenter, which replies through showOrderDetail.
     */
    fun refreshOrderStatus(item: MakePriceOrderInfo) {
        presenter?.loadOrderDetail(item.order_id)
    }

    /**
     * Posts the sticky events before starting MainActivity so its subscribers can still receive
     * them when they register later. CLEAR_TOP brings back an existing MainActivity instance
     * instead of stacking a new one.
     */
    fun openValuationReport(info: ValuationSheetInfo) {
        EventBus.getDefault().postSticky(info)
        EventBus.getDefault().post(MainPagerEvent(2))
        EventBus.getDefault().postSticky(MakePriceEvent())
        startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    /**
     * Passing true reloads from the first page and false asks for the next one. The call is
     * refused in deletion mode so that the list under the selection stays the same.
     */
    fun loadOrders(refresh: Boolean) {
        if (deletionMode) {
            Log.i(TAG, "in deletion mode,can't load data")
            return
        }

        // Tab 1 maps to "2", tab 2 maps to "1", and any other position, including -1 when no tab
        // is selected, maps to "0".
        val pageType = when (tab_layout.selectedTabPosition) {
            1 -> 2
            2 -> 1
            else -> 0
        }

        presenter!!.loadOrders(refresh, pageType.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun showOrderDetail(success: Boolean, data: ValuationSheetInfo) {
        if (success) {
            openValuationReport(data)
        }
    }

    /**
     * When success is true the list is replaced, otherwise the rows are appended. The title bar
     * delete button is then shown or hidden based on the resulting total row count.
     */
    override fun showOrders(success: Boolean, data: ArrayList<MakePriceOrderInfo>) {
        if (success) {
            rl_refresh.setData(data)
        } else {
            rl_refresh.addData(data)
        }

        if (rl_refresh.list.size > 0) {
            showDelete("")
        } else {
            hideDelete("")
        }

    }

    /**
     * Shows the shared network error, stops the spinner and puts the list into its request-error
     * state; msg is unused.
     */
    fun onLoadError(msg: String?) {
        HttpUtil.showError(context)
        rl_refresh.hideRefreshing()
        rl_refresh.onRequestError()
    }

    /**
     * closeDeletion must run before loadOrders, because loadOrders returns early while deletion
     * mode is still on.
     */
    override fun showDeleteResult(success: Boolean, data: String) {
        if (success) {
            closeDeletion()
            loadOrders(true)
            showMessage(data)
        } else {
            showMessage(data)
        }
    }

    fun selectAllOrders() {
        // Avoid duplicates when some orders were already selected
        selectedOrders.clear()
        // The adapter's list is cast to order items, so every row it holds is assumed to be a
        // MakePriceOrderInfo.
        selectedOrders.addAll(rl_refresh.list as List<MakePriceOrderInfo>)
        rl_refresh.adapter.refresh()
    }

    /**
     * Clears the selection and redraws so all checkboxes go unchecked.
     */
    fun clearSelectedOrders() {
        selectedOrders.clear()
        rl_refresh.adapter.refresh()
    }
}
