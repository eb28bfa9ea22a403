// Stand-in for the Matisse image picker's thumbnail/image loading engine interface.
package com.ralrevel.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadThumbnail(Context context, int resize, int resizeY, ImageView imageView, Uri uri);

    void loadGifThumbnail(Context context, int resize, int resizeY, ImageView imageView, Uri uri);

    void loadImage(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, Drawable placeholder, ImageView imageView, Uri uri);

    boolean supportAnimatedGif();
}
