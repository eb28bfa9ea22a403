/*
 * Wraps each raw response string in a BaseModel for SuitModelActivity's request.
 */
package com.ralrevel.commonepc.epc

import com.ralrevel.commonepc.data.BaseModel
import io.reactivex.functions.Function

internal object SuitBaseModelMapper : Function<String, BaseModel> {
    override fun apply(it: String): BaseModel {
        return BaseModel(it)
    }
}
