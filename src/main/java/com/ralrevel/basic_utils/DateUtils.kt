/*
 * Formats, parses and converts dates with SimpleDateFormat and Calendar, using the pattern
 * yyyy-MM-dd HH:mm:ss wherever a pattern is not given or cannot be used.
 */
package com.ralrevel.basic_utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtils {
    @JvmStatic
    fun printDate(date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss") {
        formatDate(date, pattern)
    }
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun parseDate(str: String): Date {
        // Stays the current time when parsing fails, because the exception is caught and the
        // default is returned.
        var date = Date()
        try {
            date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str)
        } catch (e: Exception) {
            // 解析失败时返回当前时间
        }
        return date
    }
    @SuppressLint("SimpleDateFormat")
    @JvmStatic
    fun formatDate(
        date: Date, pattern: String = "yyyy-MM-dd HH:mm:ss"
    ): String {
        var result = ""
        try {
            result = SimpleDateFormat(pattern).format(date)
        } catch (e: Exception) {
            // An invalid pattern makes the constructor throw, so the date is formatted with the
            // default pattern instead.
            result = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
        }
        return result
    }
    @JvmStatic
    fun now(): Date {
        return Date()
    }
    @JvmStatic
    fun getChinaCalendar(): Calendar {
        val calendar = Calendar.getInstance(Locale.CHINA)
        return calendar
    }
    @JvmStatic
    fun toCalendar(date: Date): Calendar {
        // Each call builds a new Calendar in the default time zone with Locale.CHINA, then sets it
        // to the given date.
        val calendar = Calendar.getInstance(Locale.CHINA)
        calendar.time = date
        return calendar
    }
    @JvmStatic
    fun toDate(calendar: Calendar): Date {
        return calendar.time
    }
}
