package com.peldevia.retrofit.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/** Loads a url, file:// path, drawable id or drawable name into an ImageView through Glide. */
public class ImageUtil {

    public static ImageConfigeBuilder imageBuilder = new ImageConfigeBuilder();

    public static void load(Object model, ImageView view) {
        load(model, view, null);
    }

    public static void load(Object model, ImageView view, ImageConfigeBuilder config) {
        RequestOptions options = new RequestOptions();
        if (config != null && config.loading != 0) options = options.placeholder(config.loading);
        if (config != null && config.error != 0) options = options.error(config.error);
        into(model, view, options);
    }

    public static void load(String url, int loading, int error, ImageView view) {
        load(url, view, new ImageConfigeBuilder().loading(loading).error(error));
    }

    public static void load(String url, int loading, float rotation, ImageView view) {
        into(url, view, new RequestOptions().placeholder(loading)
                .transform(new com.bumptech.glide.load.resource.bitmap.Rotate((int) rotation)));
    }

    public static void loadCircle(String url, int loading, ImageView view) {
        into(url, view, new RequestOptions().placeholder(loading).error(loading).circleCrop());
    }

    private static void into(Object model, ImageView view, RequestOptions options) {
        if (view == null) return;
        Context context = view.getContext();
        // A bare name ("enquiry_default_img") stands for a drawable of the app.
        if (model instanceof String && ((String) model).matches("[a-z0-9_]+")) {
            int id = context.getResources().getIdentifier((String) model, "drawable", context.getPackageName());
            if (id != 0) model = id;
        }
        Glide.with(view).load(model).apply(options).into(view);
    }
}
