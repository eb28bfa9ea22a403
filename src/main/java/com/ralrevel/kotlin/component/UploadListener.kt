package com.ralrevel.kotlin.component

typealias UploadListener = com.ralrevel.qiniu_upload.UploadListener
