package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps the raw response string in BaseModel without further parsing.
 */
object CheckVinMapper : p<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
