/*
 * Parses the JSON text of the appointment "lists" field into a list of TimeSelectorDialog._Date
 * for the dialog's request chain. The target type is read from a TypeToken and adjusted through
 * TypeUtils before Gson reads the text.
 */
package com.ralrevel.kotlin.modules.offline_check.order

import com.ralrevel.kotlin.util.type.TypeUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import rx.functions.Func1
import java.lang.reflect.ParameterizedType

internal object DateListParser : Func1<String, List<TimeSelectorDialog._Date>> {
    /**
     * Subclassing TypeToken keeps the generic List<_Date> argument available at run time.
     */
    class DateListTypeToken : TypeToken<List<TimeSelectorDialog._Date>>()

    override fun call(json: String): List<TimeSelectorDialog._Date> {
        val gson = Gson()
        val dateListType = DateListTypeToken().type
        // Normalize the token's type before handing it to Gson
        val finalDateListType = when {
            (dateListType is ParameterizedType) && TypeUtils.isWildcard(dateListType) -> dateListType.rawType
            else -> TypeUtils.removeWildcards(dateListType)
        }
        val orEmpty: List<TimeSelectorDialog._Date> = gson.fromJson(json, finalDateListType)

        return orEmpty
    }
}
