package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Passes a model only when its status is true, the same check as StatusFilter.
 */
internal object SuccessFilter : p<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = model.status
}
