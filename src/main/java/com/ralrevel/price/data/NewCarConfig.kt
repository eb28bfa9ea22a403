package com.ralrevel.price.data

/**
 * 新车筛选的一个选项（价格区间、颜色）：显示名与提交的取值
 */
data class NewCarConfig(val name: String?, val value: String?)
