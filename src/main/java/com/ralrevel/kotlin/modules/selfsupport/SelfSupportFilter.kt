/*
 * Converts filter values such as "3-5" into display labels and back, for mileage, price and year.
 * It also holds the option lists and the request key names. Each format method maps an empty value
 * to "不限"; parseMileage and parseYear map "不限" or empty back to "".
 */
package com.ralrevel.kotlin.modules.selfsupport

import com.ralrevel.kotlin.util.isEmptyStr

open class SelfSupportFilter {
    val priceRanges = arrayListOf("不限", "3万以下", "3-5万", "5-10万", "10-15万", "15-20万", "20-25万", "25-30万", "30万以上")
    val conditionLevels = arrayListOf("不限", "A等级", "B等级", "C等级", "D等级")
    val brandIdKey = "brand_id"
    val seriesIdKey = "series_id"
    val yearKey = "year"
    val cityKey = "city"
    val colorKey = "color"
    val gearKey = "gear"
    val mileageKey = "mileage"
    val dischargeStandardKey = "discharge_standard"
    val sortByKey = "sort_by"
    val sortKey = "sort"
    val priceKey = "price"
    val vehicleConditionLevelKey = "vehicle_condition_level"
    val brandNameKey = "brandName"
    val seriesNameKey = "seriesName"
    val ownBusinessKey = "ownBusiness"

    /**
     * Four preset values get fixed labels, for example "1-3" becomes "3万公里内". Any other value is
     * split on "-": "15" becomes "15万公里以上", "0-5" becomes "5万公里内" and "5-8" becomes "5-8万公里".
     */
    fun formatMileage(mile: String): String {
        return when {
            mile.isEmptyStr() -> "不限"
            mile == "1-3" -> "3万公里内"
            mile == "3-6" -> "5万公里内"
            mile == "6-10" -> "8万公里内"
            mile == "10" -> "10万公里内"
            else -> {
                val temp = mile.split("-")
                when {
                    temp.size == 1 -> "${mile}万公里以上"
                    temp[0] == "0" -> "${temp[1]}万公里内"
                    else -> "${temp[0]}-${temp[1]}万公里"
                }
            }
        }
    }

    /**
     * Tried in order: "5-8万公里" gives "5-8", "3万公里内" gives "0-3" and "15万公里以上" gives "15".
     */
    fun parseMileage(mileText: String): String {
        return when {
            !mileText.isEmptyStr() && mileText != "不限" -> when {
                mileText.contains("-") -> mileText.replace("万公里", "")
                mileText.contains("万公里内") -> "0-" + mileText.replace("万公里内", "")
                else -> mileText.replace("万公里以上", "")
            }
            else -> ""
        }
    }

    /**
     * "0-3" gives "3万以下", "30" gives "30万以上" and "5-10" gives "5-10万". These match the labels in
     * priceRanges.
     */
    fun formatPrice(price: String): String {
        return when {
            price.isEmptyStr() -> "不限"
            else -> {
                val temp = price.split("-")
                when {
                    temp.size == 1 -> "${price}万以上"
                    temp[0] == "0" -> "${temp[1]}万以下"
                    else -> "${temp[0]}-${temp[1]}万"
                }
            }
        }
    }

    /**
     * "3万以下" gives "0-3", "30万以上" gives "30" and "5-10万" gives "5-10". "不限" is not special-cased
     * here; it reaches the last branch and comes back unchanged.
     */
    fun parsePrice(priceText: String): String {
        return when {
            priceText.isEmptyStr() -> ""
            else -> when {
                priceText.contains("万以下") -> "0-" + priceText.replace("万以下", "")
                priceText.contains("万以上") -> priceText.replace("万以上", "")
                else -> priceText.replace("万", "")
            }
        }
    }

    /**
     * "2-6年" gives "2-6", "4年内" gives "0-4" and "10年以上" gives "10".
     */
    fun parseYear(text: String): String {
        return when {
            !text.isEmptyStr() && text != "不限" -> when {
                text.contains("-") -> text.replace("年", "")
                text.contains("年内") -> "0-" + text.replace("年内", "")
                else -> text.replace("年以上", "")
            }
            else -> ""
        }
    }

    /**
     * Any value without "-" gives "10年内", whatever its number. "0-4" gives "4年内" and "2-6" gives
     * "2-6年".
     */
    fun formatYear(year: String): String {
        return when {
            year.isEmptyStr() -> "不限"
            year == "1-3" -> "3年内"
            year == "3-5" -> "5年内"
            year == "5-8" -> "8年内"
            else -> {
                val temp = year.split("-")
                when {
                    temp.size == 1 -> "10年内"
                    temp[0] == "0" -> "${temp[1]}年内"
                    else -> "${temp[0]}-${temp[1]}年"
                }
            }
        }
    }
}
