/*
 * Gson type token that captures List<NewCarSaleItem>, so the element type is still known at
 * runtime.
 */
package com.ralrevel.kotlin.modules.dealer

import com.ralrevel.kotlin.data.NewCarSaleItem
import com.google.gson.reflect.TypeToken

class CarSaleItemListType : TypeToken<List<NewCarSaleItem>>() {

}
