/*
 * Gives each business type the string held in value.
 */
package com.ralrevel.kotlin.data

enum class BusinessType(val value: String) {
    MAINTENANCE("maintenance"),
    INSURANCE("insurance"),
    SITUATION("situation"),
    ACCIDENT("accident"),
    ILLEGAL("illegal"),
    DISHONEST("dishonest"),
    GAMMA("gamma"),
    VIN_DIVISION("vin_division"),
    MORTGAGE("mortgage"),
    CAR_INFO("car_info"),
    /**
     * NONE is the only constant whose value is empty.
     */
    NONE("")
}
