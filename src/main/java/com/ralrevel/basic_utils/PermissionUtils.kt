/*
 * Returns true only if each listed permission is granted for the app context. It also returns true
 * below API 23, where permissions are granted at install, and for an empty list.
 */
package com.ralrevel.basic_utils

import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlin.jvm.JvmStatic

object PermissionUtils {
    @JvmStatic
    fun hasPermissions(vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true
        return permissions.all {
            ContextCompat.checkSelfPermission(AppContext.getAppContext(), it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
