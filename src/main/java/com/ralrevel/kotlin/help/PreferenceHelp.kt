package com.ralrevel.kotlin.help

import android.content.Context
import com.ralrevel.kotlin.data.BusinessType

object PreferenceHelp {
    /** Per-day counts of unpaid-order notices, by business type. */
    object BusinessCounter {
        private const val NAME = "business_counter"
        private const val LATEST_DATE = "no_pay_latest_date"

        private fun prefs(context: Context) = context.getSharedPreferences(NAME, Context.MODE_PRIVATE)

        fun getNoPayLatestDate(context: Context): String = prefs(context).getString(LATEST_DATE, "") ?: ""

        fun setNoPayLatestDate(context: Context, date: String) {
            prefs(context).edit().putString(LATEST_DATE, date).apply()
        }

        fun getBusinessCount(context: Context, type: BusinessType): Int = prefs(context).getInt(type.value, 0)

        fun setBusinessCount(context: Context, type: BusinessType, count: Int) {
            prefs(context).edit().putInt(type.value, count).apply()
        }

        fun resetBusinessCounts(context: Context) {
            val editor = prefs(context).edit()
            BusinessType.values().forEach { editor.remove(it.value) }
            editor.apply()
        }
    }
}
