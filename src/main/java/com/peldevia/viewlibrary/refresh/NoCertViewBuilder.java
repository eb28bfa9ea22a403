package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.view.View;

/** Empty view asking a user without certification to get certified, with a button that starts it. */
public class NoCertViewBuilder extends RefreshEmptyView {
    public NoCertViewBuilder(Context context) {
        super(context);
    }

    public NoCertViewBuilder btnBackground(int drawableRes) {
        setButtonBackground(drawableRes);
        return this;
    }

    public NoCertViewBuilder btnClick(View.OnClickListener listener) {
        setButtonClickListener(listener);
        return this;
    }

    public NoCertViewBuilder tipText(String text) {
        setTitle(text);
        return this;
    }

    public NoCertViewBuilder btnText(String text) {
        setButtonText(text);
        return this;
    }

    public NoCertViewBuilder imgResource(int imageRes) {
        setImage(imageRes);
        return this;
    }
}
