/*
 * Wraps the raw create-monitor response string in a BaseModel for createMonitor's map step.
 */
package com.ralrevel.kotlin.modules.illegal

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object CreateResponseMapper : Func1<String, BaseModel> {
    override fun call(t: String): BaseModel = BaseModel(t)
}
