package com.ralrevel.kotlin.data

/**
 * 支付方式列表类
 */
data class Payments(var coins:Coins?,var types:List<Int> = emptyList())
