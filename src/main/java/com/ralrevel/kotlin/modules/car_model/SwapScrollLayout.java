/*
 * Stacks its children top to bottom and lets two of them trade vertical scroll offsets. setData
 * stores the list and item layout id, and setBinder then inflates one child per item and hands
 * each to the binder, so setData has to come first. onMeasure gives every child an exact height
 * from its layout params and sums heights, margins and padding, and layoutChildren places the
 * children in the same order with the same running total.
 */
package com.ralrevel.kotlin.modules.car_model;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 纵向依次排列条目的布局，支持互换两个条目的滚动位置
 */
public class SwapScrollLayout extends ViewGroup {

    ValueAnimator animator;
    /**
     * 每次行为都间隔一段时间
     */
    int interval = 3000;
    /**
     * 默认滚动动画的执行时长
     */
    int duration = 200;
    /**
     * 滚动动画起始index
     */
    int position = 0;
    /**
     * 数据源
     */
    List items = new ArrayList();
    /**
     * 每次滚动的元素个数
     */
    int step = 1;
    /**
     * 条目的布局资源文件
     */
    int itemLayoutId = 0;
    /**
     * 是否已经布局完成
     */
    boolean laidOut = true;
    /**
     * 是否停止
     */
    boolean stopped = false;

    /**
     * Total height found by onMeasure: top padding, each child's measured height plus its vertical
     * margins, then bottom padding; it becomes this view's measured height.
     */
    int contentHeight;

    ItemBinder binder;

    public SwapScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Inflating with this view as parent but unattached makes each child's params come from
     * generateLayoutParams(AttributeSet), so they are MarginLayoutParams. Children are appended,
     * so a second call adds a second full set.
     */
    private void populate() {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            View child = LayoutInflater.from(getContext()).inflate(itemLayoutId, this, false);
            addView(child);
            binder.bind(child, items.get(i));
        }
    }

    private void layoutChildren() {
        laidOut = false;
        // Children start below the top padding, and each box covers measured height plus both
        // vertical margins: with padding 10 and two 50-pixel children with 5-pixel margins the
        // boxes run 10 to 70 and 70 to 130.
        int totalHeight = getPaddingTop();

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            final int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            Log.e("totalHeight:", totalHeight + ":" + child.getMeasuredHeight() + ":" + lp.topMargin + ":" + lp.bottomMargin);
            child.layout(0, totalHeight, getWidth(), totalHeight + childHeight);
            totalHeight += childHeight;
        }
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getPaddingTop();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth()), MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        0, lp.width);
            }
            // Zero, MATCH_PARENT and WRAP_CONTENT are all non-positive, so every child must
            // declare a fixed pixel height or measuring throws; children given the WRAP_CONTENT
            // default below are rejected as well.
            if (lp.height <= 0) {
                throw new NullPointerException("child layout height must be EXACTLY value");
            } else {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            contentHeight += (child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
        }
        contentHeight += getPaddingBottom();
        // Width keeps what super.onMeasure chose and height is the content sum; padding 8 and 8
        // with two 40-pixel children with 4-pixel margins gives 8 + 48 + 48 + 8 = 112.
        setMeasuredDimension(getMeasuredWidth(), contentHeight);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(MarginLayoutParams.MATCH_PARENT, MarginLayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates and binds at once, so the list and layout id from setData must already be in place;
     * with an empty list no child is added.
     */
    public <T> SwapScrollLayout setBinder(ItemBinder<T> itemBinder) {
        binder = itemBinder;
        populate();
        return this;
    }

    public SwapScrollLayout setData(List items, int itemLayout) {
        this.items = items;
        itemLayoutId = itemLayout;

        return this;
    }


    public SwapScrollLayout setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public SwapScrollLayout setStep(int step) {
        this.step = step;
        return this;
    }

    public void swapItems(int a, int b) {
        View v1 = getChildAt(a);
        View v2 = getChildAt(b);
        swapScroll(v1, v2);
    }

    public SwapScrollLayout setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /**
     * scrollTo gives each view the other view's vertical scroll offset. The views' own bounds
     * do not change.
     */
    void swapScroll(View v1, View v2) {
        // Both offsets are read before either view scrolls, otherwise the second view would get
        // its own offset back.
        int y1 = v1.getScrollY();
        int y2 = v2.getScrollY();

        v1.scrollTo(v1.getScrollX(), y2);
        v2.scrollTo(v2.getScrollX(), y1);
    }

    /**
     * Listeners are detached before the cancel so no callback fires from it, then the animator is
     * dropped.
     */
    public void stop() {
        stopped = true;
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Called once per item by populate, with the freshly added child and that item.
     */
    public interface ItemBinder<T> {
        void bind(View view, T value);
    }

}
