/*
 * Decides, each time a payment is cancelled, whether to show the explanatory "abandon payment"
 * dialog or the plain one. It does this with a per-day, per-business counter kept in
 * BusinessCounter and a limit read from online configuration. handlePayCancel makes the decision
 * and updates the date and counters. showAbandonDialog builds the dialog. Its buttons post the
 * PayCancelEvent and finish the activity. showQueryRecordTip records a tracking event each time
 * the explanatory dialog is chosen.
 */
package com.ralrevel.kotlin.help

import android.app.Activity
import android.view.Gravity
import com.ralrevel.kotlin.data.BusinessType
import com.ralrevel.kotlin.help.PreferenceHelp.BusinessCounter
import com.ralrevel.kotlin.util.pick
import com.ralrevel.price.R
import com.ralrevel.price.event.PayCancelEvent
import com.peldevia.dialglibrary.DialogBuilder2
import com.peldevia.utillibrary.EventTracker
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

object UnPayNoticeHelper {

    /**
     * Example with a configured count of 3: the first cancel of the day sets the count to 1, and
     * the next two cancels raise it to 2 and 3. All three show the explanatory dialog, and a
     * fourth cancel gets the plain dialog.
     */
    fun handlePayCancel(activity: Activity, businessType: BusinessType, event: PayCancelEvent) {
        if (!unPayNoticeEnabled || businessType == BusinessType.NONE) {
            showAbandonDialog(activity, event, false)
            return
        }
        val latestDate = BusinessCounter.getNoPayLatestDate(activity)
        val today = todayDate()
        // A new day takes this branch even when the configured count is 0 or missing, so the
        // explanatory dialog appears at least once per day.
        if (latestDate.isEmpty() || latestDate != today) {
            // first
            showAbandonDialog(activity, event, true)
            showQueryRecordTip(activity, businessType)
            BusinessCounter.setNoPayLatestDate(activity, today)
            // Counts for every business type are cleared before this type's count is set, so
            // yesterday's counts never carry over.
            BusinessCounter.resetBusinessCounts(activity)
            BusinessCounter.setBusinessCount(activity, businessType, 1)
            return
        }
        // already noticed today: only show again while under the configured count
        val maxCount = OnlineInfoHelp.getOnLineInfo().desc.unPayNotice?.count ?: 0
        // A missing count or any non-positive count turns off repeats after the first daily
        // notice.
        if (maxCount <= 0) {
            showAbandonDialog(activity, event, false)
            return
        }
        val count = BusinessCounter.getBusinessCount(activity, businessType)
        if (count >= maxCount) {
            showAbandonDialog(activity, event, false)
            return
        }
        showAbandonDialog(activity, event, true)
        showQueryRecordTip(activity, businessType)
        BusinessCounter.setBusinessCount(activity, businessType, count + 1)
    }

    private fun showQueryRecordTip(activity: Activity, type: BusinessType) {
        // Business types without a mapping are tracked with an empty source.
        val tag = when (type) {
            BusinessType.MAINTENANCE -> "维修记录查询"
            BusinessType.ACCIDENT -> "事故车查询"
            BusinessType.INSURANCE -> "碰撞记录查询"
            BusinessType.SITUATION -> "综合车况查询"
            else -> ""
        }
        EventTracker(activity)
                .addParam("来源", tag)
                .track("支付页首单退出引导点击继续支付")
    }

    /**
     * This is evaluated once, when the object is first initialised, so later changes to the online
     * switch are not seen until the process restarts.
     */
    private val unPayNoticeEnabled = OnlineInfoHelp.getOnLineInfo().onOff?.isUnPayNotice ?: false

    /**
     * Calendar.MONTH is zero-based, hence the +1. Fields are not zero-padded, which is fine
     * because the string is only compared for equality with the stored date.
     */
    private fun todayDate(): String {
        val c = Calendar.getInstance()
        return "${c[Calendar.YEAR]}-${c[Calendar.MONTH] + 1}-${c[Calendar.DAY_OF_MONTH]}"
    }

    /**
     * The two modes swap which button acts. With showExplain, the cancel-side button posts the
     * event and finishes the activity. Without it, the sure-side button does.
     */
    private fun showAbandonDialog(activity: Activity, event: PayCancelEvent, showExplain: Boolean) {
        val left = pick(showExplain, "退出", "取消")
        val right = pick(showExplain, "继续支付", "确认")
        // The configured description falls back to the built-in text when it is absent, and the
        // built-in text is always used in plain mode.
        val des = OnlineInfoHelp.getOnLineInfo().desc.unPayNotice?.desc ?: "放弃支付后，此订单变为待支付，可在订单列表中点击重新付款"
        val content = pick(showExplain, des, "放弃支付后，此订单变为待支付，可在订单列表中点击重新付款")
        DialogBuilder2(activity)
                .setTitle("确定放弃支付？")
                .setMessage(content)
                .setMessageGravity(Gravity.CENTER)
                .setCancelText(left)
                .setSureText2(right)
                .setSureColor(R.color.blue_2a8cff)
                .setCancelListener {
                    if (!showExplain)
                        return@setCancelListener
                    EventBus.getDefault().post(event)
                    activity.finish()
                }.setSureListener {
                    if (showExplain)
                        return@setSureListener
                    EventBus.getDefault().post(event)
                    activity.finish()
                }.create().show()
    }
}
