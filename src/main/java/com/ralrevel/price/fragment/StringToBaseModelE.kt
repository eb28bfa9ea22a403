package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.p

internal object StringToBaseModelE : p<String, BaseModel> {
    /**
     * Wraps the raw string, null included, in BaseModel without checks.
     */
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
