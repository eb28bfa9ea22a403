/*
 * Collects absolute paths of the app's internal and app-specific external storage directories and
 * tests whether a path begins with any of them.
 */
package com.ralrevel.kotlin.help

import android.content.Context
import java.util.HashSet

object StorageDirs {
    private val storageDirs: HashSet<String> = HashSet()
    /**
     * Must run before isInStorageDir, which returns false for every path while the set is empty.
     * The set drops duplicates such as filesDir added twice.
     */
    fun collectStorageDirs(context: Context) {
        // 添加应用内部存储
        storageDirs.add(context.cacheDir.absolutePath)
        storageDirs.add(context.filesDir.absolutePath)

        // 添加外部存储中的应用专属目录
        context.filesDir?.let { storageDirs.add(it.absolutePath) }
        context.externalCacheDir?.let { storageDirs.add(it.absolutePath) }
        context.getExternalFilesDir(null)?.let {
            storageDirs.add(it.absolutePath)
            it.parentFile?.let { parent -> storageDirs.add(parent.absolutePath) }
        }
    }

    fun isInStorageDir(path: String): Boolean {
        for (dir in storageDirs) {
            if (path.startsWith(dir)) {
                return true
            }
        }
        return false
    }
}
