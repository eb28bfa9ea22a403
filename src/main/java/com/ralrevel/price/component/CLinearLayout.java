/*
 * Keeps a collapsible header, the first child, above a list. The layout is measured taller by the
 * header's height and scrolled by up to that height, so dragging up hides the header, and dragging
 * down shows it again once the list is at its top. dispatchTouchEvent consumes vertical moves
 * while the header moves and then hands the drag back to the children with a synthetic down. On
 * release it animates to the nearer end when auto-recover is on, and a listener hears the hidden
 * fraction and each end. setListView must be called for any of this; without a list, or with a
 * gone or zero-height header, touches pass through unchanged.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class CLinearLayout extends LinearLayout {

	/**
	 * Measured height of the first child, -1 until the first measure; also the largest scrollY the
	 * drag allows.
	 */
	private int headerHeight = -1;
	/**
	 * When true, a release with the header partly hidden snaps it to the nearer end.
	 */
	private boolean autoRecover = true;
	private AbsListView listView;
	private OnScrollListener scrollListener;
	private View firstChild;

	private Scroller scroller;

	public CLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public CLinearLayout(Context context) {
		this(context, null);
	}

	public CLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Measures the header first, then the whole layout with the given height plus the header
	 * height, so scrolling by headerHeight still leaves the rest filling the original height: with
	 * 1000 available and a 200 header, measuring uses 1200. Expects at least one child.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		firstChild = getChildAt(0);
		if (firstChild.getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		measureChild(firstChild, widthMeasureSpec, heightMeasureSpec);

		headerHeight = firstChild.getMeasuredHeight();
		int preferHeight = headerHeight != -1 ? headerHeight : 0;
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int newHeightSpec = MeasureSpec.makeMeasureSpec(height + preferHeight, MeasureSpec.getMode(heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, newHeightSpec);
	}

	protected void init(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
	}

    public void setListView(AbsListView listView) {
        this.listView = listView;
    }

    public void setAutoRecover(boolean autoRecover) {
        this.autoRecover = autoRecover;
    }

    public int getTopHeight() {
        return headerHeight;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

	float downX,downY,lastX,lastY;
	int touchSlop;
	/**
	 * Screen y is used because this view's own scrolling would shift local coordinates during the
	 * drag; rounded to the nearest pixel.
	 */
	int lastRawY;
	/**
	 * Pointer followed from the down; moves that lack it are left to the children.
	 */
	int activePointerId = -1;
	// Set once the children got a cancel for a drag of the header; the raw y of the new down they
	// got after it, NaN while they got none in this touch.
	boolean childrenCancelled;
	float restartRawY = Float.NaN;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (listView == null || headerHeight <= 0 || firstChild.getVisibility() == GONE) {
			return super.dispatchTouchEvent(event);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				lastRawY = (int) (event.getRawY() + 0.5);
				// A new touch stops any snap animation where it is.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}

				activePointerId = event.getPointerId(0);
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				childrenCancelled = false;
				restartRawY = Float.NaN;

				break;
			} case MotionEvent.ACTION_MOVE: {
				int activePointerIndex = event.findPointerIndex(activePointerId);
				if (activePointerIndex == -1) {
					break;
				}
				float x = event.getX(activePointerIndex);
				float xDiff = Math.abs(x - downX);
				float y = event.getY(activePointerIndex);
				float yDiff = Math.abs(y - downY);

				// A mostly sideways move is left to the children; downY resets to this y, so the
				// vertical distance is measured again from here.
				if (xDiff > yDiff) {
					downX = x - lastX > 0 ? lastX + touchSlop : lastX - touchSlop;
					downY = y;
					break;
				}
				float rawY = event.getRawY();
				// dy is positive when the finger moves down.
				int dy = (int) (rawY - lastRawY + 0.5);
				lastRawY = (int) (rawY + 0.5);
				int scrollY = getScrollY();
				//让ListView完全显示, 自己不再滚动
				if (scrollY >= headerHeight && dy > 0) {
					// The list is at its top only when its first item is shown with its top at 0;
					// otherwise the list scrolls and the header stays hidden.
					int firstVisibleItem = listView.getFirstVisiblePosition();
					View firstVisibleView = listView.getChildAt(0);
					int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();
					if (firstVisibleItem != 0 || top != 0) {
						break;
					}
				}
				//上滑, 完全隐藏自己
				if ((scrollY <= 0 && dy > 0) || (scrollY >= headerHeight && dy < 0)) {
					break;
				}
				// Clamps dy so scrollY stays between 0 and headerHeight: scrollY 150, header 200
				// and dy -80 give -50, ending at 200.
				if (dy < 0 && scrollY - dy >= headerHeight) {
					dy =  - (headerHeight - scrollY);
				} else if (dy > 0 && scrollY - dy <= 0) {
					dy = - (0 - scrollY);
				}
				scrollBy(0, -dy);
				// Once the header moves past the slop, the children get a cancel, so they neither
				// scroll nor click on the later up; a tap's small moves leave them their click.
				if (dy != 0 && yDiff > touchSlop && !childrenCancelled) {
					dispatchAs(event, MotionEvent.ACTION_CANCEL);
					childrenCancelled = true;
				}
				// The move is consumed; the children see it only as the cancel sent above.
				return true;
			} case MotionEvent.ACTION_UP: {
				int scrollY = getScrollY();
				// A partly hidden header snaps to the nearer end, and the up is consumed so the
				// children get no click: header 200 and scrollY 120 animate to 200.
				if (scrollY != headerHeight && scrollY != 0 && autoRecover) {
					if (scrollY > headerHeight / 2) {
						animateTo(headerHeight);
					} else {
						animateTo(0);
					}
					return true;
				}
				break;
			}
			default:
				break;
		}
		if (childrenCancelled && event.getAction() == MotionEvent.ACTION_MOVE) {
			// Moves the children take again, the header being at an end, begin with a new down
			// for them, so the list goes on scrolling in the same drag.
			dispatchAs(event, MotionEvent.ACTION_DOWN);
			childrenCancelled = false;
			restartRawY = event.getRawY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && !Float.isNaN(restartRawY)
				&& Math.abs(event.getRawY() - restartRawY) < touchSlop) {
			// An up near that new down ends the drag, not a tap: the children get a cancel.
			dispatchAs(event, MotionEvent.ACTION_CANCEL);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	/** Gives the children a copy of the event with another action. */
	private void dispatchAs(MotionEvent event, int action) {
		MotionEvent copy = MotionEvent.obtain(event);
		copy.setAction(action);
		super.dispatchTouchEvent(copy);
		copy.recycle();
	}

	/**
	 * Claims the down so this layout keeps getting the gesture even when no child takes it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listView == null || headerHeight <= 0 || firstChild.getVisibility() == GONE) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
            default:
                break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener == null) {
			return;
		}

		if (headerHeight <= 0 || firstChild.getVisibility() == GONE) {
			return;
		}
		int scrolly = getScrollY();
		if (scrolly == headerHeight) {
			scrollListener.onScrollBottom();
		} if (scrolly == 0) {
			scrollListener.onScrollTop();
		}
		scrollListener.onScroll(headerHeight, scrolly * 1.f / headerHeight);
	}

	///////////////////////   inner methods  ///////////////////////////////////

	private void animateTo(int dstPos) {
		int currY = getScrollY();
		int distance = dstPos - currY;
		scroller.startScroll(0, currY, 0, distance, 200);
		invalidate();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Callbacks from onScrollChanged; onScroll gets the header height and the hidden fraction.
	 */
	public interface OnScrollListener {
		public void onScrollTop();
		public void onScroll(int topMaxHeight, float percent);
        void onScrollBottom();
    }
}
