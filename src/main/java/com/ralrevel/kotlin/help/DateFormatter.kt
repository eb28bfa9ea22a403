/*
 * Formats a "yyyy-MM-dd HH:mm" timestamp for display: time of day for today, month-day within the
 * current year, or the full date otherwise.
 */
package com.ralrevel.kotlin.help

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/*
* 日期格式化显示：
* 同一天：HH:mm
* 同一年：MM-dd
* 其他：yyyy-MM-dd
* */
object DateFormatter {
    var yearFormat: DateFormat = SimpleDateFormat("yyyy")
    var dateFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd")
    fun formatDate(dateString: String): String {
        return try {
            val dateYear = yearFormat.parse(dateString)
            val dateTime = dateFormat.parse(dateString)
            // The first two parses read only the leading date part. The output parse also needs
            // the time, so input without it throws and the original string is returned unchanged.
            if (dateFormat.format(dateTime) == dateFormat.format(Date())) {
                SimpleDateFormat("HH:mm").format(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
            } else if (yearFormat.format(dateYear) == yearFormat.format(Date())) {
                SimpleDateFormat("MM-dd").format(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
            } else {
                SimpleDateFormat("yyyy-MM-dd").format(SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateString)).toString()
            }
        } catch (e: Exception) {
            return dateString
        }
    }
}
