package com.ralrevel.commonepc.data

// 总数
data class Counts(var applicable_models: Int? = 0,// 支持车型
                  var oe_replace_number: Int? = 0,// OE编码
                  var replace_number: Int? = 0// 替换件编码
)
