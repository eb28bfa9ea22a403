/*
 * Gson type token that keeps the generic type List<CarModelInfo>, so Gson can parse JSON arrays
 * into it.
 */
package com.ralrevel.kotlin.modules.vin

import com.ralrevel.price.data.CarModelInfo
import com.google.gson.reflect.TypeToken

internal class CarModelListType : TypeToken<List<CarModelInfo>>()
