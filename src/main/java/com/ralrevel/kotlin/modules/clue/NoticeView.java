/*
 * Shows visibleCount rows of a list and, on a timer, slides them up one row height, then rebinds
 * them from the next position so the list cycles. setItemLayout inflates visibleCount + 1 row
 * views, the extra one sitting just below the visible area. Once measuring has set itemHeight,
 * start() builds an animator whose updates set scrollOffset and request layout, shifting every row
 * up. Each run rebinds rows as it starts and, once ended, waits interval, advances position by
 * step and runs again until stop().
 */
package com.ralrevel.kotlin.modules.clue;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 喇叭播报的效果，数据从下而上的播放
 */
public class NoticeView extends ViewGroup {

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
     * 可见标签的个数
     */
    int visibleCount = 3;
    /**
     * 数据源
     */
    List items = new ArrayList();
    /**
     * 每次滚动的元素个数
     */
    int step = 1;
    /**
     * 是否已经布局完成
     */
    boolean laidOut = true;
    /**
     * 是否停止
     */
    boolean stopped = false;

    /**
     * Measured height of the first child and the scroll distance of one cycle; zero until
     * onMeasure runs, and setupAnimator does nothing while it is zero.
     */
    int itemHeight;

    ItemBinder binder;

    /**
     * The visibleCount + 1 row views in top-to-bottom order; binding and layout index into it, so
     * it must exist before the first layout.
     */
    List<View> itemViews;

    /**
     * 当前滚动动画的纵向偏移量
     */
    int scrollOffset;

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupAnimator() {
        if (itemHeight <= 0) {
            return;
        }
        if (animator != null) {
            return;
        }
        // One run moves exactly one row height and does not repeat by itself; the end listener
        // starts it again.
        animator = ValueAnimator.ofInt(0, itemHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(this::onOffsetUpdate);
        animator.addListener(new Animator.AnimatorListener() {
            // With step 1, rows rebound from the new position at offset 0 look the same as the
            // rows left at full offset after the previous run, so the jump back is not visible.
            @Override
            public void onAnimationStart(Animator animation) {
                //开始动画之前先设置好数据
                bindVisibleItems();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopped) {
                    return;
                }
                // The wait follows the slide, so one cycle takes duration plus interval, 200 +
                // 3000 ms by default.
                postDelayed(() -> advanceIndex(animation), interval);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Wraps to 0 rather than by modulo. Example: 5 items, step 2, position 4 becomes 6 and
            // then 0. A callback whose animator stop() has since dropped does nothing.
            private void advanceIndex(Animator ended) {
                if (ended != animator) {
                    return;
                }
                position += step;
                if (position >= NoticeView.this.items.size()) {
                    position = 0;
                }
                if (animator != null) {
                    animator.start();
                }
            }
        });
    }

    private void onOffsetUpdate(ValueAnimator animator) {
        scrollOffset = (int) animator.getAnimatedValue();

        if (laidOut) {
            requestLayout();
        }
    }

    /**
     * Row i gets entry i of the window starting at position. Nothing is bound without a binder,
     * and with fewer than visibleCount + 1 items the rows keep what they showed before.
     */
    private void bindVisibleItems() {
        List tempVec = getVisibleItems(position);
        //显示条目的个数超过规定的可见条目数时再做更新，否则说明条目数不超过可见条目
        if (binder != null && tempVec.size() > visibleCount) {
            for (int i = 0; i < visibleCount + 1; i++) {
                binder.bind(itemViews.get(i), tempVec.get(i));
            }
        }
    }

    /**
     * 从位置position开始取出items，不足时从头部补齐
     *
     * @param position 从哪开始取
     * @return 根据规则返回的可视化item
     */
    private List getVisibleItems(int position) {

        List result = new ArrayList<>();
        if (items.size() < visibleCount + 1) {
            return result;
        }

        // Takes position through position + visibleCount, capped at the last item, then wraps to
        // the head: with 5 items, visibleCount 3 and position 3 the slice is items 3 and 4,
        // cacheCount is 1, and items 0 and 1 are appended for 4 entries.
        int end = position + visibleCount;
        if (items.size() <= end) {
            end = items.size() - 1;
        }
        for (int i = position; i <= end; i++) {
            result.add(items.get(i));
        }

        if (result.size() < visibleCount + 1) {
            int cacheCount = visibleCount - result.size();
            for (int i = 0; i <= cacheCount; i++) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    private void layoutItems() {
        laidOut = false;
        // Rows start above the top by the current offset: with itemHeight 40 and visibleCount 3
        // they sit at 0, 40, 80, 120 at offset 0 and at -40, 0, 40, 80 at offset 40.
        int childTop = -scrollOffset;
        for (int i = 0; i < visibleCount + 1; i++) {
            final View child = itemViews.get(i);
            child.layout(0, childTop, getWidth(), childTop + itemHeight);
            childTop += itemHeight;
        }
        laidOut = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            int childWidthMeasureSpec;
            int childHeightMeasureSpec;
            if (lp.width == LayoutParams.MATCH_PARENT) {
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth()), MeasureSpec.EXACTLY);
            } else {
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        0, lp.width);
            }
            if (lp.height <= 0) {
                throw new NullPointerException("child layout height must be EXACTLY value");
            } else {
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            }
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
        // All rows are taken to share the first row's height; with no children getChildAt returns
        // null here, so setItemLayout must run before measuring.
        itemHeight = getChildAt(0).getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(), itemHeight * visibleCount);
    }

    public <T> NoticeView setBinder(ItemBinder<T> itemBinder) {
        binder = itemBinder;
        return this;
    }

    /**
     * Builds visibleCount + 1 rows from the current visibleCount, so setVisibleCount must come
     * first; calling this again adds more children while itemViews holds only the new set.
     */
    public NoticeView setItemLayout(int id) {
        itemViews = new ArrayList<>();
        for (int i = 0; i < visibleCount + 1; i++) {
            View child = LayoutInflater.from(getContext()).inflate(id, this, false);
            itemViews.add(child);
            addView(child);
        }
        return this;
    }

    public NoticeView setVisibleCount(int visibleItemCount) {
        visibleCount = visibleItemCount;
        return this;
    }

    /**
     * Binding here needs the binder and setItemLayout to have run already.
     */
    public NoticeView setItems(List items) {
        this.items = items;
        //设置数据源之后，立即刷新一遍
        bindVisibleItems();
        return this;
    }


    public NoticeView setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public NoticeView setStep(int step) {
        this.step = step;
        return this;
    }

    public NoticeView setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    /**
     * If the view has not been measured yet, no animator exists and nothing starts. An existing
     * animator is already looping, scrolling or waiting out the interval for its next cycle, so it
     * is not started again.
     */
    public void start() {
        boolean looping = animator != null;
        setupAnimator();
        stopped = false;
        if (!looping && animator != null) {
            animator.start();
        }
    }

    /**
     * With listeners removed first, the cancel schedules no next cycle. A callback that is already
     * posted finds its animator gone and neither advances nor restarts. A later start() builds a
     * new animator.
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

    public interface ItemBinder<T> {
        void bind(View view, T value);
    }
}
