/*
 * Groups a post's ids with its list of image-and-content description entries.
 */
package com.ralrevel.kotlin.data

data class PostStructure (
    var id: String = "",
    var part_id: String = "",
    var vehicle_id: String = "",
    var desc: ArrayList<PostStructureDesc> = arrayListOf()
    )
