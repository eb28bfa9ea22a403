/*
 * Contract for reporting a new pair of sending and receiving city ids, or a reset.
 */
package com.ralrevel.kotlin.modules.new_car_sale

interface CityChangeListener {
    fun onCitiesChanged(sendCityId: String, receiveCityId: String)
    fun onReset()
}
