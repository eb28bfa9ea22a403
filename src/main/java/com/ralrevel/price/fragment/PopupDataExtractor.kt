/*
 * Maps a raw response string to the data field of a BaseModel built from it. Unlike ModelCallback,
 * it does not consult the status here.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

/**
 * 弹窗数据提取器
 * 从原始响应中提取data字段
 */
internal object PopupDataExtractor : Func1<String, String?> {
    override fun call(rawData: String?): String? {
        val model = BaseModel(rawData)
        return model.data
    }
}
