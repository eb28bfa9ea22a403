// Stand-in for the maker's Qiniu upload library: what an upload reports.
package com.ralrevel.qiniu_upload

import java.io.IOException

interface UploadCallback {
    fun onSuccess(json: String)
    fun onProgress(progress: Float)
    fun onError(e: IOException)
}

typealias UploadListener = UploadCallback
