package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Rejects null models and passes any non-null model, whatever its status.
 */
internal object NotNullFilter : p<BaseModel?, Boolean> {
    override fun call(model: BaseModel?): Boolean = model != null
}
