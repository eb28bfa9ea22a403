/*
 * Holds a single selected flag, which defaults to false.
 */
package com.ralrevel.kotlin.data

data class PayType(var selected:Boolean = false)
