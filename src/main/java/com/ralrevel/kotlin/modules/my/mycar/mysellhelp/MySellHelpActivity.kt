/*
 * Shows the user's sell-help records in a refreshable list and can turn one record into a
 * shareable poster. Loading, deleting and fetching details go through the presenter, which reports
 * back through showList, showLoadError, showDeleteResult, showDetail and showDetailError. Tapping
 * publish requests the detail. showDetail2 then fills the transparent preview scroll view. After a
 * delay, sharePoster downloads the car image and QR code off the main thread, snapshots the
 * preview, draws both bitmaps into it and opens the share window on the UI thread. A successful
 * delete reloads the list.
 */
package com.ralrevel.kotlin.modules.my.mycar.mysellhelp

import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.sellhelp.ViewBitmapRenderer
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.loadImageWithError
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.price.R
import com.ralrevel.price.data.sellhelp.MySellHelpInfo
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.chenenyu.router.Router
import com.peldevia.adapterlibrary.adapter.ListViewAdapter
import com.peldevia.adapterlibrary.interfaces.Holder
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.FileUtils
import com.peldevia.utillibrary.LoginUtils
import com.peldevia.utillibrary.ScreenShotUtil
import com.peldevia.viewlibrary.refresh.RefreshLayout
import java.text.MessageFormat
import kotlinx.android.synthetic.main.activity_my_sell_help.*
import kotlinx.android.synthetic.main.activity_my_sell_help.view.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk27.coroutines.onClick

class MySellHelpActivity : MVPActivity(), SellHelpView {

    /**
     * Log tag used by sharePoster's debug lines.
     */
    private val tag = MySellHelpActivity::class.java.simpleName


    /**
     * Created on first use, which is the first loadData call from initData.
     */
    private val presenter: SellHelpPresenter by lazy { SellHelpPresenter(this) }
    /**
     * Assigned in initViews; every row conversion and the refresh layout depend on it, so
     * initViews must run before any data arrives.
     */
    private lateinit var sellHelpAdapter: ListViewAdapter<MySellHelpInfo>

    /**
     * MessageFormat patterns whose {0} is replaced by the single argument passed in showDetail2.
     */
    private val plateLocationFormat = "车牌地   {0}"
    private val carLocationFormat = "车辆地   {0}"
    private val regDateFormat = "{0}上牌"
    private val mileFormat = "{0}万公里"
    private val plainPriceFormat  = "{0}"
    private val priceWanFormat = "{0} 万元"
    private val priceDiffFormat = "直降{0}万"

    override fun getLayoutId(): Int = R.layout.activity_my_sell_help

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("我的帮卖")

        // Customer service phone icon on the right side of the title bar
        val img = ImageView(context)
        img.setImageResource(com.ralrevel.price.R.drawable.ic_service_tel)
        // An 18dp square icon, vertically centred and pinned to the right of the title bar with a
        // 15dp gap.
        var layoutParams = RelativeLayout.LayoutParams(dip(18), dip(18))
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.setMargins(0, 0, dip(15), 0)
        titleBar.addView(img, layoutParams)
        // The sales phone number is read from OnlineInfoHelp twice: once when the dialog is built
        // and again when confirm is pressed, which tracks an event and then dials it.
        img.onClick {
            var dialog = DialogBuilder2(context).setTitle("联系客服").setMessage(
                    OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    .setSureText2("确定").setSureColor(com.ralrevel.price.R.color.blue_2a8cff)
                    .setSureListener {
                        EventTracker(context).addParam("来源", "我的帮卖列表页icon").track(
                                "自营电话联系客服")
                        call(OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    }.create()
            dialog.show()
        }

        // Every row inflates car_list_item_sellhelp and is filled by bindInfo.
        sellHelpAdapter = ListViewAdapter<MySellHelpInfo>(
                context).setLayoutId(R.layout.car_list_item_sellhelp).setConverter { h, info -> bindInfo(h as Holder, info) }
        refresh_layout.listView.dividerHeight = dip(1f)
        refresh_layout.listView.setDivider(getResources().getDrawable(R.drawable.divider_linearlayout))
        // Pull-to-refresh passes true to presenter.loadList, load-more passes false.
        refresh_layout.setAdapter(sellHelpAdapter).setEmptyTitle("暂无帮卖记录").setEmptyImage(
                R.drawable.ic_no_make_price_order).setRefreshListener { loadData(true) }.setLoadMoreListener { loadData(false) }

        // Alpha 0 keeps the preview laid out and drawable for the snapshot while the user cannot
        // see it.
        sv_preview_root.alpha = 0.0f
    }


    override fun initData() {
        // The refreshing indicator is shown before the first request, so it is visible while the
        // list is empty.
        refresh_layout.showRefreshing()
        loadData(true)
    }

    fun loadData(showLoading: Boolean) {
        presenter.loadList(showLoading)
    }

    /**
     * true replaces the list contents, false appends the page after the existing rows.
     */
    override fun showList(isRefresh: Boolean, carList: ArrayList<MySellHelpInfo>) {
        when (isRefresh) {
            true -> {
                refresh_layout.setData(carList)
            }
            false -> {
                refresh_layout.addData(carList)
            }
        }
    }

    override fun showLoadError(error: String?) {
        showMessage(error)
        // After the message, the refresh layout is told the request failed.
        refresh_layout.onRequestError()
    }

    /**
     * Runs on each row conversion, so click listeners are rebound to the row's current info every
     * time.
     */
    private fun bindInfo(holder: Holder, info: MySellHelpInfo) {
        holder.itemView.setOnClickListener {
            EventTracker(context).addParam("车辆ID", info.car_id).track("进入自营车源详情")
            EventTracker(context).addParam("来源", "我的帮卖").track("进入自营车源详情")

            Router.build(info.url).go(context)
        }
        if (!info.img_url.isNullOrEmpty()) {
            Log.i("load image", info.img_url)
            (holder.getView<View>(R.id.iv_favorite) as ImageView).loadImageWithError(
                    info.img_url, com.ralrevel.price.R.drawable.image_replace)
        }
        holder.setText(R.id.tv_car, info.model_name)
        // Empty or exactly "0.00" shows the negotiable label; "12.50" shows "12.50万".
        if (!info.price.isNullOrEmpty() && "0.00" != info.price) {
            holder.setText(com.peldevia.amoycar.R.id.tv_price, info.price + "万")
        } else {
            holder.setText(com.peldevia.amoycar.R.id.tv_price, "面议")
        }
        val tv_real_price = holder.getView<View>(R.id.tv_real_price) as TextView
        tv_real_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.setText(R.id.tv_real_price, info.orig_price + "万")
        holder.setText(R.id.car_sell_help_date, info.time)
        holder.setText(R.id.car_sell_help_status, info.sold_msg)
        // Sold rows get a checked status; edit and publish are checked only for unsold rows.
        holder.setChecked(R.id.car_sell_help_status, info.isSold)

        holder.setChecked(R.id.edit, !info.isSold)

        holder.setChecked(R.id.publish, !info.isSold)
        holder.setOnClickListener(R.id.delete) {
            showDeleteDialog(info)
        }

        holder.setOnClickListener(R.id.edit) {
            EventTracker(context).addParam("来源", "我的帮卖列表").track("进入改价发朋友圈")
            // Navigation to the "helpsell" route, carrying the car and sell ids, happens only
            // through the login check's action.
            LoginUtils.checkLogin(context, LoginUtils.Action {
                val bundle = Bundle()
                bundle.putSerializable("extra_car_id", info.car_id)
                bundle.putSerializable("extra_sell_id", info.sell_id)
                Router.build("helpsell").with(bundle).go(context)
            })
        }


        holder.setOnClickListener(R.id.publish) {
            EventTracker(context).addParam("来源", "我的帮卖列表").track("分享改价车辆")
            // The result comes back asynchronously in showDetail or showDetailError, which drives
            // the poster flow.
            presenter.loadDetail(info.car_id, info.sell_id, "")
        }
    }


    private fun showDeleteDialog(info: MySellHelpInfo) {
        val dialog = DialogBuilder2(context).setTitle("提示").setMessage(
                "您确定删除这条帮卖信息吗？").setSureText2("确定").setSureColor(
                R.color.blue_2a8cff).setSureListener {
            // With an empty sell_id, confirming closes the dialog and nothing is sent. Otherwise,
            // loading stays visible until showDeleteResult hides it.
            if (!info.sell_id.isNullOrEmpty()) {
                showLoading()
                presenter.deleteSell(info.sell_id)
            }
        }.create()
        dialog.show()
    }

    /**
     * Both outcomes show the returned message; only success reloads the list.
     */
    override fun showDeleteResult(success: Boolean, error: String) {
        hideLoading()
        when (success) {
            false -> {
                showMessage(error)
            }
            true -> {
                showMessage(error)
                loadData(true)
            }
        }

    }

    override fun showDetail(info: SellHelpDetailInfo?) {
        showDetail2(info)
    }

    override fun showDetailError(errorMsg: String) {
        Log.e(TAG, "can not load car detail,do something")
        showMessage(errorMsg)
    }

    // Fills the hidden preview view, then renders and shares it as a poster
    private fun showDetail2(info: SellHelpDetailInfo?) {
        // The !! throws if the presenter delivers a null detail.
        val data = info!!.info
        sv_preview_root.car_preview_desc.text = data.model_name
        sv_preview_root.car_preview_contact.text = data.tel
        // Without a phone number, the stored "username" is shown, or an empty string if none is
        // stored.
        if (data.tel.isNullOrEmpty()) {
            sv_preview_root.car_preview_contact.text = SharedUtil.getString(context,
           "username") ?: ""
        }
        sv_preview_root.car_preview_shangpai_area.text = MessageFormat.format(plateLocationFormat,
               data.city_name)
        sv_preview_root.car_preview_car_area.text = MessageFormat.format(carLocationFormat,
                data.car_city_name)
        sv_preview_root.car_preview_shangpai_time.text = MessageFormat.format(regDateFormat,
               data.reg_date)
        sv_preview_root.car_preview_mile.text = MessageFormat.format(mileFormat,
               data.mile)
        // An empty price becomes 0. For example, "12.5" renders as "12.50 万元".
        val orderPrice = if (!data.price.isNullOrEmpty()) data.price.toFloat() else 0.00f
        sv_preview_root.car_preview_help_price.text = MessageFormat.format(priceWanFormat, "%.2f".format(orderPrice))
        val model_price = data.model_price
        val modelPrice = if (!model_price.isNullOrEmpty()) model_price.toFloat() else 0.00f
        // Only the exact string "0.00" gives the negotiable label. An empty model_price parses to
        // 0 and falls to else, rendering "0.00 万".
        val preferPrice = when (model_price) {
            "0.00" -> {
                "面议"
            }
            else -> {
                "%.2f".format(modelPrice) + " 万"
            }
        }


        sv_preview_root.car_preview_prefer_price.text = MessageFormat.format(plainPriceFormat,
                preferPrice)
        // The reference price is struck through on the poster.
        sv_preview_root.car_preview_prefer_price.run {
            getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }
        // Difference is computed only for a set, non-"0.00" model price. For example, model 15.00
        // and price 12.50 give "直降2.50万"; otherwise it shows 0.00.
        val dePrice = if (!model_price.isNullOrEmpty() && "0.00" != model_price) modelPrice - orderPrice else 0f
        sv_preview_root.car_preview_de_price.text = MessageFormat.format(priceDiffFormat,
                "%.2f".format(dePrice))
        // After 200 ms, the loading indicator is shown on the UI thread and the share sequence
        // starts.
        runDelayed(200, {
            runOnUiThread {
                showLoading()
            }
            sharePoster(data)
        })
    }

    private fun sharePoster(data: SellHelpDetailInfo.Info) {
        // Downloads and bitmap work run on a background thread; every view and dialog change is
        // posted back with runOnUiThread.
        doAsync {
            Log.d(tag, "imgUrl ->" + data.img_url)
            Log.d(tag, "qrcode ->" + data.qrcode)
            // Both images are required. If either download returns null, loading is hidden, an
            // error is shown and no poster is made.
            val imgBitmap = FileUtils.getBitmap(data.img_url)
            val qrcodeBitmap = FileUtils.getBitmap(data.qrcode)
            if (imgBitmap == null || qrcodeBitmap == null) {
                runOnUiThread {
                    hideLoading()
                    showMessage("数据出错，暂无法分享")
                }
                return@doAsync
            }
            // Captures the whole scroll content, including off-screen parts. The car image and QR
            // code are then drawn into that bitmap where iv_preview_car and iv_qrcode sit.
            val bm = ScreenShotUtil.getScrollBitmap(sv_preview_root as ScrollView)
            ViewBitmapRenderer.drawViewToBitmap(
                    imgBitmap, bm, sv_preview_root.iv_preview_car)

            ViewBitmapRenderer.drawViewToBitmap(
                    qrcodeBitmap, bm, sv_preview_root.iv_qrcode)
            // The composed bitmap is shared with empty title and text, after loading is hidden and
            // the share event is tracked.
            runOnUiThread {
                hideLoading()
                EventTracker(context).addParam("来源2", "我的帮卖列表").track("分享改价车辆")
                ShareUtil.showShareWindow(this@MySellHelpActivity, bm, "", "")
            }


        }
    }
}
