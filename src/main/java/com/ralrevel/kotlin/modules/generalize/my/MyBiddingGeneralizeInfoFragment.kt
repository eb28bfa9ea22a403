/*
 * Shows the user's bidding-promotion details for one ad type. showBiddingInfo fills labels for the
 * date, minimum bid, rank and budgets, and lists past successful bids in a list that does not
 * scroll. Its buttons open a store detail web page, a recharge dialog and a transfer-out dialog.
 * Each dialog checks the typed coin amount before passing it to the presenter's addCoin or
 * subtractCoin. The presenter is created in initView, and when coins change, onCoinChanged asks
 * the parent fragment to reload.
 */
package com.ralrevel.kotlin.modules.generalize.my

import android.app.Dialog
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.modules.auth.AuthHelper
import com.ralrevel.kotlin.modules.generalize.checkedGeneralizeStatus
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.toColorFontByName
import com.ralrevel.kotlin.util.toHtml
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.generalize.MyGeneralizeBiddingInfo
import com.ralrevel.price.modules.MvpFragment
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder
import com.peldevia.utillibrary.EventTracker
import kotlinx.android.synthetic.main.fragment_my_bidding_generalize_info.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.sdk27.coroutines.onClick

class MyBiddingGeneralizeInfoFragment : MvpFragment(), GeneralizeMyView {

    override fun initViews() {
        rv_buy_his.apply {
            // Vertical scrolling is turned off here, so the list does not respond to scroll
            // gestures itself.
            layoutManager = object : LinearLayoutManager(this@MyBiddingGeneralizeInfoFragment.context) {
                //					禁止滚动
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            // Adds a divider 1dp high between rows; dip converts the value to pixels for the
            // screen density.
            rv_buy_his.addItemDecoration(
                ItemColorDecoration(
                    requireActivity().dip(1),
                    ContextCompat.getColor(this@MyBiddingGeneralizeInfoFragment.context!!, R.color.gray_cccccc)
                )
            )
            // The adapter starts with no data. showBiddingInfo later casts it back to RBAdapter
            // and fills it, so this assignment must happen before that call.
            rv_buy_his.adapter = RBAdapter<MyGeneralizeBiddingInfo.BidsSucRecord>(this@MyBiddingGeneralizeInfoFragment.context)
                .setLayoutId(R.layout.item_bidding_generalize_buy_his)
                .setConverter(BidsRecordConverter)
        }
    }

    /**
     * Stays null until setParentFragment is called; until then onCoinChanged does nothing.
     */
    private var parentFragment: MyBiddingGeneralizeFragment? = null
    fun setParentFragment(parentFragment: MyBiddingGeneralizeFragment) {
        this.parentFragment = parentFragment
    }

    /**
     * After a recharge or transfer changes the coins, the parent reloads and can call
     * showBiddingInfo again with fresh values.
     */
    override fun onCoinChanged() {
        parentFragment?.reloadData()
    }

    fun showBiddingInfo(
        biddingTimes: String,
        biddingInfo: MyGeneralizeBiddingInfo.AdsTypeBean,
        bidsRecord: List<MyGeneralizeBiddingInfo.BidsSucRecord>
    ) {
        tv_bidding_date.text = biddingTimes
        // Each call to showBiddingInfo sets new click listeners over the old ones, so the handlers
        // always use the latest biddingInfo.
        tv_my_store.onClick {
            AuthHelper.checkPermission(mContext, this@MyBiddingGeneralizeInfoFragment, 7) {
                // The source label joins name_fir and name_sec. The event name picks one of two
                // labels depending on whether name_fir contains "二手车".
                EventTracker(mContext)
                    .put("来源", "我的推广_竞价推广_${biddingInfo.name_fir}${biddingInfo.name_sec}")
                    .track("进入${if (biddingInfo.name_fir.contains("二手车"))"个人版" else "专业版"}专业版推广店铺详情")
                AnkoInternals.internalStartActivity(requireActivity(), SimpleWebViewActivity::class.java, arrayOf("url" to biddingInfo.detail_url))
            }
        }
        tv_bidding_time.text = "竞价时间：${presenter.formatBiddingDates(biddingInfo.bidding_dates)}"
        tv_low_price.text = "当前最低竞价金额：${biddingInfo.min_bidding_coin}金币"
        // A rank of "" or "0" means the user is not bidding. Then the label shows "未参与竞价" in
        // orange and the recharge button is hidden. A rank of "3" shows "第3位" and shows the
        // button.
        if (biddingInfo.rank.isNotEmptyStr() && biddingInfo.rank != "0") {
            tv_my_ranking.text = "我的实时竞价排名：第${biddingInfo.rank}位"
            tv_recharge_gold.visibility = View.VISIBLE
            tv_recharge_gold.onClick {
                // The string checkedGeneralizeStatus hands to this block is passed on as leftCoin,
                // the balance that the recharge input is compared against.
                checkedGeneralizeStatus {
                    EventTracker(context).put("来源", "我的推广_竞价推广").track("充值竞价总预算")
                    val type = biddingInfo.type
                    showRechargeDialog(type, it)
                }
            }
        } else {
            tv_my_ranking.text =
                ("我的实时竞价排名：" + "未参与竞价".toColorFontByName("#FF6600")).toHtml()
            tv_recharge_gold.visibility = View.GONE
        }
        // An empty bidding_coin leaves this label with no value. An empty total on the next lines
        // shows "0金币" instead.
        val myDayPrice = if (!biddingInfo.bidding_coin.isEmptyStr()) "${biddingInfo.bidding_coin}金币" else ""
        tv_my_day_price.text = "我的每日竞价预算：$myDayPrice"
        tv_my_all_price.text = "我的竞价总预算：${if (biddingInfo.bidding_total.isEmptyStr()) "0金币" else "${biddingInfo.bidding_total}金币"}"
        // The transfer-out button appears only when there is a positive total. For example, "12.5"
        // shows it, while "" or "0" hides it.
        if (biddingInfo.bidding_total.isNotEmptyStr() && biddingInfo.bidding_total.toFloat() > 0) {
            tv_recall_gold.visibility = View.VISIBLE
            tv_recall_gold.onClick {
                EventTracker(context).put("来源", "我的推广_竞价推广").track("转出竞价总预算")
                val type = biddingInfo.type
                showTransferDialog(type, biddingInfo.bidding_total)
            }
        } else {
            tv_recall_gold.visibility = View.GONE
        }
        // With no records, the list is hidden and the no-data view is shown instead.
        if (bidsRecord.isNotEmpty()) {
            rv_buy_his.visibility = View.VISIBLE
            ll_no_data.visibility = View.GONE
            (rv_buy_his.adapter as RBAdapter<*>)
                .withData(bidsRecord)
                .refresh()
        } else {
            ll_no_data.visibility = View.VISIBLE
            rv_buy_his.visibility = View.GONE
        }
    }

    /**
     * Uses the same layout as the recharge dialog; only the input hint differs.
     */
    private fun showTransferDialog(type: String, biddingTotal: String) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_generalize_recharge_gold, null)
        val etInput = (view.findViewById<View>(R.id.et_recharge_gold) as EditText).apply { hint = "请输入转出竞价总预算" }
        DialogBuilder(context)
            .setTitle("转出竞价总预算")
            .setMessageGravity(Gravity.CENTER)
            .setContentView(view)
            .setSureColor(R.color.blue_2a8cff)
            .setSureCallback(object : DialogBuilder.SureCallback {
                override fun onSure(dialog: Dialog) {
                    val inputCoin = etInput.text.toString()
                    // The checks run in order: empty input, then non-numeric input, then too large
                    // an amount. The third check converts the input to a number only after the
                    // second has ruled out text that is not a number. If biddingTotal is "50", an
                    // input of "60" shows an error, while "30" calls subtractCoin and closes the
                    // dialog. On an error, the dialog stays open.
                    when {
                        inputCoin.isEmptyStr() -> showError("请输入转出竞价总预算")
                        inputCoin.toFloatOrNull() == null -> showError("请输入转出竞价总预算")
                        inputCoin.toFloat() > biddingTotal.toFloat() -> showError("转出的总预算大于剩余的总预算")
                        else -> {
                            presenter.subtractCoin(type, inputCoin)
                            dialog.dismiss()
                        }
                    }
                }
            })
            .setSureText("转出")
            .setCancelText("取消")
            .create()
            .show()
    }

    private fun showRechargeDialog(type: String, leftCoin: String) {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_generalize_recharge_gold, null)
        val etInput = view.findViewById<View>(R.id.et_recharge_gold) as EditText
        DialogBuilder(context)
            .setTitle("充值竞价总预算")
            .setMessageGravity(Gravity.CENTER)
            .setContentView(view)
            .setSureColor(R.color.blue_2a8cff)
            .setSureCallback(object : DialogBuilder.SureCallback {
                override fun onSure(dialog: Dialog) {
                    val inputCoin = etInput.text.toString()
                    // If leftCoin is "20", an input of "30" opens the low-balance dialog over this
                    // one, which stays open. An input of "20" is allowed and calls addCoin.
                    when {
                        inputCoin.isEmptyStr() -> showError("请输入充值竞价总预算")
                        inputCoin.toFloatOrNull() == null -> showError("请输入充值竞价总预算")
                        leftCoin.toFloat() < inputCoin.toFloat() -> showInsufficientBalanceDialog()
                        else -> {
                            presenter.addCoin(type, inputCoin)
                            dialog.dismiss()
                        }
                    }
                }
            })
            .setSureText("充值")
            .setCancelText("取消")
            .create()
            .show()
    }

    /**
     * Tapping the confirm button opens GoldRechargeActivity with no extras.
     */
    private fun showInsufficientBalanceDialog() {
        DialogBuilder(context)
            .hideTitleBar()
            .setMessage("金币余额不足")
            .setSureColor(R.color.blue_2a8cff)
            .setSureListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    AnkoInternals.internalStartActivity(requireActivity(), GoldRechargeActivity::class.java, arrayOf())
                }
            })
            .setSureText("充值")
            .setCancelText("取消")
            .create()
            .show()
    }

    override fun getLayoutId(): Int = R.layout.fragment_my_bidding_generalize_info

    /**
     * Set by initPresenter. If showBiddingInfo or a dialog callback ran before that, reading this
     * property would throw UninitializedPropertyAccessException.
     */
    private lateinit var presenter: GeneralizeMyPresenter

    override fun initData() {}
    /**
     * The presenter is created before the superclass's initView runs.
     */
    override fun initView() { initPresenter(); super.initView() }
    fun initPresenter() {
        presenter = GeneralizeMyPresenter(this)
    }

    /**
     * Left empty, so this view does nothing when asked to dismiss a dialog.
     */
    override fun dismissDialog() {
    }


    /**
     * A stateless object, so one instance serves every row the adapter binds.
     */
    private object BidsRecordConverter : ItemConverter<MyGeneralizeBiddingInfo.BidsSucRecord> {

        override fun convert(helper: ViewHelper, item: MyGeneralizeBiddingInfo.BidsSucRecord) {
            bindRecord(helper, item)
        }

        /**
         * Each row shows the time and type as given, and the coin count with "金币" appended.
         */
        fun bindRecord(helper: ViewHelper, record: MyGeneralizeBiddingInfo.BidsSucRecord) {
            helper.setText(R.id.tv_buy_time, record.time)
            helper.setText(R.id.tv_buy_price, record.coin + "金币")
            helper.setText(R.id.tv_bidding_type, record.type)
        }

    }
}
