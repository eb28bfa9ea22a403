package com.ralrevel.price.help;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the image store while started and reports each new screenshot's path to the listener
 * (a screenshot is an image whose path contains "screenshot").
 */
public class CityPickerHelper {

    public interface CityPickListener {
        void onShot(String path);
    }

    private final Context context;
    private CityPickListener listener;
    private ContentObserver observer;
    private long lastId = -1;

    private CityPickerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static CityPickerHelper newInstance(Context context) {
        return new CityPickerHelper(context);
    }

    public void setListener(CityPickListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (observer != null) return;
        latestImagePath();
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                String path = latestImagePath();
                if (listener != null && path != null && path.toLowerCase().contains("screenshot")) listener.onShot(path);
            }
        };
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        if (observer == null) return;
        context.getContentResolver().unregisterContentObserver(observer);
        observer = null;
    }

    private String latestImagePath() {
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            long id = cursor.getLong(0);
            if (id <= lastId) return null;
            lastId = id;
            return cursor.getString(1);
        } catch (SecurityException e) {
            return null;
        }
    }
}
