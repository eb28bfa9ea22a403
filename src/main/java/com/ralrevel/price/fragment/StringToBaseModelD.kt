package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.p

internal object StringToBaseModelD : p<String, BaseModel> {
    /**
     * Forwards the raw string, null included, directly to BaseModel.
     */
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
