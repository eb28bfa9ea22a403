package com.ralrevel.kotlin.modules.main

import com.peldevia.retrofit.BaseModel
import e.d.p

/**
 * Returns the model's data payload string for later parsing.
 */
internal object DataExtractor : p<BaseModel, String> {
    override fun call(model: BaseModel): String = model.data
}
