// Stand-in for AndroidSwipeLayout 1.2.0 (com.daimajia.swipe.SwipeLayout): drag the surface (last child) left to show the bottom view (first child), invisible while closed.
package com.daimajia.swipe;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum ShowMode { LayDown, PullOut }

    public enum Status { Middle, Open, Close }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final int touchSlop;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    private float offset;
    private float downX, downY, downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addSwipeListener(SwipeListener l) {
        listeners.add(l);
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        setOffset(offset);
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        return bottom == null ? 0 : bottom.getWidth();
    }

    public Status getOpenStatus() {
        if (offset == 0) return Status.Close;
        if (-offset >= getDragDistance()) return Status.Open;
        return Status.Middle;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View b = getBottomView();
        if (b != null) {
            b.layout(getWidth() - b.getMeasuredWidth(), b.getTop(), getWidth(), b.getBottom());
        }
        setOffset(offset);
    }

    private void setOffset(float value) {
        offset = Math.max(-getDragDistance(), Math.min(0, value));
        View surface = getSurfaceView();
        View b = getBottomView();
        if (surface != null) surface.setTranslationX(offset);
        if (b != null) b.setTranslationX(showMode == ShowMode.PullOut ? offset + getDragDistance() : 0);
        // as the library's, a closed layout's bottom view is invisible: no tap lands on it under the surface
        if (b != null) b.setVisibility(offset == 0 ? INVISIBLE : VISIBLE);
    }

    private void moveTo(float target, boolean smooth) {
        if (animator != null) animator.cancel();
        Status before = getOpenStatus();
        if (target != 0 && before != Status.Open) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
        }
        if (smooth && getWidth() > 0) {
            animator = ValueAnimator.ofFloat(offset, target);
            animator.addUpdateListener(a -> setOffset((Float) a.getAnimatedValue()));
            animator.start();
        } else {
            setOffset(target);
        }
        if (target == 0 && before != Status.Close) {
            for (SwipeListener l : new ArrayList<>(listeners)) l.onClose(this);
        }
    }

    public void open() {
        open(true);
    }

    public void open(boolean smooth) {
        moveTo(-getDragDistance(), smooth);
    }

    public void close() {
        close(true);
    }

    public void close(boolean smooth) {
        moveTo(0, smooth);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || getBottomView() == null) {
            passTap(ev);
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    if (downOffset == 0) {
                        for (SwipeListener l : new ArrayList<>(listeners)) l.onStartOpen(this);
                    }
                    cancelLongPress();
                }
                if (dragging) {
                    setOffset(downOffset + dx);
                    return true;
                }
                return super.onTouchEvent(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (-offset > getDragDistance() / 2f) open(true); else close(true);
                    return true;
                }
                passTap(ev);
                return super.onTouchEvent(ev);
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * A tap (no drag), swiping on or off, goes on to the clickable view that holds this layout, such as a list row;
     * a row of an AdapterView gets its item click, as the library gives it, while the layout is closed.
     */
    private void passTap(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !isClickable()) {
            for (View row = this; row.getParent() instanceof View; row = (View) row.getParent()) {
                ViewParent p = row.getParent();
                if (p instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) p;
                    int at = list.getPositionForView(row);
                    if (getOpenStatus() == Status.Close && at != AdapterView.INVALID_POSITION) list.performItemClick(row, at, list.getItemIdAtPosition(at));
                    break;
                }
                if (((View) p).isClickable()) {
                    ((View) p).performClick();
                    break;
                }
            }
        }
    }
}
