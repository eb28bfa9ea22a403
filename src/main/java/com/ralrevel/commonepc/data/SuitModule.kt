package com.ralrevel.commonepc.data

/**
 * 适配数据model
 */
data class SuitModule(
    var brand_id: String,
    var model_id: String,
    var name: String = ""
)
