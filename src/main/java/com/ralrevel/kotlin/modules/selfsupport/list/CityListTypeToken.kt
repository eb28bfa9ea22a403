/*
 * Gson type token that captures List<City>, for decoding a stored city JSON array into a read-only
 * list.
 */
package com.ralrevel.kotlin.modules.selfsupport.list

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeToken : TypeToken<List<City>>() {}
