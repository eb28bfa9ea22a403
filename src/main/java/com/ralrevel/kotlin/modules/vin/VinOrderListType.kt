/*
 * Gson type token that keeps List<VinOrderInfo>, so JSON arrays can be parsed into order lists.
 */
package com.ralrevel.kotlin.modules.vin

import com.ralrevel.price.data.VinOrderInfo
import com.google.gson.reflect.TypeToken

internal class VinOrderListType : TypeToken<List<VinOrderInfo>>()
