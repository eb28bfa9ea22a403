package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * A DrawerLayout that allows several drawers along one edge (stacked levels of a selector); closeMore asks a
 * listener to close the level beneath as well.
 */
public class LooseGravityLimitDrawerLayout extends DrawerLayout {
    private boolean closeMore = false;

    public LooseGravityLimitDrawerLayout(Context context) {
        super(context);
    }

    public LooseGravityLimitDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCloseMore() {
        return closeMore;
    }

    public void setCloseMore(boolean closeMore) {
        this.closeMore = closeMore;
    }

    /** Measures as DrawerLayout does, without its one-drawer-per-edge check. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int minDrawerMargin = (int) (64 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == 0) {
                child.measure(MeasureSpec.makeMeasureSpec(width - lp.leftMargin - lp.rightMargin, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(height - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY));
            } else {
                child.measure(getChildMeasureSpec(widthMeasureSpec, minDrawerMargin + lp.leftMargin + lp.rightMargin, lp.width),
                        getChildMeasureSpec(heightMeasureSpec, lp.topMargin + lp.bottomMargin, lp.height));
            }
        }
    }

    public interface DrawerListener extends DrawerLayout.DrawerListener {
    }

    public abstract static class SimpleDrawerListener extends DrawerLayout.SimpleDrawerListener {
    }
}
