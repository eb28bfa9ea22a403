/*
 * Gson type token keeping the element type for deserialising a List of City.
 */
package com.ralrevel.kotlin.modules.platformcar

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeToken() : TypeToken<List<City>>()
