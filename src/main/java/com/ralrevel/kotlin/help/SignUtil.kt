/*
 * Builds a request signature: parameters sorted by key are joined as key=value pairs with &,
 * snCode is appended, and optionally a date from online config, then the string is MD5-hashed and
 * lowercased.
 */
package com.ralrevel.kotlin.help

import com.ralrevel.price.data.OnLineInfo2
import com.peldevia.utillibrary.MD5
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.comparisons.compareValues

object SignUtil {

    fun sign(params: HashMap<String, String>, snCode: String, timeStamp: Boolean = false): String {
        var string = ""
        // Keys sort in String natural order, so uppercase comes before lowercase: {b=2, A=1, a=3}
        // with snCode X gives A=1&a=3&b=2X before hashing.
        params.entries.sortedWith(ParamKeyComparator()).associate { it.key to it.value }.forEach {
            if (string.isNotEmpty()) {
                string += "&"
            }
            string += it.key + "=" + it.value
        }
        string += snCode
        // When timeStamp is true, copywriter.timestamp is formatted as yyyy-MM-dd in the default
        // time zone and appended after snCode.
        if (timeStamp) {
            val sdf = SimpleDateFormat("yyyy-MM-dd")
            val copywriter: OnLineInfo2.CopywriterBean = OnlineInfoHelp.getOnLineInfo().copywriter
            string += sdf.format(copywriter.timestamp)
        }
        string = MD5.md5(string)
        return string.lowercase(Locale.getDefault())
    }

    internal class ParamKeyComparator : Comparator<Map.Entry<String, String>> {

        override fun compare(o1: Map.Entry<String, String>, o2: Map.Entry<String, String>): Int {
            return compareValues(o1.key, o2.key)
        }
    }


}
