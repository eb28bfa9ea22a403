/*
 * Parses a JSON string into PopupInfo through JsonUtil. The safe cast returns null whenever the
 * parsed result is not a PopupInfo.
 */
package com.ralrevel.price.fragment

import com.ralrevel.price.data.home.PopupInfo
import com.ralrevel.price.util.JsonUtil
import rx.functions.Func1

/**
 * 弹窗信息解析器
 * 将JSON字符串解析为PopupInfo对象
 */
internal object PopupInfoParser : Func1<String, PopupInfo?> {
    override fun call(jsonData: String?): PopupInfo? {
        return JsonUtil.fromJson(jsonData, PopupInfo::class.java) as? PopupInfo
    }
}
