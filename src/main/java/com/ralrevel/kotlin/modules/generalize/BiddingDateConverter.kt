/*
 * Converts bidding days between a list of weekday names, a code string and display text, and reads
 * the current hour. In the code, "0" means all seven days, "8" means none, and otherwise digits 1
 * to 7 (周一 to 周日) are joined by commas. The three conversions share no state.
 */
package com.ralrevel.kotlin.modules.generalize

import com.ralrevel.kotlin.util.isEmptyStr
import com.ralrevel.kotlin.util.isNotEmptyStr
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

open class BiddingDateConverter {
    /**
     * 获得当前小时数
     */
    fun currentHour(): Int {
        // Formats the current time in the default time zone as a two-digit 24-hour value, so the
        // parsed result lies in 0 to 23.
        val format = SimpleDateFormat("HH")
        return Integer.parseInt(format.format(Date()))
    }

    /**
     * 竞价日期编码：全选为"0"，未选为"8"，否则为逗号分隔的1-7
     */
    fun encodeBiddingDates(biddingDates: ArrayList<String>): String {
        // The size check comes before the empty check and counts entries only, so any
        // seven-element list encodes as "0".
        return when {
            biddingDates.size == 7 -> "0"
            biddingDates.isEmpty() -> "8"
            else -> {
                var s = ""
                if (biddingDates.isEmpty()) {
                    return s
                } else
                    for (week in biddingDates) {
                        when (week) {
                            "周一" -> s = "${s}1,"
                            "周二" -> s = "${s}2,"
                            "周三" -> s = "${s}3,"
                            "周四" -> s = "${s}4,"
                            "周五" -> s = "${s}5,"
                            "周六" -> s = "${s}6,"
                            "周日" -> s = "${s}7,"
                        }
                    }
                // Drops the trailing comma: ["周一", "周三"] builds "1,3," and returns "1,3".
                return s.substring(0, s.length - 1)
            }
        }
    }

    fun decodeBiddingDates(biddingDates: String): ArrayList<String> {
        return when {
            // Any 0 anywhere in the string means the full week, and this check precedes the 8
            // check, so "0,8" gives all seven days.
            biddingDates.contains("0") -> arrayListOf("周一",
                    "周二",
                    "周三",
                    "周四",
                    "周五",
                    "周六",
                    "周日")
            biddingDates.contains("8") -> ArrayList()
            else -> {
                val list = ArrayList<String>()
                // Pieces rejected by isNotEmptyStr are dropped and tokens other than 1 to 7 are
                // skipped; order and repeats are kept.
                for (c in biddingDates.split(",").filterTo(ArrayList()) {
                    isNotEmptyStr(it)
                }) {
                    when (c) {
                        "1" -> list.add("周一")
                        "2" -> list.add("周二")
                        "3" -> list.add("周三")
                        "4" -> list.add("周四")
                        "5" -> list.add("周五")
                        "6" -> list.add("周六")
                        "7" -> list.add("周日")
                    }
                }
                list
            }
        }
    }

    fun formatBiddingDates(biddingDates: String): String {
        return when {
            biddingDates.contains("0") -> {
                "周一 周二 周三 周四 周五 周六 周日"
            }
            // Reached only when no 0 is present, so an empty code and the none code give the same
            // not-bidding text.
            isEmptyStr(biddingDates) || biddingDates.contains("8") -> "未参与竞价"
            else -> {
                var s = ""
                for (c in biddingDates.split(",").filterTo(ArrayList()) {
                    isNotEmptyStr(it)
                }) {
                    when (c) {
                        "1" -> s = "${s}周一 "
                        "2" -> s = "${s}周二 "
                        "3" -> s = "${s}周三 "
                        "4" -> s = "${s}周四 "
                        "5" -> s = "${s}周五 "
                        "6" -> s = "${s}周六 "
                        "7" -> s = "${s}周日 "
                    }
                }
                // Each name keeps a trailing space, so "1,3" returns "周一 周三 " with the final
                // space.
                s
            }
        }
    }
}
