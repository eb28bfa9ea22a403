/*
 * Describes a model catalogue: gear and liter options, the liters offered for each gear, and
 * models grouped under keys.
 */
package com.ralrevel.commonepc.data

data class ModelInfo(
    val gear_liters: List<GearLiter>? = emptyList(),
    val gears: List<String>? = emptyList(),
    val list: List<ModelItem>? = emptyList(),
    val liters: List<String>? = emptyList()
) {
    data class GearLiter(
        val gear: String? = "",
        val liters: List<String>? = emptyList()
    )

    data class ModelItem(
        val key: String? = "",
        val models: List<Model>? = emptyList()
    ) {
        /**
         * Like its enclosing classes, every property is nullable yet defaults to an empty value or
         * zero.
         */
        data class Model(
            val gear_type: String? = "",
            val id: Int? = 0,
            val liter: String? = "",
            val name: String? = ""
        )
    }
}
