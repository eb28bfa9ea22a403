/*
 * Carries the generic type List<MakePriceOrderInfo> for Gson-based list parsing.
 */
package com.ralrevel.kotlin.modules.my.myorder.mymakeprice

import com.ralrevel.price.data.MakePriceOrderInfo
import com.google.gson.reflect.TypeToken

class MakePriceOrderListType : TypeToken<List<MakePriceOrderInfo>>() {

}
