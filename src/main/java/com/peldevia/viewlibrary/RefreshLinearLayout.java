/*
 * LinearLayout holding a header (first child) and a footer (last child) that lets a drag scroll
 * the header in and out of view. onMeasure makes the layout taller than its space by the header
 * height. A scrollY of 0 shows the header, and a scrollY equal to the header height shows only the
 * footer. dispatchTouchEvent decides on the first move of a gesture whether dragging is allowed,
 * based on the optional target view's scroll position. After the touch slop it moves the content
 * directly, and on release it snaps to whichever end is nearer using the Scroller and
 * computeScroll. Every touch event is still passed on to the children.
 */
package com.peldevia.viewlibrary;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;

/**
 * 自定义linearlayout,实现下拉刷新的功能
 */

public class RefreshLinearLayout extends LinearLayout {

    /**
     * Drives the snap animation that smoothScrollTo starts and computeScroll steps through.
     */
    private Scroller scroller;

    //最小滑动距离
    private int touchSlop;

    //布局mian
    private View targetView;
    //头部
    private View headerView;
    //底部
    private View footerView;
    //标头高度
    private int headerHeight;

    //需要更新标志
    private boolean needsStateUpdate = true;
    //阻止换头,阻止底部填充
    private boolean blockHeader;
    /**
     * Both flags start false and are set true by resetState at the end of each gesture. The first
     * move with a non-zero delta then sets them again. Dragging happens only while both are false.
     */
    private boolean blockFooter;
    //是不是移动
    private boolean isMoving;
    //Y坐标
    private float lastY, downY, currentY;
    private float deltaY;

    private View fixedView;

    public void setFixedView(View fixedView) {
        this.fixedView = fixedView;
    }


    public RefreshLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    public RefreshLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Paging slop is used, and it is larger than the normal touch slop, so small finger
        // movements do not start a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            //监测手指按下
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    // Stops a snap that is still running so the new gesture starts from the
                    // current scroll position.
                    scroller.abortAnimation();
                }
                lastY = event.getY();
                downY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                currentY = event.getY();
                deltaY = currentY - lastY;
                updateScrollFlags();
                if (!blockHeader && !blockFooter)
                {
                    if (!isMoving) {
                        //判断Y坐标
                        if (Math.abs(downY - currentY) > touchSlop) {
                            isMoving = true;
                        }
                    } else {
                        moveContent();
                    }
                }
                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                int scrollY = getScrollY();
                if (scrollY > 0) {
                    // Example with headerHeight 200: a release at scrollY 80 snaps back to 0 and
                    // shows the header, while a release at 120 snaps to 200 and hides it. At
                    // scrollY 0 nothing happens.
                    if (Math.abs(scrollY) < headerHeight / 2) {
                        smoothScrollTo(0, 0);
                    } else {
                        smoothScrollTo(0, headerHeight);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 平滑滚动到指定位置
     */

    private void smoothScrollTo(int tagX, int tagY) {
        // startScroll expects a distance, so tagX is passed as dx. Every caller passes 0.
        scroller.startScroll(getScrollX(), getScrollY(),tagX,tagY - getScrollY());
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }


    /**
     * 重置状态
     */

    private void resetState() {
        needsStateUpdate = true;
        blockHeader = blockFooter = true;
        isMoving = false;
    }


    /**
     * 移动处理
     */


    private void moveContent() {
        int scrollY = getScrollY();
        // The finger movement is scaled by 1.15 and the sign is flipped. Example: headerHeight
        // 200, scrollY 150 and deltaY -60 give 69, which is clamped to 50, so the view stops at
        // exactly 200.
        int deltaScrollY = (int) (-deltaY * 1.15f);
        //如果下滑
        if (deltaY < 0) {
            if (scrollY + deltaScrollY > headerHeight) {
                deltaScrollY = headerHeight - scrollY;
            }
            if (scrollY < headerHeight) {
                scrollBy(0, deltaScrollY);
            }
        } else {
            if (scrollY + deltaScrollY < 0) {
                deltaScrollY = -scrollY;
            }
            if (scrollY > 0) {
                scrollBy(0, deltaScrollY);
            }
        }
    }

    /**
     * 准备滚动监听
     */

    private void updateScrollFlags() {
        if (needsStateUpdate && deltaY != 0) {

            // canScrollUp is true when the target is already at its top. A downward first move is
            // therefore allowed only in that case, and an upward first move always clears this
            // flag.
            blockHeader = !canScrollUp();
            if (deltaY < 0) {
                blockHeader = false;
            }
            // canScrollDown is true when the target can still scroll further down. An upward first
            // move needs that, and a downward first move always clears this flag.
            blockFooter = !canScrollDown();
            if (deltaY > 0) {
                blockFooter = false;
            }
            needsStateUpdate = false;
        }
    }

    private boolean canScrollUp() {
        if (targetView == null) {
            // With no target view, both checks pass, so any drag is allowed.
            return true;
        }
        if (targetView instanceof AbsListView) {
            AbsListView listView = (AbsListView) targetView;
            return listView.getFirstVisiblePosition() == 0;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return targetView.getScrollY() <= 0;
        } else {
            return !ViewCompat.canScrollVertically(targetView, -1);
        }
    }

    private boolean canScrollDown() {
        if (targetView == null) {
            return true;
        }
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (targetView instanceof AbsListView) {
                AbsListView listView = (AbsListView) targetView;
                int lastVisibleItem = listView.getLastVisiblePosition();
                int childIndex = lastVisibleItem - listView.getFirstVisiblePosition();
                return listView.getChildCount() > 0 && (lastVisibleItem < listView.getCount() || listView.getChildAt(childIndex).getBottom() > listView.getHeight() - listView.getPaddingTop());
            }

            return targetView.getScrollY() < targetView.getHeight() - getHeight();
        } else {
            return ViewCompat.canScrollVertically(targetView, 1);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        // One or two children are accepted. With a single child, the header and footer are the
        // same view.
        if (getChildCount() > 2) {
            throw new IllegalStateException("RefreshLinearlayout must has less than two childview");
        } else {
            headerView = getChildAt(0);
            footerView = getChildAt(getChildCount() - 1);
        }
    }

    /**
     * 设置子控件View
     */
    public void setTargetView(View targetView) {
        // The scrollable child whose position decides whether a drag may move the header. It may
        // be left null.
        this.targetView = targetView;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defineWidth = getDefaultSize(0, widthMeasureSpec);
        if (headerView == null) {
            // Covers layouts built in code, where onFinishInflate does not run and the children
            // are therefore read here.
            headerView = getChildAt(0);
            footerView = getChildAt(getChildCount() - 1);
        }
        if (headerView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        measureChild(footerView,widthMeasureSpec,heightMeasureSpec);
        headerHeight = headerView.getMeasuredHeight();
        // Example: a height spec of 1000 and a header of 200 give a measured height of 1200. At
        // scrollY 200 the footer fills the visible 1000.
        setMeasuredDimension(defineWidth, getDefaultSize(0, heightMeasureSpec) + headerHeight);
    }



}
