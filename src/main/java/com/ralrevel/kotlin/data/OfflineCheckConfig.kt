/*
 * Immutable data classes describing an offline check configuration: a rating section holding rated
 * lists with accident items and a standard entry, plus a structure tree of parts and vehicles.
 * Every property has a default, so each class also gets a no-argument constructor, and fields
 * missing from JSON parsed through it keep these defaults.
 */
package com.ralrevel.kotlin.data

import com.google.gson.annotations.SerializedName

data class OfflineCheckConfig(
    val rating: Rating = Rating(),
    val structure: List<Structure> = emptyList(),
    @SerializedName("car_pic_count") val carPicCount: Int = 5,
) {
    data class Rating(
        val lists: List<Lists> = emptyList(),
        val standard: Standard = Standard(),
    ) {
        data class Standard(
            val desc: String? = "",
            val icon: String? = "",
            val url: String? = "",
        )

        data class Lists(
            val accident: Accident = Accident(),
            val desc: String = "",
            val id: Int = 0,
            val name: String = "",
        ) {
            /**
             * Accident only wraps its item list.
             */
            data class Accident(val list: List<AccidentItem> = emptyList()) {
                data class AccidentItem(val id: Int = 0, val name: String = "")
            }
        }
    }

    data class Structure(
        val id: String = "",
        val name: String = "",
        val parts: List<Part> = emptyList(),
    ) {
        /**
         * Part holds a list of Vehicle, giving the three-level tree Structure, then Part, then
         * Vehicle, where each level has a string id.
         */
        data class Part(
            val id: String = "",
            val name: String = "",
            val type: String = "",
            val vehicles: List<Vehicle> = emptyList(),
        ) {
            data class Vehicle(val id: String = "", val name: String = "")
        }
    }
}
