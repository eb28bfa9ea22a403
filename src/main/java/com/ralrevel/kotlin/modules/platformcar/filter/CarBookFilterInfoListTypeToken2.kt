/*
 * Gson type token keeping the full generic type of a nullable ArrayList of CarBookFilterInfo.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import com.ralrevel.price.data.CarBookFilterInfo
import com.google.gson.reflect.TypeToken

class CarBookFilterInfoListTypeToken2 internal constructor() : TypeToken<ArrayList<CarBookFilterInfo>?>()
