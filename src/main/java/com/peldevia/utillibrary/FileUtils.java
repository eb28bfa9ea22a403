package com.peldevia.utillibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Bitmap files: download, decode, scale, rotate, encode, and paths for new photos. */
public class FileUtils {

    /** Downloads an image; null when the url is empty or the download or decoding fails. Not on the main thread. */
    public static Bitmap getBitmap(String url) {
        if (url == null || url.isEmpty()) return null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    public static Bitmap loadBitmap(String url) {
        return getBitmap(url);
    }

    public static Bitmap readBitmap(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap readBitmap(File file) {
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public static Bitmap decodeBitmap(File file) {
        return readBitmap(file);
    }

    public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
        if (src == null || width <= 0 || height <= 0) return src;
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    public static Bitmap scale(Bitmap src, float ratio) {
        if (src == null) return null;
        return scaleBitmap(src, Math.max(1, Math.round(src.getWidth() * ratio)), Math.max(1, Math.round(src.getHeight() * ratio)));
    }

    public static Bitmap rotateBitmap(Bitmap src, float degrees) {
        if (src == null || degrees % 360 == 0) return src;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /** Encodes at full quality; the source is recycled when asked. */
    public static byte[] toByteArray(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        if (recycle) bitmap.recycle();
        return out.toByteArray();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap, Bitmap.CompressFormat format, boolean recycle) {
        return toByteArray(bitmap, format, recycle);
    }

    /** A new, not yet existing .jpg path in the app's files directory. */
    public static String createImagePath(Context context) {
        File dir = new File(context.getFilesDir(), "images");
        dir.mkdirs();
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static String createPhotoPath(Context context) {
        return createImagePath(context);
    }

    public static String getImagePath(Context context) {
        return createImagePath(context);
    }

    /** A new .jpg path in the app's cache directory. */
    public static String cacheDir(Context context) {
        return new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** Turns a camera photo upright by its EXIF orientation, rewriting the file; returns the path. */
    public static String processPhoto(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
            if (degrees == 0) return path;
            Bitmap rotated = rotateBitmap(BitmapFactory.decodeFile(path), degrees);
            if (rotated == null) return path;
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
