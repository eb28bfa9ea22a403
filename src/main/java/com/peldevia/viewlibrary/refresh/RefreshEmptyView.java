package com.peldevia.viewlibrary.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevia.viewlibrary.refresh.base.RefreshViewCallback;

/** Empty-list view: an image, a title, a subtitle and an optional button. */
public class RefreshEmptyView extends RefreshViewCallback {
    private final ImageView image;
    protected final TextView title;
    private final TextView subtitle;
    protected final Button button;

    public RefreshEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        image = new ImageView(context);
        title = new TextView(context);
        subtitle = new TextView(context);
        button = new Button(context);
        title.setGravity(Gravity.CENTER);
        subtitle.setGravity(Gravity.CENTER);
        addView(image);
        addView(title);
        addView(subtitle);
        addView(button);
        subtitle.setVisibility(GONE);
        button.setVisibility(GONE);
    }

    @Override public void setTitle(String text) {
        title.setText(text);
    }

    @Override public void setSubtitle(String text) {
        subtitle.setText(text);
        subtitle.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    @Override public void setImage(int imageRes) {
        image.setImageResource(imageRes);
    }

    /** The message line (the title). */
    public void setMessage(String text) {
        setTitle(text);
    }

    /** RefreshLayout.STATE_LOADING shows the message alone; STATE_NORMAL shows the image with it again. */
    public void setStatus(int status) {
        image.setVisibility(status == RefreshLayout.STATE_LOADING ? GONE : VISIBLE);
    }

    public RefreshEmptyView setEmptyImage(int imageRes) {
        setImage(imageRes);
        return this;
    }

    public RefreshEmptyView setEmptyText(String text) {
        setTitle(text);
        return this;
    }

    public RefreshEmptyView setEmptyTitle(String text) {
        setTitle(text);
        return this;
    }

    public RefreshEmptyView setEmptySubtitle(String text) {
        setSubtitle(text);
        return this;
    }

    public RefreshEmptyView setButtonText(String text) {
        button.setText(text);
        button.setVisibility(VISIBLE);
        return this;
    }

    public RefreshEmptyView setButtonBackground(int drawableRes) {
        button.setBackgroundResource(drawableRes);
        return this;
    }

    public RefreshEmptyView setButtonClickListener(View.OnClickListener listener) {
        button.setOnClickListener(listener);
        return this;
    }
}
