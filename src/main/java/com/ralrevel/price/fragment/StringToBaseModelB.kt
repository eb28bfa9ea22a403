package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.p

internal object StringToBaseModelB : p<String, BaseModel> {
    /**
     * Hands the raw string, null included, unchanged to BaseModel.
     */
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
