/*
 * Captures List<City> as a runtime type for Gson, which type erasure would otherwise reduce to a
 * bare List.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeToken : TypeToken<List<City>>()
