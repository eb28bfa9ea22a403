/*
 * Stores popup-related state through SharedUtil, grouped into nested objects: identifiers, boolean
 * flags, contact and recommendation timing, per-business counters and share records. Most values
 * go through SharedUtil with either the application instance or a caller-supplied Context.
 * Timestamps are written as decimal strings and parsed back to Long with parseLongOrZero. The
 * three interval properties read OnlineInfoHelp on every access and turn a day count into
 * milliseconds, falling back to 2, 5 or 8 days. The only state kept in memory alone is the cached
 * flag in ContactPrefs.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.data.BusinessType
import com.ralrevel.kotlin.modules.application.DingjiaApplication
import com.ralrevel.kotlin.util.parseLongOrZero
import com.ralrevel.price.data.Constant
import com.ralrevel.price.util.SharedUtil

object PopupHelper2 {

    /**
     * Both getters turn a null from SharedUtil into an empty string, so an unset value and a
     * stored empty value read the same.
     */
    object IdStore {

        var uuid: String
            get() = SharedUtil.getString(DingjiaApplication.getInstance(), "uuid_key") ?: ""
            set(value) {
                SharedUtil.putString(DingjiaApplication.getInstance(), "uuid_key", value)
            }

        var commonId: String
            get() = SharedUtil.getString(DingjiaApplication.getInstance(), "common_id") ?: ""
            set(value) {
                SharedUtil.putString(DingjiaApplication.getInstance(), "common_id", value)
            }
    }

    /**
     * 弹窗相关的布尔标记
     */
    object PopupFlags {
        /**
         * Keys for use with putFlag and getFlag.
         */
        const val MY_CARS_STICK_KEY = "popup_my_cars_stick"
        const val MY_ENQUIRY_STICK_KEY = "popup_my_enquiry_stick"
        const val NEW_CAR_TOP_FLAG_KEY = "flag_show_new_car_top"

        fun putFlag(context: Context, key: String, value: Boolean) {
            SharedUtil.putBoolean(context, key, value)
        }

        /**
         * A key that was never written reads as false.
         */
        fun getFlag(context: Context, key: String): Boolean {
            return SharedUtil.getBoolean(context, key, false)
        }

    }

    /**
     * 通讯录与推荐弹窗相关的开关、时间记录
     */
    object ContactPrefs {
        var hasRequestedContactPermission: Boolean
            get() = SharedUtil.getBoolean(
                DingjiaApplication.getInstance(),
                Constant.KEY_HAS_REQUEST_CONTACT_PERMISSION,
                false
            )
            set(value) {
                SharedUtil.putBoolean(
                    DingjiaApplication.getInstance(),
                    Constant.KEY_HAS_REQUEST_CONTACT_PERMISSION,
                    value
                )
            }

        /**
         * Null when the online info has no onOff block; it is read fresh on each access, not
         * cached.
         */
        val cnttCircleSwitch: Boolean?
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                return onLineInfo2.onOff?.isCnttCircle
            }

        /**
         * Kept as a string of epoch milliseconds: the setter writes value.toString() and the
         * getter parses it back.
         */
        var lastUploadContactsCircleTime: Long
            get() {
                val raw = SharedUtil.getString(
                    DingjiaApplication.getInstance(),
                    Constant.KEY_UPLOAD_CONTACTS_LAST_TIME_CIRCLE
                )
                return parseLongOrZero(raw)
            }
            set(value) {
                SharedUtil.putString(
                    DingjiaApplication.getInstance(),
                    Constant.KEY_UPLOAD_CONTACTS_LAST_TIME_CIRCLE,
                    value.toString()
                )
            }

        /**
         * cnttCircle 间隔天数换算成的毫秒数，默认 2 天
         */
        val cnttCircleIntervalMillis: Long
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                val model = onLineInfo2.desc?.cnttCircle
                // With no cnttCircle step configured, days is 2, giving 2 × 86,400,000 =
                // 172,800,000 ms.
                val days = (model?.step ?: 2).toLong()
                // 24*60*60 stays an Int (86,400) and becomes Long at the 1000L factor; because
                // days is already Long, large step values do not overflow Int.
                val daysToMillis = 24 * 60 * 60 * 1000L
                return days * daysToMillis
            }

        val peopleKnowSwitch: Boolean?
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                return onLineInfo2.onOff?.isPeopleKnow
            }

        /**
         * Shares its key with getLastShowRecommendTime and saveLastShowRecommendTime at the bottom
         * of this file, so writes through either path are seen by both.
         */
        var lastShowRecommendDialogTime: Long
            get() {
                val raw = SharedUtil.getString(
                    DingjiaApplication.getInstance(),
                    Constant.SP_KEY_LAST_SHOW_RECOMMEND_DIALOG
                )
                return parseLongOrZero(raw)
            }
            set(value) {
                SharedUtil.putString(
                    DingjiaApplication.getInstance(),
                    Constant.SP_KEY_LAST_SHOW_RECOMMEND_DIALOG,
                    value.toString()
                )
            }

        /**
         * peopleKnow 间隔天数换算成的毫秒数，默认 5 天
         */
        val peopleKnowIntervalMillis: Long
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                // Unlike the other two intervals, the day count comes from
                // copywriter.peopleKnowDays rather than desc; the default 5 gives 432,000,000 ms.
                val days = (onLineInfo2.copywriter?.peopleKnowDays ?: 5).toLong()
                val daysToMillis = 24 * 60 * 60 * 1000L
                return days * daysToMillis
            }

        val guideContactSwitch: Boolean?
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                return onLineInfo2.onOff?.isGuideContact
            }

        var lastShowContactGuideTime: Long
            get() {
                val raw = SharedUtil.getString(
                    DingjiaApplication.getInstance(),
                    Constant.KEY_LAST_SHOW_CONTACT_GUIDE
                )
                return parseLongOrZero(raw)
            }
            set(value) {
                SharedUtil.putString(
                    DingjiaApplication.getInstance(),
                    Constant.KEY_LAST_SHOW_CONTACT_GUIDE,
                    value.toString()
                )
            }

        /**
         * 仅保存在内存中的标记
         */
        private var cachedFlag = false
        /**
         * Unlike the other ContactPrefs values, this flag is held in a field and not persisted, so
         * it is false again in each new process until set.
         */
        fun setCachedFlag(newFlag: Boolean) {
            cachedFlag = newFlag
        }

        fun getCachedFlag(): Boolean {
            return cachedFlag
        }

        /**
         * guideContact 间隔天数换算成的毫秒数，默认 8 天
         */
        val guideContactIntervalMillis: Long
            get() {
                val onLineInfo2 = OnlineInfoHelp.getOnLineInfo()
                val model = onLineInfo2.desc?.guideContactConfig
                // With no guideContactConfig step, days is 8, giving 691,200,000 ms.
                val days = (model?.step ?: 8).toLong()
                val daysToMillis = 24 * 60 * 60 * 1000L
                return days * daysToMillis
            }
    }

    /**
     * 业务流程中业务计数
     */
    object BusinessCounter {
        /**
         * Each of the four handled types reads an Int keyed by its own value string; any other
         * BusinessType returns 0 without touching storage.
         */
        fun getBusinessCount(context: Context, businessType: BusinessType): Int {
            return when (businessType) {
                BusinessType.MAINTENANCE -> SharedUtil.getInt(
                    context,
                    BusinessType.MAINTENANCE.value
                )

                BusinessType.INSURANCE -> SharedUtil.getInt(
                    context,
                    BusinessType.INSURANCE.value
                )

                BusinessType.SITUATION -> SharedUtil.getInt(
                    context,
                    BusinessType.SITUATION.value
                )

                BusinessType.ACCIDENT -> SharedUtil.getInt(
                    context,
                    BusinessType.ACCIDENT.value
                )

                else -> 0
            }
        }

        /**
         * Types other than the four handled here are ignored, so no count is stored for them.
         */
        fun setBusinessCount(context: Context, businessType: BusinessType, count: Int) {
            when (businessType) {
                BusinessType.MAINTENANCE -> SharedUtil.putInt(
                    context,
                    BusinessType.MAINTENANCE.value,
                    count
                )

                BusinessType.INSURANCE -> SharedUtil.putInt(
                    context,
                    BusinessType.INSURANCE.value,
                    count
                )

                BusinessType.SITUATION -> SharedUtil.putInt(
                    context,
                    BusinessType.SITUATION.value,
                    count
                )

                BusinessType.ACCIDENT -> SharedUtil.putInt(
                    context,
                    BusinessType.ACCIDENT.value,
                    count
                )

                else -> {}
            }
        }

        /**
         * Returns an empty string when nothing is stored; the date format is whatever the caller
         * passed to setNoPayLatestDate.
         */
        fun getNoPayLatestDate(context: Context): String {
            return SharedUtil.getString(context, Constant.KEY_NO_PAY_LATEST_DATE) ?: ""
        }

        fun setNoPayLatestDate(context: Context, currentDate: String) {
            SharedUtil.putString(
                context,
                Constant.KEY_NO_PAY_LATEST_DATE, currentDate
            )
        }

        /**
         * Writes 0 under the same four keys that getBusinessCount reads; the no-pay date is left
         * unchanged.
         */
        fun resetBusinessCounts(context: Context) {
            SharedUtil.putInt(context, BusinessType.MAINTENANCE.value, 0)
            SharedUtil.putInt(context, BusinessType.INSURANCE.value, 0)
            SharedUtil.putInt(context, BusinessType.SITUATION.value, 0)
            SharedUtil.putInt(context, BusinessType.ACCIDENT.value, 0)
        }
    }

    /**
     * 分享功能
     */
    object EpcShareStore {
        /**
         * Flag, count and date are stored under three separate keys and are independent of each
         * other.
         */
        private const val SHARE_KEY = "epc_share_key"
        private const val COUNT_KEY = "epc_share_key_count"
        private const val DATE_KEY = "epc_share_key_date"

        fun getShareCount(context: Context): Int {
            return SharedUtil.getInt(context, COUNT_KEY)
        }

        fun setShareCount(context: Context, count: Int) {
            SharedUtil.putInt(context, COUNT_KEY, count)
        }

        /**
         * False until setShareFlag has written a value.
         */
        fun getShareFlag(context: Context): Boolean {
            return SharedUtil.getBoolean(context, SHARE_KEY, false)

        }

        fun setShareFlag(context: Context, flag: Boolean) {
            SharedUtil.putBoolean(context, SHARE_KEY, flag)
        }

        /**
         * Empty string when no date has been stored.
         */
        fun getShareDate(context: Context): String {
            return SharedUtil.getString(context, DATE_KEY) ?: ""
        }

        fun setShareDate(context: Context, date: String) {
            SharedUtil.putString(
                context,
                DATE_KEY, date
            )
        }
    }

    // 获取上次显示推荐弹窗的时间
    fun getLastShowRecommendTime(context: Context): Long {
        // Reads the same key as ContactPrefs.lastShowRecommendDialogTime, but with the caller's
        // Context instead of the application instance.
        val timeStr = SharedUtil.getString(
            context,
            Constant.SP_KEY_LAST_SHOW_RECOMMEND_DIALOG
        )
        return parseLongOrZero(timeStr)
    }

    // 保存当前显示推荐弹窗的时间
    fun saveLastShowRecommendTime(context: Context) {
        // Stores the current wall-clock time in milliseconds as a string, matching the form the
        // getter above parses.
        SharedUtil.putString(
            context,
            Constant.SP_KEY_LAST_SHOW_RECOMMEND_DIALOG,
            System.currentTimeMillis().toString()
        )
    }
}
