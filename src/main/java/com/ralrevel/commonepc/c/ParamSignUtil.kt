/*
 * Signs request parameters by joining each key and its value in sorted key order. It stores the
 * Crypt result under "sign" in the same map it returns.
 */
package com.ralrevel.commonepc.c

import com.ralrevel.core.ContextGetter
import com.ralrevel.crypt.Crypt

// 用于接口请求参数签名
object ParamSignUtil {

    /**
     * 把所有参数按键排序后拼接，签名结果放在参数 "sign" 中
     */
    fun signParams(paramsMap: HashMap<String, String>): HashMap<String, String> {
        val builder = StringBuilder()
        val keySet = kotlin.collections.ArrayList(paramsMap.keys.toMutableList())
        keySet.sort()
        keySet.forEach {
            // There are no separators, so {b=2, a=1} becomes "a1b2".
            builder.append(it).append(paramsMap[it] ?: "")
        }

        val sign = Crypt.encryptText(ContextGetter.getContext(), builder.toString())
        paramsMap["sign"] = sign
        return paramsMap
    }
}
