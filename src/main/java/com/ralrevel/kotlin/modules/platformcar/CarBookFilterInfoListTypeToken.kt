/*
 * Gson type token keeping the full generic type of a nullable ArrayList of CarBookFilterInfo.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.CarBookFilterInfo
import com.google.gson.reflect.TypeToken

class CarBookFilterInfoListTypeToken internal constructor() : TypeToken<ArrayList<CarBookFilterInfo>?>()
