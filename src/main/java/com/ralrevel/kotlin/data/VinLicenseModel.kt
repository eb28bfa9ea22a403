/*
 * Pairs a VIN and picture path, both defaulting empty, with required type.
 */
package com.ralrevel.kotlin.data

data class VinLicenseModel(
    var vin: String = "",
    var pic_path: String = "",
    var type: String
)
