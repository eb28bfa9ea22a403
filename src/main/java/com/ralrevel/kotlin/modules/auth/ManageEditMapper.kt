package com.ralrevel.kotlin.modules.auth

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

/**
 * Maps raw JSON string to [BaseModel] for manage-edit response.
 */
object ManageEditMapper : Func1<String, BaseModel> {
    override fun call(string: String): BaseModel = toModel(string)
    fun toModel(string: String): BaseModel = BaseModel(string)
}
