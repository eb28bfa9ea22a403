/*
 * Gates an action behind a daily use count. Once the count passes a limit from online config, the
 * user is asked to share to WeChat before the action runs. shareWithLimit keeps the count, date
 * and shared flag in EpcShareStore. If the dialog is accepted, showShareWindow opens the share
 * panel with a ShareCompute whose callbacks go to reportShareResult, and that method runs the
 * action only after an immediate success. lastShareTime is set when sharing starts and read when
 * the result is reported, on the same helper instance.
 */
package com.ralrevel.kotlin.modules.application

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.help.PopupHelper2.EpcShareStore
import com.ralrevel.kotlin.modules.pay.ShareCompute
import com.ralrevel.kotlin.modules.pay.ShareTimeHelper
import com.ralrevel.kotlin.util.isNull
import com.ralrevel.price.R
import com.ralrevel.price.util.ShareUtil
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.DateUtil
import com.peldevia.utillibrary.EventTracker
import com.peldevia.utillibrary.ToastUtil2
import com.umeng.socialize.bean.SHARE_MEDIA

class EpcShareHelper {

    private val shareKey = "epc_share_key"
    private val shareCountKey = "epc_share_key_count"
    private val shareDateKey = "epc_share_key_date"

    /**
     * Labels for the event report. Any other medium is reported with an empty channel label.
     */
    private val channelNames = hashMapOf(
        SHARE_MEDIA.WEIXIN to "微信好友",
        SHARE_MEDIA.WEIXIN_CIRCLE to "朋友圈"
    )
    private var lastShareTime: Long = 0
    fun shareWithLimit(activity: FragmentActivity, f: () -> Unit) {

        // This call counts as the day's next use before any check is made.
        var count = EpcShareStore.getShareCount(activity) + 1
        val date = DateUtil.formatNow("yyyy-MM-dd")
        val dateInfo = EpcShareStore.getShareDate(activity)
        // When the stored date is not today, the count, the shared flag and the date are reset,
        // and this call becomes use 1.
        if (dateInfo != date) {
            /** 不同天，则恢复限制*/
            EpcShareStore.setShareCount(activity, 0)
            EpcShareStore.setShareFlag(activity, false)
            EpcShareStore.setShareDate(activity, date)
            count = 1
        }
        val epcShare = OnlineInfoHelp.getOnLineInfo().desc.epcShare
        // Example with epcShare.time = 3: calls 1 to 3 take the else branch and store counts 1 to
        // 3, and call 4 gives count 4 and shows the dialog. The dialog branch stores no count, so
        // every later call that day shows the dialog again. That stops once a successful share
        // sets the flag; after that, counts keep growing and the action runs directly.
        if (!isNull(epcShare) && OnlineInfoHelp.getOnLineInfo().onOff.isEpcShare &&
            count > OnlineInfoHelp.getOnLineInfo().desc.epcShare.time &&
            !EpcShareStore.getShareFlag(activity)
        ) {
            /** 弹出提示，点击后会回调分享接口*/
            DialogBuilder2(activity)
                .setTitle("分享查看结果")
                .setSureColor(R.color.blue_2a8cff)
                .setSureText2("去分享")
                .setCancelText("取消")
                .setMessage("分享优集专业版，免费查询EPC！")
                .setSureListener(
                    object : View.OnClickListener {

                        override fun onClick(v: View?) {
                            showShareWindow(activity, f)
                        }
                    }
                )
                .create()
                .show()

        } else {
            /** 未超过次数限制，记录次数后直接执行回调*/
            EpcShareStore.setShareCount(activity, count)
            f()
        }
    }

    private fun showShareWindow(activity: FragmentActivity, f: () -> Unit) {
        val epcShare = OnlineInfoHelp.getOnLineInfo().desc.epcShare
        val shareTimeInfo = ShareTimeHelper.getShareTimes()
        // The share mode comes from the config's type field, while the window layout chosen below
        // depends on shareType.
        val toShareMode = ShareTimeHelper.toShareMode(OnlineInfoHelp.getOnLineInfo().desc.epcShare.type)
        val shareCompute = ShareCompute(
            activity, toShareMode, shareTimeInfo,
            object : ShareCompute.ShareResultCallback {

                override fun onShareStarted(umMedia: SHARE_MEDIA?) {
                    lastShareTime = System.currentTimeMillis()
                }

                override fun onShareFinished(umMedia: SHARE_MEDIA?, shareMode: ShareCompute.ShareMode) {
                    // A finish without a success callback is reported as a failure. DELAY mode
                    // marks it as a failed delayed judgement instead of a plain failure.
                    reportShareResult(activity, f, umMedia, false, shareMode == ShareCompute.ShareMode.DELAY)
                }

                override fun onShareSuccess(umMedia: SHARE_MEDIA?) {
                    reportShareResult(activity, f, umMedia, true)
                }

            })
        // The second type shares only the text. Otherwise a link card built from url, title, icon
        // and subtitle is shared.
        if (ShareTimeHelper.isSecondType(epcShare.shareType)) {
            ShareUtil.showShareWeixinWindow(
                activity, null, null, null,
                epcShare.text, shareCompute,
                object : ShareUtil.OnUMClickListener {

                    override fun onUMClick(media: SHARE_MEDIA?) {

                    }
                }
            )
        } else {
            ShareUtil.showShareWeixinWindow(
                activity,
                epcShare.url, epcShare.title, epcShare.iconUrl, epcShare.subTitle,
                shareCompute,
                object : ShareUtil.OnUMClickListener {

                    override fun onUMClick(media: SHARE_MEDIA?) {

                    }
                }
            )
        }
    }

    private fun reportShareResult(
        activity: Activity,
        f: () -> Unit,
        umMedia: SHARE_MEDIA?,
        isSuccess: Boolean,
        isDelay: Boolean = false
    ) {
        val epcShare = OnlineInfoHelp.getOnLineInfo().desc.epcShare

        /**分享渠道埋点统计*/
        EventTracker(activity)
            .put("分享模式", if (epcShare.type == 2) "微信回调触发" else "页面重新展示触发")
            .apply {
                // When the media is null, no channel is recorded at all.
                umMedia?.let {
                    channelNames[it]?.let { app ->
                        put("分享渠道", app)
                    } ?: kotlin.run {
                        put("分享渠道", "")
                    }
                }
            }
            .apply {
                // Only an immediate success sets the daily flag and runs the action. A plain or
                // delayed failure leaves the flag unset, so the next call shows the dialog again.
                if (isSuccess && !isDelay) {
                    ToastUtil2.show(activity, "分享成功啦")
                    EpcShareStore.setShareFlag(activity, true)
                    f()
                    put("分享状态", "分享成功")
                } else {
                    if (isDelay) {
                        put("分享状态", "延迟判定失败")
                    } else {
                        put("分享状态", "分享失败")
                    }
                    ToastUtil2.show(activity, "分享失败，请重新分享")
                }
                /** 统计开始触发时间，与返回分享结果的时间差*/
                put("触发返回时间差", (System.currentTimeMillis() - lastShareTime).toString())
            }
            .report("EPC强制分享")
    }

}
