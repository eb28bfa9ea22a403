/*
 * Captures List<MortgageInfoOrder> as a Type so Gson can parse an array of orders.
 */
package com.ralrevel.kotlin.modules.mortgage

import com.ralrevel.price.data.MortgageInfoOrder
import com.google.gson.reflect.TypeToken

class MortgageInfoListToken : TypeToken<List<MortgageInfoOrder>>()
