package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Passes only models whose status flag is true.
 */
internal object StatusFilter : p<BaseModel, Boolean> {
    override fun call(model: BaseModel): Boolean = model.status
}
