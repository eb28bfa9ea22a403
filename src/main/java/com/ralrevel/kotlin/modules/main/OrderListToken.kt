/*
 * Gson type token used to deserialize a `MyOrderListInfo` object from JSON.
 */
package com.ralrevel.kotlin.modules.main

import com.ralrevel.price.data.mine.MyOrderListInfo
import com.google.gson.reflect.TypeToken

class OrderListToken : TypeToken<MyOrderListInfo>()
