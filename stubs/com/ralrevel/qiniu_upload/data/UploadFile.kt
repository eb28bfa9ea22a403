// Stand-in for the maker's Qiniu upload library: one file to upload and its state.
package com.ralrevel.qiniu_upload.data

import java.io.File

class UploadFile(val file: File, var status: Int = 0, var progress: Int = 0, var type: Int = 1) {
    constructor(path: String, status: Int) : this(File(path), status)
}
