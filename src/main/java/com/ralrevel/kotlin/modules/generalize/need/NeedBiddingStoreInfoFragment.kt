/*
 * Hosts the screen for setting up or editing a bidding promotion: weekday selection, daily and
 * total budgets, and an optional ad choice. The host must call bindData once the views exist.
 * bindData fills the form from an AdsTypeBean and keeps any existing bid in biddingInfo.
 * submitBidding validates the input, checks the coin amount supplied by checkedGeneralizeStatus,
 * and then either opens a confirm dialog or calls the presenter directly. The adapters' click
 * handlers change selectedDates, adsId and selectedAdsPosition, and submitBidding reads them. The
 * presenter reports back through onBiddingSuccess.
 */
package com.ralrevel.kotlin.modules.generalize.need

import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralrevel.kotlin.modules.generalize.checkedGeneralizeStatus
import com.ralrevel.kotlin.modules.generalize.my.MyGeneralizeActivity
import com.ralrevel.kotlin.modules.pay.GoldRechargeActivity
import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import com.ralrevel.kotlin.util.strikethrough
import com.ralrevel.kotlin.util.toColorFontByName
import com.ralrevel.price.R
import com.ralrevel.price.component.ItemColorDecoration
import com.ralrevel.price.data.generalize.BiddingInfo
import com.ralrevel.price.data.generalize.NeedGeneralizeBiddingInfo
import com.ralrevel.price.modules.MvpFragment
import com.peldevia.adapterlibrary.adapter.RBAdapter
import com.peldevia.adapterlibrary.api.ItemConverter
import com.peldevia.adapterlibrary.api.ViewHelper
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.LoginUtils
import kotlinx.android.synthetic.main.fragment_need_bidding_store_info.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class NeedBiddingStoreInfoFragment : MvpFragment(), BiddingView {

    /**
     * Set only by bindData; submitBidding reads it, so calling submit before bindData throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adsType: NeedGeneralizeBiddingInfo.AdsTypeBean

    /**
     * Null means no bid exists yet, which sends submitBidding down the "add" path; otherwise it is
     * compared with the newly built bid using BiddingInfo's own equality.
     */
    private var biddingInfo: BiddingInfo? = null               // 已有的竞价信息

    private var selectedType: String = ""                       // 选中的推广类型

    private var adsId = ""                                      // 选中的广告id

    /**
     * Holds the weekday labels exactly as the grid shows them. After bindData the order is decode
     * order, and later taps append to the end.
     */
    private val selectedDates = ArrayList<String>()             // 选中的日期

    /**
     * Index into rv_ads' data of the highlighted ad, used to clear the old highlight when another
     * row is tapped.
     */
    private var selectedAdsPosition: Int = 0                    // 选中的广告列表索引

    private lateinit var presenter: BiddingPresenter

    override fun getLayoutId(): Int = R.layout.fragment_need_bidding_store_info

    override fun initData() {}
    /**
     * The presenter is created before the base initView runs, and bindData relies on it through
     * decodeBiddingDates.
     */
    override fun initView() { initPresenter(); super.initView() }
    fun initPresenter() {
        this.presenter = BiddingPresenter(this)
    }

    override fun initViews() {
        // Four columns for seven days gives two rows (4 + 3); the grid's own vertical scrolling is
        // turned off.
        rv_bidding_time.layoutManager =
                object : GridLayoutManager(context, 4) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        rv_bidding_time.addItemDecoration(ItemColorDecoration(requireActivity().dip(10)))
        rv_bidding_time.adapter = RBAdapter<String>(context)
                .setLayoutId(R.layout.item_bidding_time)
                .withData(arrayListOf("周一", "周二", "周三", "周四", "周五", "周六", "周日"))
                .setConverter(object : ItemConverter<String> {
                    // Runs on every bind. Selection is derived from selectedDates, so a rebind
                    // after notifyDataSetChanged restores the marks.
                    override fun convert(holder: ViewHelper, item: String?) {
                        val day = item!!
                        holder.itemView.isSelected = selectedDates.contains(day)
                        holder.setText(R.id.tv_bidding_time, day)
                        val gou = holder.findView<View>(R.id.gou)
                        gou.visibility = if (holder.itemView.isSelected) View.VISIBLE else View.INVISIBLE
                        // Updates the list and the view state together, so the tick matches
                        // selectedDates without a rebind.
                        holder.itemView.onClick {
                            if (holder.itemView.isSelected) {
                                selectedDates.remove(day)
                            } else {
                                selectedDates.add(day)
                            }
                            holder.itemView.isSelected = !holder.itemView.isSelected
                            gou.visibility = if (holder.itemView.isSelected) View.VISIBLE else View.INVISIBLE
                        }
                    }
                })

        rv_ads.layoutManager =
                object : LinearLayoutManager(context) {
                    override fun canScrollVertically(): Boolean {
                        return false
                    }
                }
        rv_ads.addItemDecoration(ItemColorDecoration(requireActivity().dip(1), ContextCompat.getColor(context!!, R.color.gray_cccccc)))
        rv_ads.adapter = RBAdapter<NeedGeneralizeBiddingInfo.AdsBean>(context)
                .setLayoutId(R.layout.item_ads_text)
                .withData(ArrayList<NeedGeneralizeBiddingInfo.AdsBean>())
                .setConverter(object : ItemConverter<NeedGeneralizeBiddingInfo.AdsBean> {
                    override fun convert(holder: ViewHelper, item: NeedGeneralizeBiddingInfo.AdsBean?) {
                        val ads = item!!
                        val textView = holder.findView<TextView>(R.id.tv_ads_text)
                        val drawable = ContextCompat.getDrawable(mContext, R.drawable.selector_ads_text_left)
                        // setCompoundDrawables uses the drawable's bounds as given, so they must
                        // be set to 20dp square here.
                        drawable!!.setBounds(0, 0, requireActivity().dip(20), requireActivity().dip(20))
                        textView.setCompoundDrawables(drawable, null, null, null)
                        textView.text = ads.name
                        // indexOf relies on AdsBean equality, so equal duplicate entries resolve
                        // to the first index.
                        val position = (rv_ads.adapter as RBAdapter<NeedGeneralizeBiddingInfo.AdsBean>).data.indexOf(ads)
                        // The highlight comes from adsId, and any rebind of the chosen row records
                        // its index in selectedAdsPosition.
                        holder.itemView.isSelected = adsId == ads.id
                        if (holder.itemView.isSelected) {
                            selectedAdsPosition = position
                        }
                        holder.itemView.onClick {
                            // If the previous row is on screen its highlight is cleared directly.
                            // Otherwise it is rebound, and by then adsId has changed, so it binds
                            // as unselected.
                            val prevHolder = rv_ads.findViewHolderForLayoutPosition(selectedAdsPosition)
                            if (prevHolder != null) {
                                prevHolder.itemView.isSelected = false
                            } else {
                                rv_ads.adapter!!.notifyItemChanged(selectedAdsPosition)
                            }
                            adsId = ads.id
                            selectedAdsPosition = position
                            holder.itemView.isSelected = true
                        }
                    }
                })
    }

    /**
     * Must run after initViews, because it writes into both adapters and the form views.
     */
    fun bindData(adsType: NeedGeneralizeBiddingInfo.AdsTypeBean, dealerInfo: NeedGeneralizeBiddingInfo.DealerInfoBean,
                 ads: List<NeedGeneralizeBiddingInfo.AdsBean>, selectedType: String) {
        this.selectedType = selectedType
        this.adsType = adsType
        // 转换为相应类型
        if (adsType.bidding_id.isNotEmptyStr()) {
            biddingInfo = BiddingInfo()
            biddingInfo!!.total_coin = adsType.bidding_total
            biddingInfo!!.bids_coin = adsType.bidding_coin
            biddingInfo!!.bids_id = adsType.bidding_id
            biddingInfo!!.bids_dates = adsType.bidding_dates
            biddingInfo!!.ads_id = adsType.ads_id
            biddingInfo!!.bids_type = adsType.type
        } else {
            biddingInfo = null
        }
        tv_tip.visibility = if (adsType.desc.isNotEmptyStr()) View.VISIBLE else View.GONE
        tv_tip.text = adsType.desc
        // Shows the minimum bid followed by the original price, struck through and greyed,
        // rendered through Html.fromHtml.
        tv_price.text = Html.fromHtml("当前最低竞价：${adsType.min_bidding_coin} ${"原价（${adsType.origin_bidding_coin.toString().strikethrough()})".toColorFontByName("#999999")}")
        // A stored "0" is shown as an empty field, so the user must enter a value or the
        // empty-field check in submitBidding stops the submit.
        et_day_price.setText(if (adsType.bidding_coin == "0") "" else adsType.bidding_coin)
        et_all_price.setText(if (adsType.bidding_total == "0") "" else adsType.bidding_total)
        // Store details are filled only for a logged-in user; otherwise these views keep whatever
        // they held before.
        if (LoginUtils.isLoggedIn(context)) {
            tv_store_city.text = dealerInfo.city_name
            tv_store_name.text = dealerInfo.shop_name
            // With no ad id the on-sale car count is shown; with one, the contact name and phone
            // are shown instead.
            if (adsType.ads_id.isEmptyStr()) {
                ll_user_name.visibility = View.GONE
                ll_tel_num.visibility = View.GONE
                ll_car_count.visibility = View.VISIBLE
                tv_car_count.text = "${dealerInfo.onsale_count}辆在售"
            } else {
                ll_car_count.visibility = View.GONE
                ll_user_name.visibility = View.VISIBLE
                ll_tel_num.visibility = View.VISIBLE
                tv_user_name.text = dealerInfo.user_name
                tv_tel_num.text = dealerInfo.tel
            }
            // Brands are joined with a trailing space after each, so ["A","B"] becomes "A B ".
            var brands = ""
            dealerInfo.brands.forEach {
                brands += "$it "
            }
            tv_all_brands.text = brands
        }
        // The ad list is shown only when there is both an ad id and a non-empty list. In either
        // branch adsId follows adsType.ads_id.
        if (adsType.ads_id.isNotEmptyStr() && ads.isNotEmpty()) {
            ll_ads.visibility = View.VISIBLE
            adsId = adsType.ads_id
            (rv_ads.adapter as RBAdapter<NeedGeneralizeBiddingInfo.AdsBean>).setData(ads)
        } else {
            ll_ads.visibility = View.GONE
            adsId = adsType.ads_id ?: ""
        }
        // Replaces the previous selection rather than merging with it, then refreshes the grid so
        // every cell rebinds from the new list.
        selectedDates.clear()
        selectedDates.addAll(presenter.decodeBiddingDates(adsType.bidding_dates))
        rv_bidding_time.adapter!!.notifyDataSetChanged()
    }

    /**
     * Checks run in a fixed order: the hour, the empty fields, then inside the callback the
     * minimum bid, daily versus total, and the coin amount.
     */
    fun submitBidding() {
        // Hours 22 and 23 are rejected.
        if (presenter.currentHour() >= 22) {
            showError("竞价时间为0:00-22:00，请于0:00之后参与竞价")
            return
        }
        val dayPrice = et_day_price.text.toString()
        if (dayPrice.isEmptyStr()) {
            showError("请输入每日竞价预算")
            return
        }
        val allPrice = et_all_price.text.toString()
        if (allPrice.isEmptyStr()) {
            showError("请输入竞价总预算")
            return
        }
        // it is compared with the total budget as the available coins. Example: day 50, total 300,
        // minimum 30, it 200 passes the first two checks and then opens the insufficient-coin
        // dialog.
        checkedGeneralizeStatus {
            if (dayPrice.toFloat() < adsType.min_bidding_coin.toFloat()) {
                showError("每日竞价必须大于${adsType.min_bidding_coin}")
                return@checkedGeneralizeStatus
            }
            if (dayPrice.toFloat() > allPrice.toFloat()) {
                showError("竞价总预算必须大于每日竞价预算")
                return@checkedGeneralizeStatus
            }
            if (allPrice.toFloat() > it.toFloat()) {
                showInsufficientCoinDialog()
                return@checkedGeneralizeStatus
            }

            // Built with the same fields bindData copies, so the equality check below can detect
            // an unchanged form.
            val bidding = BiddingInfo()
            bidding.ads_id = adsId
            bidding.bids_coin = dayPrice
            bidding.total_coin = allPrice
            bidding.bids_dates = presenter.encodeBiddingDates(selectedDates)
            bidding.bids_id = adsType.bidding_id
            bidding.bids_type = adsType.type
            // Stops when the built bid equals the snapshot taken in bindData.
            if (bidding == biddingInfo) {
                showError("竞价信息未改变")
                return@checkedGeneralizeStatus
            }
            if (biddingInfo == null) {
                showDeductDialog("add", bidding)
                return@checkedGeneralizeStatus
            }
            // Old total minus new total. Old 300 and new 500 give -200, which opens a pay dialog
            // for "200". Old 500 and new 300 give 200, which is submitted directly with no dialog.
            // Equal totals give 0 and take the direct path.
            val priceChange = biddingInfo!!.total_coin.toFloat() - bidding.total_coin.toFloat()
            if (priceChange < 0) {
                // toInt truncates, so a difference of -150.5 is shown as "150".
                showPayDialog("edit", Math.abs(priceChange).toInt().toString(), bidding)
                return@checkedGeneralizeStatus
            }
            presenter.submitBidding("edit", bidding, priceChange)
        }
    }

    /**
     * On confirm it submits without a price change argument, unlike the direct edit path.
     */
    private fun showPayDialog(action: String, amount: String, info: BiddingInfo) {
        DialogBuilder2(context).setMessage("您当前需要支付${amount}个金币，确定支付吗？").hideTitleBar().setCancelText("取消")
                .setSureText2("确定").setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                .setSureColor(R.color.blue_2a8cff).setSureListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        presenter.submitBidding(action, info)
                    }
                }).create().show()
    }

    /**
     * Asks to confirm deducting the whole total, which is used for a first bid.
     */
    private fun showDeductDialog(action: String, info: BiddingInfo) {
        DialogBuilder2(context).setMessage("确认扣除${info.total_coin}个金币？").hideTitleBar().setCancelText("取消")
                .setSureText2("确定").setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                .setSureColor(R.color.blue_2a8cff).setSureListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        presenter.submitBidding(action, info)
                    }
                }).create().show()
    }

    /**
     * Only leads to the recharge screen; the bid is not submitted, so the user has to submit again
     * afterwards.
     */
    private fun showInsufficientCoinDialog() {
        DialogBuilder2(context).setMessage("金币余额不足").hideTitleBar().setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                .setCancelText("取消").setSureText2("去充值").setSureColor(R.color.blue_2a8cff).setSureListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        requireActivity().startActivity<GoldRechargeActivity>()
                    }
                }).create().show()
    }

    override fun dismissDialog() {
    }

    /**
     * Records two tracking events, then opens MyGeneralizeActivity on pager "1" carrying the
     * current selectedType.
     */
    override fun onBiddingSuccess() {
        EventTracker(context).putProperty("来源", "我要推广_竞价推广").track("进入我的推广_竞价推广")
        EventTracker(context).putProperty("来源", "立即竞价").track("竞价推广支付成功")
        context!!.startActivity<MyGeneralizeActivity>("pager" to "1", "selectedType" to selectedType)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
