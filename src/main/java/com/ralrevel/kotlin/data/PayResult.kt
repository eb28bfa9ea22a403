/*
 * Holds a payment result flag plus discount and payment type names.
 */
package com.ralrevel.kotlin.data

data class PayResult(var result:Boolean = false, var discountTypeName:String = "", var payTypeName:String = "")
