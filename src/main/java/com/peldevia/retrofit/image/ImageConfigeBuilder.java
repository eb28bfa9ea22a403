package com.peldevia.retrofit.image;

/** The placeholder and error images of an ImageUtil load (0 = none). */
public class ImageConfigeBuilder {

    int loading;
    int error;

    public ImageConfigeBuilder loading(int resId) {
        loading = resId;
        return this;
    }

    public ImageConfigeBuilder error(int resId) {
        error = resId;
        return this;
    }
}
