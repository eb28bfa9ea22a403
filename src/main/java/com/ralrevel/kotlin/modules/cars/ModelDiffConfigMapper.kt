package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps the raw model-diff-config response string in BaseModel unchanged.
 */
object ModelDiffConfigMapper : p<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
