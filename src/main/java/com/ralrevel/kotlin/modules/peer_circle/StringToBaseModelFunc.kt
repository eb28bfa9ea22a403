/*
 * RxJava Func1 that wraps a raw response body string, which may be null, in a BaseModel.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object StringToBaseModelFunc: Func1<String, BaseModel>{
    override fun call(body: String?): BaseModel {
        return BaseModel(body)
    }
}
