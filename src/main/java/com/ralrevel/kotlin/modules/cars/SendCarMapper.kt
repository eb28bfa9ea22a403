/*
 * Wraps each raw send-car response string in a BaseModel for the subscriber.
 */
package com.ralrevel.kotlin.modules.cars

import com.peldevia.retrofit.BaseModel

import rx.functions.Func1

object SendCarMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
