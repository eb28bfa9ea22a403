/*
 * Gson type token describing a single nullable City for deserialising one object.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityTypeToken() : TypeToken<City?>()
