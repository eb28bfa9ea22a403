package com.ralrevel.kotlin.modules.offline_check.order

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Wraps the raw response string so its status can be checked first.
 */
internal object ModelWrapper : p<String, BaseModel> {
    override fun call(response: String) = BaseModel(response)
}
