/*
 * Gson type token for CoinRecharge, used to parse created orders.
 */
package com.ralrevel.kotlin.modules.pay

import com.ralrevel.kotlin.data.CoinRecharge
import com.google.gson.reflect.TypeToken

class CoinRechargeTypeToken : TypeToken<CoinRecharge>() {

}
