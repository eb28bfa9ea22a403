package com.ralrevel.price.ComstonedCamera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The camera permission for one screen: request runs the listener at once when the permission is
 * held, else asks for it and keeps the listener until resume finds it granted; cancel drops it.
 */
public class PermissionRequester {
    public interface PermissionListener {
        void onGranted();
    }

    private static final Map<Context, PermissionRequester> requesters = new WeakHashMap<>();
    private final Context context;
    private final WeakReference<Context> host;
    private PermissionListener pending;

    private PermissionRequester(Context context) {
        this.context = context.getApplicationContext();
        this.host = new WeakReference<>(context);
    }

    public static synchronized PermissionRequester get(Context context) {
        PermissionRequester requester = requesters.get(context);
        if (requester == null) {
            requester = new PermissionRequester(context);
            requesters.put(context, requester);
        }
        return requester;
    }

    private boolean granted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void request(PermissionListener listener) {
        if (granted()) {
            pending = null;
            listener.onGranted();
            return;
        }
        pending = listener;
        Context target = host.get();
        if (target instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) target, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    public void resume() {
        if (pending != null && granted()) {
            PermissionListener listener = pending;
            pending = null;
            listener.onGranted();
        }
    }

    public void cancel() {
        pending = null;
    }
}
