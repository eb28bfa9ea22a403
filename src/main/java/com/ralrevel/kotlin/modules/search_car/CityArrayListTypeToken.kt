/*
 * Captures the full generic type ArrayList<City> at runtime, so Gson can deserialize JSON into it.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityArrayListTypeToken : TypeToken<ArrayList<City>>()
