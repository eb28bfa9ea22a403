/*
 * Wraps the raw delete response string in a BaseModel for status and message checks.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object ToBaseModelDelete : Func1<String, BaseModel> {
    override fun call(m: String?): BaseModel {
        return BaseModel(m)
    }
}
