package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import e.d.p

/**
 * Wraps the raw send-car response string in BaseModel unchanged.
 */
object SendCarMapper : p<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
