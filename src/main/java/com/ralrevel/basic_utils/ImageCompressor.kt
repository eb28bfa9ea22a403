/*
 * Compresses an image with Luban into the cache subfolder named by CACHE_DIR_NAME and returns the
 * compressed file's path. If that folder is not an existing directory, it returns the input path
 * unchanged. Both overloads follow this flow, and the second also passes a size threshold to
 * Luban's ignoreBy.
 */
package com.ralrevel.basic_utils

import android.content.Context
import top.zibin.luban.Luban

/**
 * 图片压缩帮助类
 */
object ImageCompressor {

    private const val CACHE_DIR_NAME = "luban_disk_cache"

    fun compressImage(context: Context,  path: String): String {
        val cacheFolder = FileUtil2.getExternalCacheSubDir(CACHE_DIR_NAME)
        return if (cacheFolder.exists() && cacheFolder.isDirectory) {
            val compressFile = Luban.with(context).setTargetDir(cacheFolder.absolutePath).get(path)
            compressFile.path
        } else {
            path
        }
    }

    fun compressImage(context: Context, path: String, ignoreBy: Int): String {
        val cacheFolder = FileUtil2.getExternalCacheSubDir(CACHE_DIR_NAME)
        return if (cacheFolder.exists() && cacheFolder.isDirectory) {
            val compressFile = Luban.with(context).setTargetDir(cacheFolder.absolutePath).ignoreBy(ignoreBy).get(path)
            compressFile.path
        } else {
            path
        }
    }


}
