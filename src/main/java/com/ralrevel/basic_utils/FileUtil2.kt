/*
 * Provides file-system helpers tied to the app's own storage: creating, recreating and deleting
 * files, probing paths and content URIs, resolving external storage directories, and measuring
 * sizes. appDirs captures the app's cache and files roots once, and isInAppDir checks against them
 * before recreateFile or deleteAppPath delete anything, while createFile never deletes. String
 * overloads go through toFile, so a null or empty path becomes null and the method returns false.
 * The external directory getters return an empty string when storage is not mounted.
 */
package com.ralrevel.basic_utils

import android.net.Uri
import android.os.Build
import android.os.Environment
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

object FileUtil2 {

    private const val LOG_TAG = "FileUtil"

    /**
     * Built once, on first access to FileUtil2, from ContextGetter's context. External directories
     * that are unavailable at that moment stay excluded for the rest of the process.
     */
    private val appDirs: Array<String> = run {
        val list = mutableListOf<String>()
        val context = ContextGetter.getAppContext()
        list.add(context.cacheDir.absolutePath)
        list.add(context.filesDir.absolutePath)
        context.externalCacheDir?.absolutePath?.let { list.add(it) }
        context.getExternalFilesDir(null)?.absolutePath?.let { list.add(it) }
        list.toTypedArray()
    }

    /**
     * Path-component prefix match on normalized absolute paths. This is the only guard before
     * recreateFile and deleteAppPath delete anything.
     */
    private fun isInAppDir(file: File): Boolean {
        // normalize resolves "." and ".." segments, so ".../cache/../shared_prefs/x" no longer
        // matches cache. startsWith compares whole path components, so ".../cache2/a" does not
        // match ".../cache".
        val path = file.absoluteFile.normalize()
        return appDirs.any { path.startsWith(File(it)) }
    }

    fun toFile(path: String?): File? {
        return if (path.isNullOrEmpty()) null else File(path)
    }

    fun fileExists(filePath: String): Boolean {
        val file = toFile(filePath)
        return if (file != null) {
            // When no file exists at the path, the string is tried as a content URI instead.
            if (file.exists()) true else isUriAccessible(filePath)
        } else false
    }

    fun isUriAccessible(filePath: String): Boolean {
        // On versions below Q, the URI probe is skipped and the method reports false.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val uri = Uri.parse(filePath)
                // The descriptor is opened only to prove the URI resolves and is closed right
                // away; a missing target surfaces as FileNotFoundException.
                val fd = ContextGetter.getAppContext().contentResolver.openAssetFileDescriptor(uri, "r")
                if (fd != null) {
                    try { fd.close() } catch (_: IOException) {}
                    true
                } else false
            } catch (_: FileNotFoundException) {
                false
            }
        } else {
            false
        }
    }

    fun ensureDirectory(file: File?): Boolean {
        return file?.let {
            if (it.exists()) {
                it.isDirectory
            } else {
                @Suppress("ResultOfMethodCallIgnored")
                it.mkdirs()
            }
        } ?: false
    }

    fun createFile(filePath: String): Boolean {
        return createFile(toFile(filePath))
    }

    fun createFile(file: File?): Boolean {
        if (file == null) return false
        // Unlike recreateFile, an existing path is kept. It counts as success only if it is a
        // regular file, so an existing directory gives false.
        if (file.exists()) {
            return file.isFile
        }
        if (ensureDirectory(file.parentFile)) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    fun recreateFile(filePath: String?): Boolean {
        return recreateFile(toFile(filePath))
    }

    fun recreateFile(file: File?): Boolean {
        if (file == null) return false
        // The app-directory check runs only when something would be deleted, so a new file can
        // still be created at a path that does not exist yet.
        if (file.exists() && !isInAppDir(file)) {
            android.util.Log.w(LOG_TAG, "不可删除非应用路径: ${file.absolutePath}")
            return false
        }
        if (file.exists() && !file.delete()) return false
        if (ensureDirectory(file.parentFile)) {
            try {
                return file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return false
    }

    fun deleteAppPath(filePath: String?): Boolean {
        return deleteAppPath(toFile(filePath))
    }

    fun deleteAppPath(file: File?): Boolean {
        if (file == null) return false
        if (!isInAppDir(file)) {
            android.util.Log.w(LOG_TAG, "不可删除非应用路径: ${file.absolutePath}")
            return false
        }
        // A missing path is not a directory, so it goes to deleteSingleFile, which returns true.
        return if (file.isDirectory) deleteRecursive(file) else deleteSingleFile(file)
    }

    private fun deleteRecursive(file: File?): Boolean {
        if (file == null) return false
        // A missing path counts as deleted. Deletion stops at the first child that fails, leaving
        // the remaining entries in place.
        if (!file.exists()) return true
        if (!file.isDirectory) return false
        // listFiles returns null on an I/O error. The children are then skipped, and deleting a
        // non-empty directory fails.
        file.listFiles()?.let { children ->
            for (child in children) {
                if (child.isFile) {
                    if (!child.delete()) return false
                } else if (child.isDirectory) {
                    if (!deleteRecursive(child)) return false
                }
            }
        }
        return file.delete()
    }

    private fun deleteSingleFile(file: File?): Boolean {
        // Returns true for a missing file and false for an existing directory or a failed delete.
        return file != null && (!file.exists() || (file.isFile && file.delete()))
    }

    fun isExternalStorageMounted(): Boolean {
        return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
    }

    fun getCacheDir2(): File {
        return ContextGetter.getAppContext().cacheDir
    }

    fun getFilesDir2(): File {
        return ContextGetter.getAppContext().filesDir
    }

    fun getPicturesDir(): String? {
        // Returns an empty string both when storage is unmounted and, through toPath, when
        // getExternalFilesDir returns null.
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES))
    }

    fun getMoviesDir(): String? {
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MOVIES))
    }

    fun getDownloadsDir(): String? {
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS))
    }

    fun getMusicDir(): String? {
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().getExternalFilesDir(Environment.DIRECTORY_MUSIC))
    }

    fun getExternalFilesDirPath(): String? {
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().getExternalFilesDir(null))
    }

    fun getExternalCacheDirPath(): String? {
        return if (!isExternalStorageMounted()) "" else toPath(AppContext.getAppContext().externalCacheDir)
    }

    private fun toPath(file: File?): String {
        return file?.absolutePath ?: ""
    }

    fun getExternalCacheSubDir(name: String): File {
        val context = AppContext.getAppContext()
        // Falls back to internal cache storage when external storage is unavailable. The mkdirs
        // result is not checked, so the returned directory may not exist.
        val base = context.externalCacheDir ?: context.cacheDir
        return File(base, name).also { if (!it.exists()) @Suppress("ResultOfMethodCallIgnored") it.mkdirs() }
    }

    fun getExternalFilesSubDir(name: String): File {
        val context = AppContext.getAppContext()
        val base = context.getExternalFilesDir(null) ?: context.filesDir
        return File(base, name).also { if (!it.exists()) @Suppress("ResultOfMethodCallIgnored") it.mkdirs() }
    }

    fun getFileSize(file: File): Long {
        return try {
            if (file.isFile) {
                file.length()
            } else {
                // Sums only the direct children, without recursing; a folder holding 10- and
                // 20-byte files reports 30 plus whatever length() gives for any subfolders. A
                // missing path yields 0.
                file.listFiles()?.fold(0L) { acc, f -> acc + f.length() } ?: 0L
            }
        } catch (_: Exception) {
            0L
        }
    }

    fun getFileSize(path: String?): Long {
        return try {
            // A null path throws on !!, and the catch turns that into 0.
            getFileSize(File(path!!))
        } catch (_: Exception) {
            0L
        }
    }
}
