/*
 * Holds a video's id, optional thumbnail, duration and path, all mutable.
 */
package com.ralrevel.kotlin.data

data class VideoItem(
        var id: String,
        var thumbNail: String?,
        var duration: Int,
        var path: String
)
