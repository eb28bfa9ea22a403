// Stand-in for youth Banner 1.4.10 (com.youth.banner.loader.ImageLoader): makes and fills the page image views.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    /** Called by the Banner for each page; subclasses override this one or the ImageView one. */
    public void displayImage(Context context, Object path, View imageView) {
        if (imageView instanceof ImageView) displayImage(context, path, (ImageView) imageView);
    }

    public void displayImage(Context context, Object path, ImageView imageView) {
    }
}
