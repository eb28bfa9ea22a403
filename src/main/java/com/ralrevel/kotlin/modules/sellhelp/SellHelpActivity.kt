/*
 * Lets the user set a resale price and contact number for a car, then builds a shareable preview
 * image and passes it to the system share chooser. initData reads the car, task and sell ids and
 * asks SellHelpPresenter for details. showDetail fills the form and stores sellInfo. submitSell
 * checks input against sellInfo, and showSubmitResult writes the returned sell_id and qrcode back
 * into it. showPreview fills the transparent sv_preview_root layout, and shareCarImage downloads
 * the car image and QR code off the UI thread, combines them with a capture of that layout, saves
 * the result to the media store and launches sharing. A RESULT_OK return from that chooser opens a
 * dialog that points to the user's sell-help list.
 */
package com.ralrevel.kotlin.modules.sellhelp

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.my.mycar.mysellhelp.MySellHelpActivity
import com.ralrevel.kotlin.util.call
import com.ralrevel.kotlin.util.getString
import com.ralrevel.kotlin.util.runDelayed
import com.ralrevel.price.R
import com.ralrevel.price.activity.SimpleWebViewActivity
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo
import com.ralrevel.price.data.sellhelp.SellHelpDetailInfo.Info
import com.ralrevel.price.modules.MVPActivity
import com.ralrevel.price.util.JsonUtil
import com.ralrevel.price.util.KeyboardUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil

import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.BitmapUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ScreenShotUtil
import com.peldevia.utillibrary.ToastUtil2
import com.peldevia.viewlibrary.SimpleExpandableView

import java.text.MessageFormat

import kotlinx.android.synthetic.main.activity_sell_help.*
import kotlinx.android.synthetic.main.activity_sell_help.view.*

import org.jetbrains.anko.collections.forEachWithIndex
import org.jetbrains.anko.dip
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.startActivity

class SellHelpActivity : MVPActivity(), SellHelpView {
    private var carId: String? = null
    private var taskId: String? = null
    private var sellId: String? = null
    private var sellInfo: Info? = null
    private var protocolUrl: String? = null
    private val TAG = SellHelpActivity::class.java.simpleName

    /**
     * Built on first access rather than at construction, with this activity as the view that
     * receives its results.
     */
    private val presenter: SellHelpPresenter by lazy {
        SellHelpPresenter(mContext, this)
    }

    /**
     * MessageFormat patterns in which {0} is replaced by the argument, e.g. mileFormat with "3.5"
     * gives "3.5万公里".
     */
    private val plateFormat = "车牌地   {0}"
    private val carLocationFormat = "车辆地   {0}"
    private val regDateFormat = "{0}上牌"
    private val mileFormat = "{0}万公里"
    private val priceFormat = "{0}"
    private val wanPriceFormat = "{0} 万元"
    private val cutPriceFormat = "直降{0}万"



    /**--------------------------------- 生命周期方法 ---------------------------------------------*/


    override fun getLayoutId(): Int {
        return R.layout.activity_sell_help
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setTitleText("改价发朋友圈")

        //客服
        val serviceView = ImageView(mContext).apply {
            setImageResource(R.drawable.ic_service_tel)
        }
        titleBar.addView(serviceView, RelativeLayout.LayoutParams(dip(18), dip(18)).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(0, 0, dip(15), 0)
        })
        // Confirming the dialog is the only path that logs the tracking event and dials the
        // ensureSale number; cancelling does neither.
        serviceView.onClick {
            DialogBuilder2(mContext)
                    .setTitle("联系客服")
                    .setMessage(OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    .setSureText2("确定")
                    .setSureColor(R.color.blue_2a8cff)
                    .setSureListener({
                        EventTracker(mContext).addParam("来源", "帮卖编辑页icon").track("自营电话联系客服")
                        this@SellHelpActivity.call(OnlineInfoHelp.getOnLineInfo().tels.ensureSale)
                    }).create().show()
        }

        // The preview layout is only rendered into a bitmap in shareCarImage, and nothing in this
        // class raises its alpha.
        sv_preview_root.alpha = 0f
        // The box is checked before the listener is attached, so that initial change does not call
        // updateShareButton; after that, each toggle enables or disables sharing.
        with(cb_sell_help_checkbox!!) {
            isChecked = true
            setOnCheckedChangeListener { _, _ ->
                updateShareButton()
            }
        }
        tv_sell_help_agreement.setOnClickListener {
            // protocolUrl stays null until showDetail has run, so a tap before the detail loads
            // only shows a retry message.
            if (protocolUrl.isNullOrEmpty()) {
                showMessage("未获取帮卖协议地址，请重试！")
                return@setOnClickListener
            }
            startActivity<SimpleWebViewActivity>("url" to protocolUrl.toString())
        }
        btn_share!!.setOnClickListener {
            submitSell()
        }
    }

    fun initListener() {
    }

    override fun initData() {
        // Throws if the activity was started without extras, before any id is read.
        intent.extras!!
        carId = getString("extra_car_id", "")
        taskId = getString("extra_task_id", "")
        sellId = getString("extra_sell_id", "")

        // Without a car id no detail is requested, so sellInfo stays null and submitSell will
        // later stop without any message.
        if (carId.isNullOrEmpty()) {
            ToastUtil2.show(mContext, "车源信息不完善，请返回检查！")
            return
        }

        // Pre-fills the contact field with the stored username; showDetail replaces it with the
        // server's tel when one is present.
        val phone = SharedUtil.getString(mContext, "username") ?: ""

        car_sell_help_contact.setText(phone)

        presenter.loadSellHelpDetail(carId!!, sellId)
    }

    private fun submitSell() {
        if (car_price_sell.text.isNullOrEmpty()) {
            showMessage("请输入帮卖价")
            return
        }

        // If the detail has not loaded or orig_price is null, submission stops here silently.
        val priceOrigin = sellInfo?.orig_price?.toFloat() ?: return

        val priceInput: Float = car_price_sell.text.toString().toFloat()

        // For example, with an original of 8.00 an input of 7.5 is rejected, while 8 or more
        // passes.
        if (priceInput < priceOrigin) {
            showMessage("帮卖价必须大于原价")
            return
        }

        val modelPrice = sellInfo?.model_price!!
        // An empty model price or exactly "0.00" means no upper limit; e.g. a model price of 12.00
        // rejects 12.5 and accepts 12.
        if (!TextUtils.isEmpty(modelPrice) && modelPrice != "0.00" && priceInput > modelPrice.toFloat()) {
            showMessage("帮卖价必须小于指导价 $modelPrice 万")
            return
        }

        if (car_sell_help_contact.text == null || TextUtils.isEmpty(car_sell_help_contact.text)) {
            showMessage("请输入手机号码")
            return
        }

        KeyboardUtil.hideSystemKeyboard(mContext, car_price_sell)
        // The loading indicator stays up until showSubmitResult hides it.
        showLoading()
        // sell_id comes from the loaded detail, or from an earlier successful submit that
        // overwrote it.
        presenter.submitSellHelp(car_sell_help_contact.text.toString()
                , car_price_sell.text.toString()
                , carId.toString()
                , sellInfo?.sell_id
                , taskId)
    }


    /**--------------------------------- View接口方法 ---------------------------------------------*/

    override fun showDetail(data: SellHelpDetailInfo?) {
        val tips = data?.questions
        // Each question becomes an expandable row that scrolls within root_sell_help; 300 ms after
        // posting, row 0 is expanded and every other row collapsed.
        if (tips != null && tips.size > 0) {
            // Old rows are cleared only when new questions arrive, so an empty or null list leaves
            // earlier rows in place.
            ll_sell_help_tips.removeAllViews()
            tips.forEachWithIndex { i, questions ->
                val smp = SimpleExpandableView(mContext).apply {
                    setTitleText(questions.ques)
                    setContentText(questions.ans)
                    setScrollTarget(root_sell_help)
                }
                ll_sell_help_tips.addView(smp)
                smp.postDelayed(ExpandRunnable(smp, i), 300)
            }
        }

        sellInfo = data?.info
        car_desc.text = sellInfo?.model_name

        if (!TextUtils.isEmpty(sellInfo?.tel))
            car_sell_help_contact.setText(sellInfo?.tel)

        // "0.00" shows the negotiable label; otherwise e.g. "8.50" shows "8.50万", and a null price
        // shows "null万".
        car_price_real.text = if (sellInfo?.orig_price == "0.00") "面议" else "${sellInfo?.orig_price}万"

        // Only an existing sell record pre-fills the price field with its saved price.
        if (!sellInfo?.sell_id.isNullOrEmpty()) {
            car_price_sell.setText(sellInfo?.price)
        }

        protocolUrl = data?.protocol_url
    }

    override fun showErrorMessage(errorMsg: String) {
        Log.e(TAG, "can not load car detail,do something")
        showMessage(errorMsg)
    }

    override fun showSubmitResult(isSuccess: Boolean, data: String?) {
        hideLoading()
        // On failure, data carries the message to show; on success it is JSON that must hold both
        // sell_id and qrcode.
        if (!isSuccess) {
            showMessage(data)
            return
        }
        val sellId = JsonUtil.getString(data, "sell_id")
        val qrcode = JsonUtil.getString(data, "qrcode")
        if (TextUtils.isEmpty(sellId) || TextUtils.isEmpty(qrcode)) {
            showMessage("数据出错，暂无法分享")
            return
        }
        // Stored on sellInfo so shareCarImage reads this qrcode and a later submit reuses this
        // sell_id.
        sellInfo?.sell_id = sellId
        sellInfo?.qrcode = qrcode
        EventTracker(mContext).addParam("来源", "帮卖编辑页").track("分享改价车辆")
        showPreview()
    }

    /**--------------------------------- 私有方法 -------------------------------------------------*/

    private fun showPreview() {
        Log.d("imgUrl", "${sellInfo?.img_url}")

        sv_preview_root.car_preview_contact.text = car_sell_help_contact.text
        sv_preview_root.car_preview_desc.text = sellInfo?.model_name
        sv_preview_root.car_preview_shangpai_area.text = MessageFormat.format(plateFormat, sellInfo?.city_name)
        sv_preview_root.car_preview_car_area.text = MessageFormat.format(carLocationFormat, sellInfo?.car_city_name)
        sv_preview_root.car_preview_shangpai_time.text = MessageFormat.format(regDateFormat, sellInfo?.reg_date)
        sv_preview_root.car_preview_mile.text = MessageFormat.format(mileFormat, sellInfo?.mile)

        // An empty price counts as 0; e.g. "9.5" is shown as "9.50 万元".
        val sellPriceStr = car_price_sell.text.toString()
        val sellPrice = when {
            TextUtils.isEmpty(sellPriceStr) -> 0f
            else -> sellPriceStr.toFloat()
        }
        sv_preview_root.car_preview_help_price.text = MessageFormat.format(wanPriceFormat, String.format("%.2f", sellPrice))

        val prePrice = sellInfo?.model_price

        val prePriceF = when {
            !TextUtils.isEmpty(prePrice) -> prePrice!!.toFloat()
            else -> 0f
        }
        // "0.00" shows the negotiable label, while a null or empty model price reaches the else
        // branch as 0f and shows "0.00 万".
        val prePriceStr = when(prePrice) {
            "0.00" -> "面议"
            else -> String.format("%.2f 万", prePriceF)
        }

        sv_preview_root.car_preview_prefer_price.text = MessageFormat.format(priceFormat, prePriceStr)
        // OR-ing the strike-through flag into the existing paint flags keeps the other flags set.
        sv_preview_root.car_preview_prefer_price.paint.flags = sv_preview_root.car_preview_prefer_price.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG

        // For example, model 12.00 and sell 10.50 give a cut of 1.50; without a usable model price
        // the cut shows 0.00.
        val cutPrice = when {
            !TextUtils.isEmpty(prePrice) && prePrice != "0.00" -> prePriceF - sellPrice
            else -> 0f
        }
        sv_preview_root.car_preview_de_price.text = MessageFormat.format(cutPriceFormat, String.format("%.2f", cutPrice))


        // After 200 ms, loading is shown on the UI thread and image sharing starts in the
        // background.
        runDelayed(200) {
            doAsync {
                runOnUiThread {
                    showLoading()
                }
                shareCarImage(sellInfo!!)
            }
        }

    }

    private fun shareCarImage(info: Info?) {
        doAsync {
            Log.d(TAG, "imgUrl ->" + info?.img_url)
            Log.d(TAG, "qrcode ->" + info?.qrcode)
            //车源图片
            val carBitmap = BitmapUtil.fromUrl(info?.img_url)
            val qrCodeBitmap = BitmapUtil.fromUrl(info?.qrcode)
            if (carBitmap != null && qrCodeBitmap != null) {
                runOnUiThread {
                    //txt和placeholder的view合成图片
                    val baseBitmap = ScreenShotUtil.getScrollViewBitmap(sv_preview_root as ScrollView)
                    ViewBitmapRenderer.drawViewToBitmap(carBitmap, baseBitmap, sv_preview_root.iv_preview_car)
                    ViewBitmapRenderer.drawViewToBitmap(qrCodeBitmap, baseBitmap, sv_preview_root.iv_qrcode)
                    hideLoading()

                    val share: Intent = Intent(Intent.ACTION_SEND)
                    share.type = "image/*"
                    // insertImage saves the bitmap to the device image store and returns its
                    // content URI string, or null on failure.
                    val path = MediaStore.Images.Media.insertImage(mContext.contentResolver, baseBitmap, null, null)
                    if (path == null) {
                        showMessage("数据出错，暂无法分享！")
                        return@runOnUiThread
                    }
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse(path))
                    share.action = Intent.ACTION_SEND//设置分享行为
                    share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Request code 0 is what onActivityResult checks to detect a finished share.
                    startActivityForResult(Intent.createChooser(share, ""), 0)//设置分享列表的标题，并且每次都显示分享列表
                }
            } else {
                runOnUiThread {
                    showMessage("数据出错，暂无法分享！")
                    hideLoading()
                }
            }

        }
    }

    /**
     * Both the UIUtil styling and isEnabled are set in each branch, so the button's look and its
     * clickability stay in step with the checkbox.
     */
    private fun updateShareButton() {
        if (!cb_sell_help_checkbox!!.isChecked) {
            UIUtil.disableButton(btn_share)
            btn_share.isEnabled = false
            return
        }
        UIUtil.enableButton(btn_share)
        btn_share.isEnabled = true
    }

    /**
     * Confirming opens MySellHelpActivity, and the cancel text just closes the dialog.
     */
    private fun showShareSuccessDialog() {
        DialogBuilder2(this).setTitle("分享成功")
                .setMessage("改价至朋友圈记录可至 我的-我的车辆-我的帮卖查看")
                .setCancelText("好的")
                .setSureText2("去查看")
                .setSureColor(R.color.gray333333)
                .setSureListener({
                    startActivity<MySellHelpActivity>()
                }).create().show()
    }


    /**--------------------------------- 回调 ---------------------------------------------------*/


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.i(MVPActivity.TAG, "onActivityResult called ")
        // Only the share chooser is started with request code 0 here, so RESULT_OK with that code
        // means the share flow completed.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            showShareSuccessDialog()
        }
    }
}
