/*
 * Gson type token that captures ArrayList<City>, so JSON can be decoded into a mutable list of
 * cities.
 */
package com.ralrevel.kotlin.modules.selfsupport.list

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class CityArrayListTypeToken : TypeToken<ArrayList<City>>() {}
