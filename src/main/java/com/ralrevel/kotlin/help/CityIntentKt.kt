/*
 * Rx extensions that map each emitted Intent to a City, or to a list of cities, using CityHelp's
 * extra readers; the functions ending in Observable just delegate to them.
 */
package com.ralrevel.kotlin.help

import android.content.Intent
import com.ralrevel.price.data.City
import rx.Observable

fun Observable<Intent>.toCity(): Observable<City> {
    return map { CityHelp.toCity(it) }
}

fun Observable<Intent>.toCityList(): Observable<ArrayList<City>> {
    return map { CityHelp.toCityList(it) }
}

fun Observable<Intent>.toCityObservable(): Observable<City> = toCity()

fun Observable<Intent>.toCityListObservable(): Observable<ArrayList<City>> = toCityList()
