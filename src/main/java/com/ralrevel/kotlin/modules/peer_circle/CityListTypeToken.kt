/*
 * Gson TypeToken subclass that keeps the List<City> element type past erasure.
 */
package com.ralrevel.kotlin.modules.peer_circle

import com.ralrevel.price.data.City
import com.google.gson.reflect.TypeToken

class CityListTypeToken:TypeToken<List<City>>(){
}
