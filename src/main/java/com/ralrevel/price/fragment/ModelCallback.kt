/*
 * Result handler for BaseModel: a false status yields an empty string, and otherwise the model's
 * data is passed on.
 */
package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import rx.functions.Action1

/**
 * 模型回调处理器
 * 处理BaseModel结果
 */
internal class ModelCallback(private val onResult: (String) -> Unit) : Action1<BaseModel> {
    override fun call(model: BaseModel) {
        if (!model.status) {
            onResult("")
            return
        }

        onResult(model.data)
    }
}
