/*
 * Carries the same List<City> type as CityListTypeToken, for use in Gson deserialization.
 */
package com.ralrevel.kotlin.modules.search_car

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeTokenB : TypeToken<List<City>>()
