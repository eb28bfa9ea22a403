/*
 * Describes one photo record using mutable String fields.
 */
package com.ralrevel.kotlin.data

data class MixPhoto(
    var count: String,
    var origin_img_path: String,
    var record_id: String,
    var status: String,
    var template_id: String
) {
    /**
     * Only a status of exactly "1" blocks deletion; any other value allows it.
     */
    val isCanDelete: Boolean
        get() = status != "1"
}
