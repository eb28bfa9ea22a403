package com.ralrevel.kotlin.help

import android.content.Intent
import com.ralrevel.price.data.City
import e.h_2

/**
 * Delegates to CityHelp.toCity, which reads the CITY_KEY extra.
 */
fun h_2<Intent>.toCity(): h_2<City> {
    return r { CityHelp.toCity(it) }
}

fun h_2<Intent>.toCityList(): h_2<ArrayList<City>> {
    return r { CityHelp.toCityList(it) }
}
