/*
 * Adds a switch that turns user scrolling on and off. While setCallScroll(false) is in effect,
 * both onInterceptTouchEvent and onTouchEvent return false without calling the ScrollView
 * implementation. The view then neither takes over drags from its children nor scrolls or consumes
 * touches itself.
 */
package com.ralrevel.price.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import androidx.annotation.RequiresApi;

public class ControlledScrollView extends ScrollView {
    private boolean scrollEnabled = true;

    public ControlledScrollView(Context context) {
        super(context);
    }

    public ControlledScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlledScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ControlledScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when scrolling is disabled, super is never called, so ScrollView cannot
        // intercept a drag and the events keep going to the children.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    public void setCallScroll(boolean enb){
        // Takes effect from the next touch event, since both overrides read the flag on every
        // call.
        scrollEnabled = enb;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
