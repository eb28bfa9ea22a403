/*
 * Drags a video player view around its FrameLayout by rewriting its left and top margins as the
 * finger moves. The down event records the gap between the finger and the view's margin corner.
 * Each move event applies that gap and clamps the margins to the range from 0 to the given width
 * and height. On release, a travel of five pixels or more on either axis makes the touch count as
 * a drag.
 */
package com.shuyu.gsyvideoplayer.i;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class a_2 implements View.OnTouchListener {
    private int downRawX, downRawY;
    private int offsetX, offsetY;
    private int maxX, maxY;
    private com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer view;

    public a_2(com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer view, int screenWidth, int screenHeight) {
        this.maxX = screenWidth;
        this.maxY = screenHeight;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int nowX = (int) event.getRawX();//获得相对于屏幕的坐标
        int nowY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {//获得用户手势
            case MotionEvent.ACTION_DOWN:
                downRawX = nowX;//获得相对于手机屏幕x
                downRawY = nowY;//获得相对于手机屏幕y
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.
                        getLayoutParams();//在此取得view的布局参数
                // Example: a touch at x 300 with leftMargin 100 gives an offset of 200, so moving
                // to 350 then sets leftMargin to 150.
                offsetX = nowX - lp.leftMargin;// 获得与正确位置的偏移量
                offsetY = nowY - lp.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                // moved far enough: consume the event so it is not treated as a click
                return Math.abs(downRawY - nowY) >= 5 || Math.abs(downRawX - nowX) >= 5;
            case MotionEvent.ACTION_MOVE:
                lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                // 正确x
                lp.leftMargin = nowX - offsetX;
                // 正确y
                lp.topMargin = nowY - offsetY;
                // The bounds apply to the margins themselves, not to the screen size minus the
                // view size.
                if (lp.leftMargin >= maxX)
                    lp.leftMargin = maxX;
                if (lp.topMargin >= maxY)
                    lp.topMargin = maxY;
                if (lp.leftMargin <= 0)
                    lp.leftMargin = 0;
                if (lp.topMargin <= 0)
                    lp.topMargin = 0;
                view.setLayoutParams(lp);//至此完成位置改变
                break;
            default:
                break;
        }
        return false;
    }
}
