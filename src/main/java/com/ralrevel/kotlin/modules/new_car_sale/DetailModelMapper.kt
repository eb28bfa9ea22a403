/*
 * Wraps each incoming response string, including a null one, in a BaseModel.
 */
package com.ralrevel.kotlin.modules.new_car_sale

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object DetailModelMapper : Func1<String, BaseModel> {
    override fun call(text: String?): BaseModel {
        return BaseModel(text)
    }
}
