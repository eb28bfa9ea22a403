/*
 * Upload outcome callbacks: JSON on success, IOException on failure, progress updates.
 */
package com.ralrevel.kotlin.help

import java.io.IOException

interface UploadCallback {
    fun onSuccess(json: String)
    fun onFailure(e: IOException)
    fun onProgress(progress: Float)
}
