package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.p

internal object StringToBaseModelC : p<String, BaseModel> {
    /**
     * Wraps the raw string, null included, in a BaseModel as is.
     */
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
