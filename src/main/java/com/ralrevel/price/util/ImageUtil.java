/*
 * Lazily builds one configured image loader and caches it for the app. It uses a fade-in display
 * and a single placeholder drawable for loading, empty URIs and failures. Images are cached in
 * memory, limited to 30 percent of memory, and in a 50 MB LRU disk cache in the app's individual
 * cache directory. The method is synchronized so that concurrent first calls configure the loader
 * only once.
 */
package com.ralrevel.price.util;

import android.content.Context;
import android.util.Log;

import com.ralrevel.price.R;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.peldevia.utillibrary.ActivityStack;
import com.peldevia.utillibrary.ToastUtil2;

import java.io.File;
import java.io.IOException;

public class ImageUtil {
    private static final String LOG_TAG = "ImageUtil";
    private static ImageLoader imageLoader;

    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            try {
                File cacheDir = StorageUtils.getIndividualCacheDirectory(context);
                FadeInBitmapDisplayer displayer = new FadeInBitmapDisplayer(1000);
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_replace)
                        .showImageForEmptyUri(R.drawable.image_replace).showImageOnFail(R.drawable.image_replace)
                        .cacheInMemory(true).cacheOnDisk(true).displayer(displayer).build();
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(options)
                        .diskCache(new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(cacheDir, new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 50 * 1024 * 1024))
                        .memoryCacheSizePercentage(30).build();
                imageLoader = ImageLoader.getInstance();
                imageLoader.init(config);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Init image loader failed", e);
                ToastUtil2.show(context, "应用运行所需空间不足，请检查手机存储或SD卡是否已满。");
                ActivityStack.finishAll();
            }
        }
        return imageLoader;
    }
}
