/*
 * A second Gson TypeToken for List<City>, the same as CityListTypeToken.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeTokenAlt:TypeToken<List<City>>(){}
