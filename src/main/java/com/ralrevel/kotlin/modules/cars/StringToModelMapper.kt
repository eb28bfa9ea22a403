/*
 * A Func1 that turns each String into a new BaseModel by passing it to the BaseModel constructor.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object StringToModelMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel {
        return BaseModel(t)
    }
}
