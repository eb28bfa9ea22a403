package com.peldevia.utillibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/** Bitmaps drawn from views and joined for sharing. */
public class BitmapUtil {

    public static Bitmap fromUrl(String url) {
        return FileUtils.getBitmap(url);
    }

    public static Bitmap getBitmap(String url) {
        return FileUtils.getBitmap(url);
    }

    /** The view's whole content; for a scrolling container the full height of its children. */
    public static Bitmap captureView(View view) {
        int height = view.getHeight();
        if (view instanceof ViewGroup && (view.canScrollVertically(1) || view.canScrollVertically(-1))) {
            ViewGroup group = (ViewGroup) view;
            int content = 0;
            for (int i = 0; i < group.getChildCount(); i++) content += group.getChildAt(i).getHeight();
            if (content > height) height = content;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        if (height > view.getHeight()) {
            // A scrolling container clips its children to its own bounds, so they are drawn one by one.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.draw(canvas);
                canvas.translate(0, child.getHeight());
            }
        } else {
            view.draw(canvas);
        }
        return bitmap;
    }

    public static Bitmap fromView(View view) {
        return captureView(view);
    }

    /** The watermark drawn over the centre of the source, on a copy. */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        if (watermark == null) return result;
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(watermark, (result.getWidth() - watermark.getWidth()) / 2f,
                (result.getHeight() - watermark.getHeight()) / 2f, null);
        return result;
    }

    /** The bottom image scaled to the top's width and joined below it. */
    public static Bitmap appendBottom(Bitmap top, Bitmap bottom) {
        if (bottom == null) return top;
        int width = top.getWidth();
        int bottomHeight = Math.round(bottom.getHeight() * (width / (float) bottom.getWidth()));
        Bitmap result = Bitmap.createBitmap(width, top.getHeight() + bottomHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, null, new Rect(0, top.getHeight(), width, top.getHeight() + bottomHeight), null);
        return result;
    }
}
