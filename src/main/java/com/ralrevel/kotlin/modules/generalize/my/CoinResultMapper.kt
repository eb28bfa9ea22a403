/*
 * Wraps each raw response string in a BaseModel so modifyCoin can check its status.
 */
package com.ralrevel.kotlin.modules.generalize.my

import com.peldevia.retrofit.BaseModel
import rx.functions.Func1

internal object CoinResultMapper : Func1<String, BaseModel> {
    override fun call(s: String): BaseModel {
        return BaseModel(s)
    }
}
