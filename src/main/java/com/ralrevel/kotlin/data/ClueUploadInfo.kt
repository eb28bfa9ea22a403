/*
 * Holds one record of coordinates, address, plate number, phone, device and city, all required
 * non-null mutable strings.
 */
package com.ralrevel.kotlin.data

data class ClueUploadInfo(
        var c_longitude: String, //经度
        var c_latitude: String, //纬度
        var addr: String, //详细地址
        var car_number: String, //车牌号
        var tel: String,
        var device_id: String,
        var city_name: String
) {
    /**
     * Each constant repeats a property name as text, except ID, whose "_id" key has no matching
     * property.
     */
    companion object {
        val ID = "_id"
        val C_LONGITUDE = "c_longitude"
        val C_LATITUDE = "c_latitude"
        val ADDR = "addr"
        val CAR_NUMBER = "car_number"
        val TEL = "tel"
        val DEVICE_ID = "device_id"
        val CITY_NAME = "city_name"
    }
}
