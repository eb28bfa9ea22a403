/*
 * Photo result where only change_img_path is nullable and select defaults to false.
 */
package com.ralrevel.kotlin.data

data class MixPhotoResult(
    var change_img_path: String?,
    var origin_path: String,
    var record_id: String,
    var status: String,
    var template_id: String,
    var select: Boolean = false
)
