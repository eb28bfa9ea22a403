package com.ralrevel.kotlin.component.dynamic_form

import androidx.annotation.Keep

/**
 * vin 检查表单数据
 */
@Keep
data class CheckVinForm(
    var desc: String = "",
    var title: String? = "",
    var status: Int = -1,
    var type: Int = 0
)
