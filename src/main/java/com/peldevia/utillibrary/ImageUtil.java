package com.peldevia.utillibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    public static Bitmap getFileBitmap(String path) {
        return FileUtils.readBitmap(path);
    }

    public static String getPhotoSavePath(Context context) {
        return FileUtils.createImagePath(context);
    }

    /** A drawable resource decoded and scaled to the given size in pixels. */
    public static Bitmap ReadBitmapById(Context context, int resId, int width, int height) {
        return FileUtils.scaleBitmap(BitmapFactory.decodeResource(context.getResources(), resId), width, height);
    }
}
