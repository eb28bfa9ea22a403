package com.ralrevel.kotlin.modules.pricetool

import android.view.View
import com.ralrevel.kotlin.data.VinLicenseModel
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.modules.pay.ShareCompute
import com.ralrevel.kotlin.modules.pay.ShareTimeHelper
import com.ralrevel.kotlin.util.addParam
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.R
import com.ralrevel.price.activity.MakePriceActivity
import com.ralrevel.price.modules.MvpFragment
import com.ralrevel.price.util.ShareUtil
import com.ralrevel.price.util.SharedUtil
import com.ralrevel.price.util.UIUtil
import com.ralrevel.price.util.Util
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.DateUtil
import com.peldevia.utillibrary.EventTracker
import com.umeng.socialize.bean.SHARE_MEDIA
import java.util.HashMap
import org.jetbrains.anko.support.v4.startActivity

// This file shows part of the class PriceToolFragment: the share-reward prompt and share window,
// the recording of share results, and the checks made before a price is requested.
// Members used here, declared in other parts:
//   private fun buildSheetInfoJson(i1: Int): String
//   fun checkPricing()
//   private fun checkAndSubmit()
class PriceToolFragment : MvpFragment() {

    // The share keys, the channel names and pendingParams are assigned in the class's initializer.
    private val keyFirst: String // 只弹一次标志
    private val keySecond: String
    private val keyThird: String //  日期

    private var agreementChecked = false
    private var pendingParams: String

    private var vinLicense: VinLicenseModel? = null
    private var modelId: Int = 0
    private var brandName = ""
    private var cityName: String = ""
    private var regDate = ""
    private var mileage2 = ""
    private var productionDate = ""

    /**
     * Counts this day's attempts to open a price, resetting the stored counter and the one-time
     * prompt flag when the saved day differs from today.
     */
    private fun checkShareReward() {
        // 分享查看结果
        var shareFragmentErrorTimes = SharedUtil.getInt(mContext, keySecond)
        // The counter is raised in memory first, and is stored only when the price page opens.
        // While the prompt is shown the stored value does not grow.
        shareFragmentErrorTimes += 1
        val currentDate = DateUtil.formatNow("yyyy-MM-dd")
        val shareFragmentErrorDate = SharedUtil.getString(mContext, keyThird) ?: ""
        if (shareFragmentErrorDate != currentDate) {
            // On a new day this attempt counts as the first, so the prompt cannot appear on it
            // unless the configured time is below 1.
            shareFragmentErrorTimes = 1
            SharedUtil.putInt(mContext, keySecond, 0)
            SharedUtil.putBoolean(mContext, keyFirst, false)
            SharedUtil.putString(mContext, keyThird, currentDate)
        }
        // 分享查看结果
        if (!isNull(OnlineInfoHelp.getOnLineInfo().desc.evalShare)) {
            if (OnlineInfoHelp.getOnLineInfo().onOff.isEvalShare) {
                val shareTime = OnlineInfoHelp.getOnLineInfo().desc.evalShare.time
                // With a configured time of 3, the fourth attempt on the same day shows the prompt
                // instead of the price page, unless a share already succeeded today.
                if (shareFragmentErrorTimes > shareTime) {
                    val shareFragmentFirst = SharedUtil.getBoolean(mContext, keyFirst, false)
                    if (!shareFragmentFirst) {
                        DialogBuilder2(mContext)
                            .setTitle("分享查看结果")
                            .setSureColor(R.color.blue_2a8cff)
                            .setSureText2("去分享")
                            .setCancelText("取消")
                            .setMessage("分享易估价专业版，继续免费估值！")
                            .setSureListener(View.OnClickListener {
                                // The uuid is fetched before the window opens because the shared
                                // link carries it.
                                UuidLoader.fetchUuid(this) { showShareWindow(it) }
                            }).create().show()
                        return
                    }
                }
            }
        }
        // Reached when no prompt is needed or the prompt was already satisfied by a successful
        // share today.
        SharedUtil.putInt(mContext, keySecond, shareFragmentErrorTimes)
        openMakePriceActivity()
    }

    private var lastUpdateTime = 0L

    private fun showShareWindow(uuid:String) {
        val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        val evalShare = onLineInfo2.desc.evalShare
        val shareStage = ShareTimeHelper.toShareMode(onLineInfo2.desc.evalShare.type)
        val compute = ShareCompute(this,shareStage,ShareTimeHelper.getShareTimes()
            ,object :ShareCompute.ShareResultCallback{
                override fun onShareStarted(platform: SHARE_MEDIA?) {
                    lastUpdateTime = System.currentTimeMillis()
                }
                override fun onShareSuccess(platform: SHARE_MEDIA?) {
                    recordShareResult(platform, true)
                }
                override fun onShareFinished(platform: SHARE_MEDIA?, delayTriggeredShare: ShareCompute.ShareMode) {
                    recordShareResult(platform, false, delayTriggeredShare == ShareCompute.ShareMode.DELAY)
                }
            })
        // This form shares only text, so no link and no uuid are sent.
        if(ShareTimeHelper.isSecondType(evalShare.shareType)){
            ShareUtil.showShareWeixinWindow(activity, null, null, null, evalShare.text, compute,
                ShareUtil.OnUMClickListener { })
        }else {
            ShareUtil.showShareWeixinWindow(activity, addParam(evalShare.url,"uuid",uuid), evalShare.title,
                evalShare.iconUrl, evalShare.subTitle, compute, ShareUtil.OnUMClickListener { })
        }
    }

    /**
     * Only the success callback can reach the success branch. A finished callback always records a
     * failure, and the delay flag only changes the logged status.
     */
    private fun recordShareResult(
        platform: SHARE_MEDIA?,
        success: Boolean,
        isDelayTriggered: Boolean = false
    ) {
        val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
        val evalShare = onLineInfo2.desc.evalShare
        val resultEvent = EventTracker(mContext).apply {
            add("分享模式", if (evalShare.type == 2) "微信回调触发" else "页面重新展示触发")
            if (platform != null) add("分享渠道", shareChannelNames[platform] ?: "")
            if (success && !isDelayTriggered) {
                showToast("分享成功啦")
                // Marks today's share as done so the prompt is skipped until the date changes.
                SharedUtil.putBoolean(mContext, keyFirst, true)
                // The share counts as success only when the success callback fires without the
                // delay flag, and then submission continues.
                checkAndSubmit()
                add("分享状态","分享成功")
            } else {
                if(isDelayTriggered){
                    add("分享状态","延迟判定失败")
                }else{
                    add("分享状态","分享失败")
                }
                showToast("分享失败，请重新分享")
            }
            // If the start callback never fired, lastUpdateTime is 0 and this logs the full epoch
            // time in milliseconds.
            add("触发返回时间差",(System.currentTimeMillis() - lastUpdateTime).toString())
            send("免费估值强制分享")
        }
    }


    private fun openMakePriceActivity() {
        startActivity<MakePriceActivity>("params" to buildSheetInfoJson(2), "isleft" to false)
    }

    private fun checkInputs():Boolean{
        if (!Util.isValid(cityName)) {
            UIUtil.toastShort(mContext, "请填写所在城市")
            UIUtil.shake(tv_city)
            return false
        }
        if (regDate.isEmpty()) {
            UIUtil.toastShort(mContext, "请选择首次上牌时间")
            UIUtil.shake(tv_reg_date)
            return false
        }
        // Trimming with it <= ' ' also strips control characters, not only spaces.
        mileage2 = tv_mile.text.toString().trim { it <= ' ' }
        if (!Util.isValid(mileage2)) {
            UIUtil.toastShort(mContext, "请输入行驶里程")
            UIUtil.shake(tv_mile)
            return false
        }
        mileage2 = Util.formatPrettyDecimal(mileage2)
        val fValue = Util.getFloatValue(mileage2)
        // Mileage is in units of ten thousand km, and both ends are excluded: 0 and 100 are
        // rejected, while 0.5 and 99.9 pass.
        if (fValue <= 0 || fValue >= 100) {
            UIUtil.toastShort(mContext, "行驶里程应在0～100万公里之间")
            UIUtil.shake(tv_mile)
            return false
        }
        return true
    }

    /**
     * Checks run in screen order. The first failure shows a toast and stops, so only one problem
     * is reported per tap.
     */
    private fun validateBeforePricing() {
        if (modelId == 0) {
            UIUtil.toastShort(mContext, "请选择车型")
            UIUtil.shake(tv_model)
            return
        }
        if(!checkInputs()){
            return
        }

        val s4 = tv_color.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s4)) {
            UIUtil.toastShort(mContext, "请选择车身颜色")
            UIUtil.shake(tv_color)
            return
        }

        val s5 = tv_buy_times.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s5)) {
            UIUtil.toastShort(mContext, "请选择过户次数")
            UIUtil.shake(tv_buy_times)
            return
        }

        val s6 = tv_work.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s6)) {
            UIUtil.toastShort(mContext, "请选择工况状况")
            UIUtil.shake(tv_work)
            return
        }

        val s7 = tv_trim.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s7)) {
            UIUtil.toastShort(mContext, "请选择车辆内饰")
            UIUtil.shake(tv_trim)
            return
        }

        val s8 = tv_paint.text.toString().trim { it <= ' ' }
        if (!Util.isValid(s8)) {
            UIUtil.toastShort(mContext, "请选择外观状况")
            UIUtil.shake(tv_paint)
            return
        }

        if (!Util.isEmpty(productionDate)) {
            val productionDateDate = Util.parseDate(productionDate)
            val regDateDate = Util.parseDate(regDate)
            // Only a production date later than the registration date is rejected. Equal dates
            // pass.
            if (productionDateDate!!.compareTo(regDateDate) == 1) {//第一个日期晚于第二个
                UIUtil.toastShort(mContext, "出厂年月不能晚于首次上牌")
                return
            }
        }

        if(!checkbox.isChecked){
            UIUtil.toastShort(mContext, "请勾选同意用户协议")
            return
        }

        checkPricing()

    }

    private val shareChannelNames: HashMap<SHARE_MEDIA, String>

    companion object {

    }
}
