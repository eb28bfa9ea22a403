/*
 * Shows a focus marker centred on a point, then swaps in a success or failure image and hides
 * itself after a delay. All three images come from XML attributes; the one-argument constructor
 * leaves them unset, so showAtPoint then throws. A single Handler holds the pending hide, and each
 * call drops it first, so only the latest delay counts: 3500 ms after showAtPoint, or 1000 ms
 * after a result.
 */
package com.ralrevel.price.ComstonedCamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrevel.price.R;

public class FocusImageView extends ImageView {
    private static final int NO_VALUE = -1;
    private int focusResId = NO_VALUE;
    private int successResId = NO_VALUE;
    private int failResId = NO_VALUE;
    private Handler handler;
    private Animation showAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.focusview_show);

    public FocusImageView(Context context) {
        super(context);
        setVisibility(GONE);
        handler = new Handler();
    }

    public FocusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        // Reads the three image ids by styleable index; any attribute left out stays NO_VALUE.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
        focusResId = array.getResourceId(1,NO_VALUE);
        successResId =array.getResourceId(2,NO_VALUE);
        failResId = array.getResourceId(0,NO_VALUE);
        array.recycle();
    }

    /**
     * 显示聚焦动画
     */
    public void showAtPoint(Point point) {
        if(focusResId==NO_VALUE||successResId==NO_VALUE||failResId==NO_VALUE){throw new IllegalStateException("focus image is null");}
        // The cast requires a RelativeLayout parent. The margins centre the view on the point:
        // with point (300, 400) and a 120 by 120 view, top is 340 and left is 240. Before the
        // first layout the size is 0, so the corner sits on the point.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.topMargin = point.y - getHeight() / 2;
        layoutParams.leftMargin = point.x - getWidth() / 2;
        setLayoutParams(layoutParams);
        setVisibility(VISIBLE);
        setImageResource(focusResId);
        startAnimation(showAnimation);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        },3500);
    }

    /**
     * 聚焦成功
     */
    public void showSuccess() {
        // Only swaps the image; if the 3500 ms hide has already run, the view stays hidden.
        setImageResource(successResId);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        },1000);
    }

    /**
     * 聚焦失败
     */
    public void showFailure() {
        setImageResource(failResId);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        },1000);
    }
}
