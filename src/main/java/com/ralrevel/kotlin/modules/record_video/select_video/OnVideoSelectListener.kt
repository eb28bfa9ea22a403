/*
 * Reports a tapped video's path, thumbnail and duration from the grid.
 */
package com.ralrevel.kotlin.modules.record_video.select_video

interface OnVideoSelectListener {
    fun onVideoSelected(path: String, thumb: String, duration: Int)
}
