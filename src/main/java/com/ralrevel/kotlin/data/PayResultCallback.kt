package com.ralrevel.kotlin.data

/**
 * 支付回调码结果
 */
data class PayResultCallback(var payType:Int?,var result:String?)
