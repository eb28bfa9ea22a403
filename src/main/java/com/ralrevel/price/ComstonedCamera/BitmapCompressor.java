package com.ralrevel.price.ComstonedCamera;

import android.graphics.Bitmap;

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
}
