/*
 * A BaseModel callback that ignores every model passed to it.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel
import rx.functions.Action1

object ModelConsumer : Action1<BaseModel> {
    override fun call(model: BaseModel) {

    }
}
