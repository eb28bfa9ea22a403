/*
 * Tracks soft keyboard state by watching global layout changes on the first child of the window's
 * content frame. On each change it compares the visible window height with the full root view
 * height and resizes that child to the visible height. It then tells an optional listener whether
 * the gap is large enough to mean the keyboard is open. It must be created after setContentView,
 * because it reads the frame's first child and that child's layout params in the constructor.
 */
package com.peldevia.viewlibrary.Activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.peldevia.utillibrary.ScreenUtils;

/**
 * 键盘弹出适配类, 监听键盘实时状态，来调整外层View的高度
 * <p/>
 */
public class SoftInputAdjuster {

    /**
     * 外层的View用于显示内容，此处指使用LinearLayout包装的布局
     */
    private View contentView;

    /**
     * Last visible height that was handled. It starts at 0, so the first layout pass always sets a
     * height.
     */
    private int previousHeight;

    private SoftInputListener listener;

    private FrameLayout.LayoutParams contentLayoutParams;

    /**
     * 创建实例
     */
    public static SoftInputAdjuster create(Activity activity) {
        return new SoftInputAdjuster(activity);
    }

    /**
     * Expects android.R.id.content to already hold a child at index 0. TitleBarActivity meets this
     * by creating the adjuster after setContentView.
     */
    public SoftInputAdjuster(final Activity activity) {

        //获取根布局
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);

        //获取根布局的第一个子孩子
        contentView = frameLayout.getChildAt(0);
        //监听根布局的第一个子孩子的视图树发生改变,弹出键盘 视图树变化,键盘消失 视图树变化
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                onLayoutChanged(activity);
            }
        });

        //初始化自定义布局的参数(LinearLayouy->FrameLayout)
        contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();

    }

    public void setListener(SoftInputListener listener) {
        this.listener = listener;
    }

    private void onLayoutChanged(Activity activity) {

        //获取可见区域的高度
        int visibleHeight = getVisibleHeight(activity);

        //判断是否改变的高度是否相等,不想等的赋值
        if (visibleHeight != previousHeight) {

            //获取视图的高
            int height = contentView.getRootView().getHeight();

            // Worked example: root height 1920 and visible height 1000 give a diff of 920, which
            // is more than 1920 / 4 = 480, so the keyboard counts as shown.
            int diff = height - visibleHeight;
            //高度差超过四分之一, 认为键盘已弹出
            if (diff > height / 4) {

                // height - diff equals visibleHeight, so both branches set the same height and
                // only the flag sent to the listener differs.
                contentLayoutParams.height = height - diff;

                if (listener != null) {
                    listener.change(true);
                }
            } else {
                contentLayoutParams.height = visibleHeight;
                if (listener != null) {
                    listener.change(false);
                }
            }

            //高度已赋值,请求重新布局
            contentView.requestLayout();
            // Saving the height means later layout passes with the same visible height do nothing,
            // which stops requestLayout from triggering itself again and again.
            previousHeight = visibleHeight;
        }
    }

    /**
     * 检测屏幕，结合状体高度
     */
    private int getVisibleHeight(Activity activity) {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // The visible frame starts below the status bar. Because the content is laid out under a
        // transparent status bar, the bar's height is added back to measure from the top of the
        // screen.
        return r.bottom - r.top + ScreenUtils.getStatusHeight(activity);
    }

    public interface SoftInputListener {
        /**
         * 键盘显示状态发生变化
         *
         * @param isAdd 键盘是否弹出
         */
        void change(boolean isAdd);
    }

}
