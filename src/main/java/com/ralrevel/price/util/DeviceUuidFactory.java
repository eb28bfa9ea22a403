/*
 * Produces a per-install device identifier string that is computed once per process and kept both
 * in a static field and in SharedUtil2 storage under PREFS_DEVICE_ID. A stored value wins.
 * Otherwise a name-based UUID is derived from the secure Android ID, then from the telephony
 * device ID if READ_PHONE_STATE is granted, with a random UUID as the last resort.
 */
package com.ralrevel.price.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.peldevia.utillibrary.SharedUtil2;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * 获取设备标识符
 */
public class DeviceUuidFactory {
    protected static final String PREFS_DEVICE_ID = "android_device_id";
    protected static UUID uuid;

    @SuppressLint("HardwareIds")
    public static String getDeviceUuid(final Context context) {
        // The outer test skips the lock once a value is cached. The inner test stops two threads
        // that both saw null from deriving and storing the value twice.
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                if (uuid == null) {

                    final String id = SharedUtil2.getString(context, PREFS_DEVICE_ID);

                    if (id != null) {
                        uuid = UUID.fromString(id);

                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        try {
                            // A null Android ID, or one equal to this single excluded value, falls
                            // through to the phone-state permission check.
                            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                // A null or "0" device ID falls back to a random UUID, which is
                                // persisted like any other value so later calls return the same
                                // identifier.
                                uuid = (deviceId != null && !(deviceId.equals("0"))) ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            } else {
                                uuid = UUID.randomUUID();
                            }

                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        SharedUtil2.putString(context, PREFS_DEVICE_ID, uuid.toString());
                    }
                }
            }
        }

        // Every caller gets the fixed prefix followed by the 36-character UUID text.
        return "android_" + uuid.toString();
    }
}
