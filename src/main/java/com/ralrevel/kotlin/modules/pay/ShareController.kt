/*
 * Opens the WeChat share panel with a ShareCompute that decides the outcome, then reports that
 * outcome to the user and to analytics. share() reads the share mode from ShareTimeHelper and the
 * online config, and passes callbacks that record a start time and route success or finish into
 * onShareResult. onShareResult shows a toast and invokes callback only on an undelayed success. It
 * sends one EventTracker event with the mode, channel, status, elapsed time and source.
 * shareStartTime is state shared between the start callback and the result handler.
 */
package com.ralrevel.kotlin.modules.pay

import androidx.fragment.app.FragmentActivity
import com.ralrevel.kotlin.data.Share
import com.ralrevel.kotlin.help.OnlineInfoHelp
import com.ralrevel.kotlin.mvvm.BaseVActivity
import com.ralrevel.kotlin.mvvm.BaseVM
import com.ralrevel.price.util.ShareUtil
import com.peldevia.utillibrary.EventTracker
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 弹出微信分享，并根据分享结果回调
 */
class ShareController(
    private val activity: BaseVActivity<BaseVM>,
    private val share: Share,
    private val callback: () -> Unit
) {
    /**
     * Analytics labels per channel; any other media is tracked with an empty label.
     */
    private val channelNames = hashMapOf<SHARE_MEDIA, String>(
        SHARE_MEDIA.WEIXIN to "微信好友",
        SHARE_MEDIA.WEIXIN_CIRCLE to "朋友圈"
    )
    /**
     * Written in onShareStarted; if no start was recorded, the elapsed time is measured from 0.
     */
    private var shareStartTime = 0L

    fun share() {
        var mode = ShareTimeHelper.getShareTimes()
        val i = activity as FragmentActivity
        var type = ShareTimeHelper.toShareMode(OnlineInfoHelp.getOnLineInfo().desc.vinShare.type)

        // onShareFinished always reports failure; mode DELAY only switches the failure label to
        // the delayed-judgement one.
        val shareCompute = ShareCompute(i, type, mode, object : ShareCompute.ShareResultCallback {
            override fun onShareStarted(media: SHARE_MEDIA?) = with(this@ShareController) {
                shareStartTime = System.currentTimeMillis()
                Unit
            }

            override fun onShareSuccess(media: SHARE_MEDIA?) {
                onShareResult(media, true)
            }

            override fun onShareFinished(media: SHARE_MEDIA?, mode: ShareCompute.ShareMode) {
                onShareResult(
                    media,
                    false, delayed = (mode == ShareCompute.ShareMode.DELAY)
                )
            }
        })
        // The second type shares only the text content; any other type shares a link card with
        // url, title, icon and subtitle.
        if (ShareTimeHelper.isSecondType(share.type.toString())) {
            ShareUtil.showShareWeixinWindow(activity, null, null, null, share.content, shareCompute,
                object : ShareUtil.OnUMClickListener {
                    override fun onUMClick(p0: SHARE_MEDIA?) {

                    }

                })
        } else {
            ShareUtil.showShareWeixinWindow(activity, share.url, share.title, share.icon, share.subtitle, shareCompute,
                object : ShareUtil.OnUMClickListener {
                    override fun onUMClick(p0: SHARE_MEDIA?) {
                    }

                })
        }
    }


    private fun onShareResult(media: SHARE_MEDIA?, success: Boolean, delayed: Boolean = false) : Unit{
        val vinShare = OnlineInfoHelp.getOnLineInfo().desc.vinShare
        val shareType = vinShare.type
        val sourceK = "分享模式"
        // Type 2 is labelled as triggered by the WeChat callback, and any other type as triggered
        // by the page showing again.
        val sourceV = if (shareType == 2) "微信回调触发" else "页面重新展示触发"
        val trackSource =
            EventTracker(activity).put(sourceK, sourceV)
        val channelK = "分享渠道"
        media?.let {
            trackSource.put(channelK, channelNames[it] ?: "")
        }
        fun shareResult(success: Boolean) : Unit{
            val successK = "分享状态"
            // Only an undelayed success shows the success toast and runs callback; the return
            // skips the failure label and toast.
            if (success && !delayed) {
                activity.showToast("分享成功啦")
                callback.invoke()
                trackSource.put(successK, "分享成功")
                return
            }
            val successV = if (delayed) "延迟判定失败" else "分享失败"
            trackSource.put(successK, successV)
            activity.showToast("分享失败，请重新分享")
            return
        }

        shareResult(success)
        // For example, a start at 1000 ms and a result at 4500 ms records "3500".
        val recycleTime = System.currentTimeMillis() - shareStartTime
        "触发返回时间差".also { diffK ->
            "$recycleTime".also { diffV ->
                trackSource.put(diffK, diffV)
            }
        }
        val fromK = "来源"
        val fromV = "订单支付页-我要免单"
        trackSource.put(fromK, fromV)
        // Sent once per result, after every key has been put.
        trackSource.track("车型识别点击我要免单")
    }
}
