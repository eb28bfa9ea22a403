package com.branerio.permission

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.SparseArray

/**
 * Asks for runtime permissions. permit() runs when all are granted; otherwise refuse(denied)
 * runs and, unless silent(), a dialog offers to open the app's settings.
 */
class PermissionRequest private constructor(private val context: Context, private val permissions: Array<out String>) {
    private var silent = false

    companion object {
        @JvmStatic fun with(context: Context, vararg permissions: String) = PermissionRequest(context, permissions)
        @JvmStatic fun create(context: Context, vararg permissions: String) = PermissionRequest(context, permissions)
        @JvmStatic fun request(context: Context, vararg permissions: String) = PermissionRequest(context, permissions)
        @JvmStatic fun of(context: Context, vararg permissions: String) = PermissionRequest(context, permissions)
    }

    fun silent() = apply { silent = true }
    fun build() = this
    fun prepare() = this

    fun request(callback: PermissionCallback) = run(callback)
    fun request(permit: PermitCallback, refuse: RefuseCallback? = null) = run(PermissionCallbackDelegate(permit, refuse))
    fun execute(permit: PermitCallback, refuse: RefuseCallback? = null) = request(permit, refuse)
    fun callback(permit: PermitCallback, refuse: RefuseCallback? = null) = request(permit, refuse)
    fun onResult(permit: PermitCallback, refuse: RefuseCallback? = null) = request(permit, refuse)
    fun onGranted(permit: PermitCallback) = request(permit, null)
    fun ask(permit: PermitCallback, refuse: RefuseCallback? = null) = request(permit, refuse)
    fun ask(callback: PermissionCallback) = run(callback)

    private fun denied() = permissions.filter {
        Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
    }

    private fun run(callback: PermissionCallback) {
        val activity = findActivity(context)
        if (denied().isEmpty() || activity == null) {
            if (denied().isEmpty()) callback.permit() else callback.refuse(denied())
            return
        }
        PermissionFragment.get(activity).request(permissions) { refused ->
            if (refused.isEmpty() && denied().isEmpty()) callback.permit()
            else {
                callback.refuse(refused.ifEmpty { denied() }.toMutableList())
                if (!silent) showSettingDialog(activity)
            }
        }
    }

    private fun showSettingDialog(activity: Activity) {
        val dialog = PermissionDialog(activity).showSettingOnly()
        val shown = dialog.createDialog()
        dialog.setCloseListener { shown.dismiss() }
        dialog.setSettingListener {
            shown.dismiss()
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        }
        shown.show()
    }

    private fun findActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /** Headless fragment that receives the permission results. */
    class PermissionFragment : Fragment() {
        private val callbacks = SparseArray<(List<String>) -> Unit>()
        private var nextCode = 1

        fun request(permissions: Array<out String>, callback: (List<String>) -> Unit) {
            val code = nextCode++ and 0xff
            callbacks.put(code, callback)
            requestPermissions(permissions, code)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            val callback = callbacks.get(requestCode) ?: return
            callbacks.remove(requestCode)
            callback(permissions.filterIndexed { i, _ -> grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED })
        }

        companion object {
            private const val TAG = "com.branerio.permission.PermissionFragment"

            fun get(activity: Activity): PermissionFragment {
                val fm = activity.fragmentManager
                var fragment = fm.findFragmentByTag(TAG) as PermissionFragment?
                if (fragment == null) {
                    fragment = PermissionFragment()
                    fragment.retainInstance = true
                    fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
                    fm.executePendingTransactions()
                }
                return fragment
            }
        }
    }
}

typealias Permission = PermissionRequest
typealias PermissionHelper = PermissionRequest
