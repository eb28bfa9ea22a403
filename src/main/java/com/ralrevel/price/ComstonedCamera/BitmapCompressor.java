package com.ralrevel.price.ComstonedCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressor {

    /** JPEG bytes of the bitmap at the given quality. */
    public static ByteArrayOutputStream compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out;
    }

    /** Writes the bitmap as a JPEG to path; returns the path, or null when it can't be written. */
    public static String saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) return null;
        File file = new File(path);
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(compress(bitmap, 100).toByteArray());
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String compressToFile(Bitmap bitmap, String path) {
        return saveBitmap(bitmap, path);
    }

    /** A new JPEG path in the app's pictures folder, for a photo kept for the gallery. */
    public static String createSavePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir != null ? dir : context.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }

    /** Deletes the photo file at path; false when there is none. */
    public static boolean deletePhoto(String path) {
        return path != null && new File(path).delete();
    }

    /** A new JPEG path in the app's cache folder. */
    public static String createFilePath(Context context) {
        return new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
