/*
 * Turns text that contains Chinese characters into pinyin in three forms: the full lowercase
 * spelling, uppercase initials, or only the first initial. It also tests whether text holds any
 * Latin letter or Chinese character. Each conversion uses only the first reading that pinyin4j
 * returns for a character. getFirstLetter is built on toPinyinAbbreviation.
 */
package com.ralrevel.kotlin.help

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination
import java.util.regex.Pattern

object PinyinUtils {
    /**
     * Trims the input, then replaces each character in the range 4e00–9fa5 with its first toneless
     * lowercase reading, writing ü as v; other characters are copied as they are, so "北京A" becomes
     * "beijingA".
     */
    fun toPinyin(str: String): String {
        var pinyinStr = ""
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        format.vCharType = HanyuPinyinVCharType.WITH_V
        val chinese = str.trim()
        val cs = chinese.toCharArray()
        try {
            for (aCs in cs) {
                if (aCs.toString().matches("[\u4e00-\u9fa5]+".toRegex())) {
                    val temp = PinyinHelper.toHanyuPinyinStringArray(aCs, format)
                    // A Chinese character with no reading adds nothing to the result.
                    if (temp != null && temp.isNotEmpty()) {
                        pinyinStr += temp[0]
                    }
                } else {
                    pinyinStr += aCs.toString()
                }
            }
        } catch (e: BadHanyuPinyinOutputFormatCombination) {
            e.printStackTrace()
        }
        return pinyinStr
    }

    /**
     * Replaces each character above code 128 with the uppercase first letter of its first reading.
     * ASCII characters are kept as they are, so "北京 a1" becomes "BJa1".
     */
    fun toPinyinAbbreviation(str: String): String {
        val py = StringBuffer("")
        val word = str.toCharArray()
        val defaultFormat = HanyuPinyinOutputFormat()
        defaultFormat.caseType = HanyuPinyinCaseType.UPPERCASE
        defaultFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
        for (aWord in word) {
            // Non-ASCII characters are replaced by the first letter of their pinyin
            if (aWord > 128.toChar()) {
                try {
                    val pinyiStrings = PinyinHelper.toHanyuPinyinStringArray(aWord, defaultFormat)
                    if (pinyiStrings != null && pinyiStrings.isNotEmpty()) {
                        py.append(pinyiStrings[0][0])
                    }
                } catch (e: BadHanyuPinyinOutputFormatCombination) {
                    e.printStackTrace()
                }

            } else {
                py.append(aWord)
            }
        }
        // Removing \W drops spaces, punctuation and anything left that is not a letter, digit or
        // underscore.
        return py.toString().replace(Regex("\\W"), "").trim()
    }

    /**
     * Returns "" for empty input, otherwise the first character of the abbreviation, such as "B"
     * for "北京".
     */
    fun getFirstLetter(str: String): String {
        val length = str.length
        if (length == 0) return ""
        val res = toPinyinAbbreviation(str)
        return if (res.isNotEmpty()) res[0].toString() else res
    }

    fun hasLetterOrChinese(str: String): Boolean {
        val regex = "[a-zA-Z\u4e00-\u9fa5]"
        val p = Pattern.compile(regex)
        // find() succeeds if even one matching character appears anywhere in the string.
        return p.matcher(str).find()
    }
}
