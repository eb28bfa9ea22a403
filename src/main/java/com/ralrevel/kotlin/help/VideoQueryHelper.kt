/*
 * Lists videos on external storage, newest first, as VideoItem objects. The main MediaStore query
 * gives one row per file. readVideoItems walks those rows, runs a second query per row for its
 * thumbnail path, and keeps rows whose MIME type starts with video. Every cursor is closed in a
 * finally block. Query exceptions reach the caller, because nothing here catches them.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import android.database.Cursor
import android.provider.MediaStore
import com.ralrevel.kotlin.data.VideoItem
import com.ralrevel.kotlin.util.ignore
import com.ralrevel.kotlin.util.parseIntOrDefault

object VideoQueryHelper {

    /**
     * Returns an empty list when the query yields null or no rows.
     */
    fun queryVideos(context: Context): ArrayList<VideoItem> {
        var videos = ArrayList<VideoItem>()
        val projection = arrayOf(
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.ALBUM
        )

        val sortOrder = "${MediaStore.Video.Media.DATE_ADDED} desc"

        var cursor: Cursor? = null

        try {
            cursor = context.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
            )

            // moveToFirst is required because readVideoItems reads the current row before it
            // advances. Without it, the first read would happen before any row.
            if (cursor != null && cursor.moveToFirst()) {
                videos = readVideoItems(context, cursor)
            }
        } finally {
            cursor?.close()
        }
        return videos
    }

    /**
     * Precondition: cursor already points at a valid row.
     */
    private fun readVideoItems(context: Context, cursor: Cursor): ArrayList<VideoItem> {
        val thumbnailProjection = arrayOf(
            MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.VIDEO_ID
        )
        val videos = ArrayList<VideoItem>()

        do {
            val mediaId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))
            val duration = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION))
            duration.ignore()
            val filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA))
            filePath.ignore()

            val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE))

            var thumbnailCursor: Cursor? = null
            // The ? placeholder is bound to this row's media id, so only its own thumbnails match.
            val thumbnailSelection = "${MediaStore.Video.Thumbnails.VIDEO_ID}=?"
            val thumbnailSelectionArgs = arrayOf(mediaId.toString())

            try {
                thumbnailCursor = context.contentResolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    thumbnailProjection,
                    thumbnailSelection,
                    thumbnailSelectionArgs,
                    null
                )

                // Takes the first matching thumbnail's file path, or an empty string when there is
                // none.
                val thumbnailPath =if (thumbnailCursor != null && thumbnailCursor.moveToFirst()){
                    thumbnailCursor.getString(thumbnailCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA))
                }else ""

                // MediaStore durations are in milliseconds. Integer division gives whole seconds,
                // so 65432 becomes 65.
                val duration1 = duration.parseIntOrDefault() / 1000
                // The thumbnail query has already run for every row, including rows that this
                // check then skips.
                if (isVideoMimeType(mimeType)) {
                    videos.add(VideoItem(mediaId, thumbnailPath, duration1, filePath))
                }
            } finally {
                // Closed for every row, even if building the item throws.
                thumbnailCursor?.close()
            }

        } while (cursor.moveToNext())

        return videos
    }

    fun isVideoMimeType(mimeType: String?): Boolean {
        if (mimeType == null) {
            return false
        }
        // Case-sensitive prefix match: video/mp4 passes, image/jpeg fails.
        return mimeType.startsWith("video")
    }

}
