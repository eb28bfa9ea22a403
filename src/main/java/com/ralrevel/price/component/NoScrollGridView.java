/*
 * Grid view meant to sit inside a scrolling parent. It takes its height from its content, up to a
 * cap, and refuses focus, so the parent keeps both scrolling and focus.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 不获取焦点、按内容高度测量的GridView，可内嵌到ScrollView中显示内容
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //AT_MOST用来让内容全部显示，AT_MOST值将为view尺寸设置为可变的大小.
        //高度最大为2048.
        int expandSpec = MeasureSpec.makeMeasureSpec(2048, MeasureSpec.AT_MOST);
        // With an AT_MOST spec, GridView sizes itself to the height of all its rows, clipped at
        // 2048 px, rather than only to the space the parent offered.
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    /**
     * Maps an adapter position to its on-screen child. With positions 5 to 9 visible, position 7
     * gives child 2, and positions outside that range give null.
     */
    public View getVisibleChild(int position) {

        int firstPosition = this.getFirstVisiblePosition();
        int lastPosition = this.getLastVisiblePosition();
        if ((position < firstPosition) || (position > lastPosition)) {
            return null;
        }

        return this.getChildAt(position - firstPosition);
    }

    @Override
    public void setFocusable(boolean focusable) {
        // Any argument is replaced by false, so the grid can never be made focusable.
        super.setFocusable(false);
    }

    @Override
    public boolean isFocused() {
        return false;
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        // Refusing here, together with isFocused always returning false, keeps focus from moving
        // into the grid.
        return false;
    }
}
