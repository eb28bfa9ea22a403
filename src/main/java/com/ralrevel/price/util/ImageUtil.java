package com.ralrevel.price.util;

import android.content.Context;
import android.util.Log;

import com.ralrevel.price.R;
import com.g.a.b.c.b_2;
import com.g.a.b.c_2;
import com.g.a.b.d_2;
import com.g.a.b.e_2;
import com.g.a.c.f;
import com.peldevia.utillibrary.ActivityStack;
import com.peldevia.utillibrary.ToastUtil2;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
    private static final String LOG_TAG = "ImageUtil";
    private static d_2 imageLoader;

    /**
     * Builds the shared loader once. Synchronized so two first callers do not both configure it.
     */
    public static synchronized d_2 getImageLoader(Context context) {
        if (imageLoader == null) {
            try {
                File cacheDir = f.b(context);
                b_2 displayer = new b_2(1000);
                c_2 options = new c_2.a_2().b(R.drawable.image_replace)
                        .c(R.drawable.image_replace).d(R.drawable.image_replace)
                        .b(true).d(true).a(displayer).d();
                // The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes.
                e_2 config = new e_2.a_2(context)
                        .a(options)
                        .b(new com.g.a.a.a.a.a.b_2(cacheDir, new com.g.a.a.a.b.c_2(), 50 * 1024 * 1024))
                        .d(30).c();
                imageLoader = d_2.a();
                imageLoader.a(config);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Init image loader failed", e);
                ToastUtil2.show(context, "应用运行所需空间不足，请检查手机存储或SD卡是否已满。");
                ActivityStack.finishAll();
            }
        }
        return imageLoader;
    }
}
