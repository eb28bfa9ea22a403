package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.c_2

/**
 * 模型回调处理器
 * 处理BaseModel结果
 */
internal class ModelCallback(private val onResult: (String) -> Unit) : c_2<BaseModel> {
    override fun call(model: BaseModel) {
        // A failed status yields an empty string, the same result ErrorCallback gives.
        if (!model.status) {
            onResult("")
            return
        }

        onResult(model.data)
    }
}
