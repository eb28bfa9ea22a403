package com.peldevia.adapterlibrary.interfaces;

import android.view.View;

import com.peldevia.adapterlibrary.api.ViewHelper;

/** A row's view helper, with typed lookup and a visibility switch. */
public interface Holder extends ViewHelper {
    <T extends View> T getView(int viewId);

    /** Shows the view, or hides it as GONE. */
    Holder setVisible(int viewId, boolean visible);
}
