/*
 * Gson type token keeping the element type of a nullable ArrayList of City.
 */
package com.ralrevel.kotlin.modules.platformcar.filter

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityArrayListTypeToken2() : TypeToken<ArrayList<City>?>()
