/*
 * Rx mapping step wrapping the remaining-package response in a BaseModel.
 */
package com.ralrevel.kotlin.modules.my.set_meal

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

object RemainModelMapper : Func1<String, BaseModel> {
    override fun call(t: String?): BaseModel = BaseModel(t)
}
