/*
 * Gathers static helpers for screen size, orientation, dp and pixel conversion, and device
 * identity. Screen sizes come from the default display's DisplayMetrics, and the conversion
 * helpers share getDisplayMetrics. getDeviceId2 keeps one identifier in SharedPrefs and builds it
 * only once, through buildDeviceUuid, which uses getAndroidId or the telephony device id and
 * otherwise a random UUID. getImei, getAndroidId and getOperatorCode catch exceptions and return
 * fallback values instead of throwing.
 */
package com.ralrevel.basic_utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.UUID

object DeviceUtils {
    /**
     * SharedPrefs key under which getDeviceId2 stores the generated identifier, with the prefix
     * included.
     */
    private const val DEVICE_ID_KEY = "device_id_key"

    @JvmStatic
    fun getRealScreenHeight(context: Activity): Int {
        val displayMetrics = DisplayMetrics().let {
            context.windowManager.defaultDisplay.also { display ->
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    display.getMetrics(it)
                } else {
                    display.getRealMetrics(it)
                }
            }
            it
        }
        return displayMetrics.heightPixels
    }

    @JvmStatic
    fun getScreenHeight(context: Activity): Int {
        // Uses getMetrics, so the result can be smaller than getRealScreenHeight when system bars
        // are left out.
        return DisplayMetrics().let {
            context.windowManager.defaultDisplay.getMetrics(it)
            it
        }.heightPixels
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return DisplayMetrics().apply {
            // Takes a plain Context rather than an Activity, so the WindowManager comes from the
            // WINDOW_SERVICE system service.
            val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            manager.defaultDisplay.getMetrics(this)
        }.widthPixels
    }

    @JvmStatic
    fun getDensityDpi(context: Context): Int {
        return context.resources.displayMetrics.densityDpi
    }

    /**
     *
     * @return boolean return true unless the screen is in landscape mode.
     */
    @JvmStatic
    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE
    }

    @JvmStatic
    fun setPortrait(activity: Activity, portrait: Boolean) {
        if (portrait) {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int {
        val displayMetrics = getDisplayMetrics(context)
        // Adding 0.5 before truncating rounds to the nearest pixel: 10.3 dp at density 2.0 gives
        // 20.6 + 0.5 = 21.1, so 21 px.
        return (dp * displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun dpToPxFloat(context: Context, dp: Float): Float {
        // No rounding here, for callers that need fractional pixels.
        return dp * getDisplayMetrics(context).density
    }

    @JvmStatic
    fun pxToDp(context: Context, px: Float): Int {
        val displayMetrics = getDisplayMetrics(context)
        // Same rounding in reverse: 45 px at density 3.0 gives 15 + 0.5 = 15.5, so 15 dp.
        return (px / displayMetrics.density + 0.5f).toInt()
    }

    @JvmStatic
    fun getDeviceId2(context: Context, prefix: String? = ""): String {
        // A stored valid id is returned as is, so prefix only shapes the first generated id; later
        // calls with another prefix still get the stored value.
        val deviceId = SharedPrefs.getString(context, DEVICE_ID_KEY, "")
        return if (isValidId(deviceId)) {
            deviceId!!
        } else {
            // Empty or all-zero stored ids land here. The new value is saved before returning so
            // that later calls reuse it.
            val uuid = buildDeviceUuid(context)
            SharedPrefs.putString(context, DEVICE_ID_KEY, prefix + uuid)
            prefix + uuid
        }
    }

    private fun isValidId(id: String?): Boolean {
        return if (!isNullString(id)) {
            // Removing every '0' and testing for emptiness rejects ids made only of zeros: "0000"
            // becomes "" and is invalid.
            !isNullString(id!!.replace("0", ""))
        } else {
            false
        }
    }

    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getImei(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Returns an empty string below API 26 or when READ_PHONE_STATE is not granted. Any
            // exception from the lookup also yields an empty string.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                ""
            } else if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                ""
            } else {
                telephonyManager.imei
            }
        } catch (ignore: Exception) {
            ""
        }
    }

    @JvmStatic
    fun getAndroidId(context: Context): String {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Any exception here yields an empty string instead of propagating.
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (ignore: Exception) {
            ""
        }
    }

    /**
     * 46000：中国移动
     * 46001：中国联通
     * 46003：中国电信
     */
    @JvmStatic
    fun getOperatorCode(context: Context): String? {
        // Starts at 46000, which is returned whenever simOperator is null, unmatched, or the
        // lookup throws.
        var operatorCode = "46000"
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val operator = telephonyManager.simOperator
            // 有些手机获取不到，默认移动
            if (operator == null) operatorCode = "46000" else {
                // Several SIM operator codes fold onto one representative code: 46006 maps to
                // 46001, while an unlisted code such as 46020 keeps the default 46000.
                if (operator == "46000" || operator == "46002" || operator == "46007" || operator == "46004") {
                    operatorCode = "46000" // 中国移动
                } else if (operator == "46001" || operator == "46006" || operator == "46009") {
                    operatorCode = "46001" // 中国联通
                } else if (operator == "46003" || operator == "46005" || operator == "46011") {
                    operatorCode = "46003" // 中国电信
                }
            }
        } catch (ignore: Exception) {
        }
        return operatorCode
    }

    @JvmStatic
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }

    @JvmStatic
    fun getManufacturer(): String {
        return Build.MANUFACTURER
    }

    @JvmStatic
    fun getDeviceName(): String {
        return Build.DEVICE
    }

    /**
     * Shared by the dp and px converters. It reads the default display through WINDOW_SERVICE, the
     * same way getScreenWidth does.
     */
    private fun getDisplayMetrics(context: Context): DisplayMetrics {
        val metrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(metrics)
        return metrics
    }

    //生成设备唯一码；采用androidId; androidId失效，采用imei
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun buildDeviceUuid(context: Context): String {
        val androidId = getAndroidId(context)
        // Any Android ID other than this literal becomes a name-based UUID, so the same ID always
        // yields the same UUID.
        val uuid: UUID = if ("9774d56d682e549c" != androidId) {
            UUID.nameUUIDFromBytes(androidId.toByteArray())
        } else {
            if (ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Only read after the permission check above. An empty value falls back to a
                // random UUID.
                val iMei = tm.deviceId
                if (TextUtils.isEmpty(iMei)) {
                    UUID.randomUUID()
                } else {
                    UUID.nameUUIDFromBytes(iMei.toByteArray())
                }
            } else {
                // A random UUID differs on every call; getDeviceId2 keeps it stable by persisting
                // it.
                UUID.randomUUID()
            }
        }
        // Returned in the standard hyphenated string form, which getDeviceId2 appends to the
        // prefix.
        return uuid.toString()
    }
}
