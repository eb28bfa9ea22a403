/*
 * Compresses a picture with Luban into a luban_disk_cache folder and returns the new file's path.
 * Both compress functions first ask resolveCacheDir for that folder. If it cannot be found or
 * made, they return the input path unchanged, so the caller gets the original file back.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import top.zibin.luban.Luban
import java.io.File

/**
 * Luban 鲁班图片压缩辅助。
 */
object LubanImageCompressor {

    /** 鲁班缓存目录名。 */
    private var cacheDirName = "luban_disk_cache"

    /** 用鲁班默认策略压缩 [path]，保存到 cache 目录或 [targetDir]。 */
    fun compress(context: Context, path: String): String = compressImage(context, path)

    fun compressImage(context: Context, path: String, targetDir: File? = null): String {
        val dir = resolveCacheDir(context, targetDir)
        if (dir.isEmpty()) return path
        return Luban.with(context)
            .setTargetDir(dir)
            .get(path)
            .path
    }

    /**
     * 用 ignoreBy 阈值跳过较小文件的压缩。
     */
    fun compressImageToSize(context: Context, path: String, ignoreKb: Int, targetDir: File? = null): String {
        val dir = resolveCacheDir(context, targetDir)
        if (dir.isEmpty()) return path
        // Files smaller than ignoreKb kilobytes are left uncompressed by Luban.
        return Luban.with(context)
            .setTargetDir(dir)
            .ignoreBy(ignoreKb)
            .get(path)
            .path
    }

    private fun resolveCacheDir(context: Context, providedDir: File?): String {
        // A given targetDir wins. Otherwise external cache is preferred and internal cache is the
        // fallback. An empty string signals that no root was found.
        val root = providedDir ?: run {
            context.externalCacheDir ?: context.cacheDir
        } ?: return ""
        val target = File(root, cacheDirName)
        // mkdirs returns false when the folder already exists, so the existence and directory
        // checks keep that case from counting as a failure.
        if (!target.mkdirs() && (!target.exists() || !target.isDirectory)) return ""
        return target.absolutePath
    }
}

/**
 * Lets callers use the name ImageCompressor for this object.
 */
typealias ImageCompressor = LubanImageCompressor
