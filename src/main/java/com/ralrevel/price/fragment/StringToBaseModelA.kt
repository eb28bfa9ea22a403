package com.ralrevel.price.fragment

import com.peldevia.retrofit.BaseModel
import e.d.p

internal object StringToBaseModelA : p<String, BaseModel> {
    /**
     * Passes the raw string, null included, straight to BaseModel's constructor.
     */
    override fun call(string: String?): BaseModel {
        return BaseModel(string)
    }
}
