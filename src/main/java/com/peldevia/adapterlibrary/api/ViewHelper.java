/*
 * Gives converters access to one row's views: they can find a child by id or set common properties
 * on it. Each setter returns the helper, so calls can be chained.
 */
package com.peldevia.adapterlibrary.api;

import android.graphics.Bitmap;
import android.view.View;

public interface ViewHelper {
    
    View getItemView();
    
    <T extends View> T findView(int viewId);
    
    ViewHelper setText(int id, String value);
    
    ViewHelper setChecked(int viewId, boolean checked);

    ViewHelper setVisable(int viewId, boolean visable);

    ViewHelper setImageResource(int viewId, int imageResId);

    ViewHelper setImageBitmap(int viewId, Bitmap bitmap);

    ViewHelper setOnClickListener(int viewId, View.OnClickListener listener);

    ViewHelper setBackgroundColor(int viewId, int color);
    
    int getPosition();
}
