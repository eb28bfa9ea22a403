package com.ralrevel.price.help;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the image store between start and stop and tells the listener of each new screenshot
 * (an image added within the last 10 seconds whose path names a screenshot).
 */
public class CityPickerHelper {

    public interface CityPickListener {
        void onShot(String path);
    }

    private final Context context;
    private CityPickListener listener;
    private String lastPath;
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            checkLatest();
        }
    };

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
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    public void stop() {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    private void checkLatest() {
        String[] columns = {MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.ImageColumns.DATE_ADDED + " DESC")) {
            if (cursor == null || !cursor.moveToFirst()) return;
            String path = cursor.getString(0);
            long added = cursor.getLong(1);
            if (path == null || path.equals(lastPath) || !path.toLowerCase().contains("screenshot")
                    || System.currentTimeMillis() / 1000 - added > 10) return;
            lastPath = path;
            if (listener != null) listener.onShot(path);
        } catch (SecurityException e) {
            // without the storage permission no screenshot is seen
        }
    }
}
