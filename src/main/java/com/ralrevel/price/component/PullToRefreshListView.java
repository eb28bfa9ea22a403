/*
 * Extends ListView with a pull-down header holding an ad container and a refresh indicator, added
 * lazily by showHeader, setAdHeight or addAdView. Touch moves stretch the header through
 * setHeaderHeight, which flips the prompt and the ready-to-release flag at headerTriggerHeight; on
 * release, scrollHandler shrinks the header step by step, calling onRefresh at the threshold, and
 * completeRefresh later collapses it to zero. The list is its own scroll listener: it can record
 * cumulative item heights to derive a pixel scroll offset and report up or down moves, and it also
 * reports fast flings on release. scrollToItem only stores a target, which layoutChildren carries
 * out on the next layout pass.
 */
package com.ralrevel.price.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevel.price.R;
import com.ralrevel.price.util.UIUtil;

/**
 * 带有下拉刷新功能的ListView 默认隐藏（使用之前请先调用showHeader方法）
 */

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Receives every scroll callback from this list, with the first visible index shifted down by
	 * one for the header row.
	 */
	public OnListScrollListener scrollListener;
	private static final String SAVED_STATE_KEY = "saved_state";
	private static final String ITEM_HEIGHT_KEY = "item_height";
	/**
	 * Pull distance in dp past which a release starts a refresh; converted to pixels in
	 * initHeaderViews.
	 */
	private static final int HEADER_HEIGHT_DP = 45;
	/**
	 * Fraction of the list height used as the top offset when scrollToItem jumps straight to an
	 * off-screen item.
	 */
	private static final float HEADER_POSITION_RATIO = 0.33f;

	// -------------------------------------------------------------------------------------------
	// 变量声明
	// -------------------------------------------------------------------------------------------
	private View headerView = null;
	private ProgressBar progressBar = null;
	private TextView headerText = null;
	private ImageView arrowImage = null;
	private LinearLayout adContainer = null;
	private boolean isLoading = false; // 标识header是否处于加载状态
	private boolean isRefreshing = false; // 标识刷新回调是否已触发且尚未完成
	private boolean isReadyToRelease = false; // 标识是否可以释放刷新
	private boolean isDragging = false; // 标识是否在下放过程中
	private boolean isPullEnabled = true; // 是否启用PULL_TO_REFRESH功能
	private int headerTriggerHeight = 0; // 触发header显示、刷新阀值
	/**
	 * Header height in pixels, read as adContainer's top minus bodyTopMargin at the latest drag
	 * move.
	 */
	private int currentHeaderTop = 0;
	/**
	 * Minimum finger travel, from ViewConfiguration, before a vertical move counts as a drag.
	 */
	private int touchSlop = 0;
	/**
	 * Pixel height given to bodyLayout; every header height reading subtracts it from
	 * adContainer's top, and dragStartY adds it to the list's window y.
	 */
	private int bodyTopMargin = 0;

	// 下拉收缩动画handler
	private final static int MSG_SCROLL_BACK = 0;
	/**
	 * MSG_RESET steps the header down to zero, unlike MSG_SCROLL_BACK, which stops at the trigger
	 * height and starts a refresh.
	 */
	private final static int MSG_RESET = 1;

	// 下拉刷新listener
	private OnScrollUpDownListener scrollUpDownListener = null;
	private OnPullToRefreshListener pullToRefreshListener = null;
	private OnScrollChangedListener scrollChangedListener = null;
	private OnScrollBottomListener scrollBottomListener = null;

	/**
	 * Fed every event by dispatchTouchEvent; read and recycled on ACTION_UP to detect fast flings.
	 */
	private VelocityTracker velocityTracker;
	private LinearLayout bodyLayout;
	/**
	 * Set by the latest scrollToItem call and read in layoutChildren.
	 */
	private boolean isSmoothScroll;

	/**
	 * onScroll2 gets the first visible index already reduced by one for the header, clamped at
	 * zero.
	 */
	public interface OnListScrollListener {
		void onScrollStateChanged2(AbsListView view, int scrollState);

		void onScroll2(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * Click callback whose position excludes the header row; see setOnItemClickCallback.
	 */
	public interface OnItemClickCallback {
		void onItemClick2(AdapterView<?> parent, View view, int position,
				long id);
	}

	// -------------------------------------------------------------------------------------------
	// 上下滑动listener
	// -------------------------------------------------------------------------------------------
	public interface OnScrollUpDownListener {

		/**
		 * Fired when the tracked scroll offset has grown by 100 px or more since the last report,
		 * or on a release with y velocity below -3000 px/s.
		 */
		void onScrolledDown();

		/**
		 * Fired for the opposite cases, and by scrollToItem for targets 0 and 1.
		 */
		void onScrolledUp();
	}

	// 滚动监听
	public interface OnScrollChangedListener {
		void onScrollChanged2(int l, int t, int oldl, int oldt);
	}

	/**
	 * Called when scrolling stops with the last row of the list visible.
	 */
	public interface OnScrollBottomListener {
		void onScrollBottom();
	}

	public interface OnActionListener {
		public void onAction();
	}

	// -------------------------------------------------------------------------------------------
	// 构造函数
	// -------------------------------------------------------------------------------------------
	public PullToRefreshListView(Context context) {

		// Constructors create no header; until showHeader, setAdHeight or addAdView runs,
		// adContainer stays null and onTouchEvent skips all pull handling.
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	// -------------------------------------------------------------------------------------------
	// 函数声明
	// -------------------------------------------------------------------------------------------

	public void showHeader() {
		initHeaderViews();
	}

	/**
	 * Creates the header first if needed, so it may be called before showHeader; negative heights
	 * collapse the ad area to 0.
	 */
	public void setAdHeight(int height) {
		initHeaderViews();

		ViewGroup.LayoutParams params = adContainer.getLayoutParams();

		if (height >= 0) {
			params.height = height;
		} else {
			params.height = 0;
		}

		adContainer.setLayoutParams(params);
	}

	/**
	 * 初始化header后添加AdView（headerview）
	 */
	public void addAdView(View v) {
		initHeaderViews();
		if (v != null) {
			// Views without layout params fill the ad container; views that already carry params
			// keep them.
			if (v.getLayoutParams() == null) {
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				v.setLayoutParams(para);
			}
			adContainer.addView(v);
		}
	}

	/**
	 * Runs at most once, since the non-null headerView check turns later calls into no-ops.
	 * Because this list registers itself as scroll listener only here, scroll forwarding, bottom
	 * detection and offset tracking all start working only once a header exists.
	 */
	private void initHeaderViews() {
		if (this.headerView != null) {
			return;
		}
		setFadingEdgeLength(0);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.refreshable_header, null);

		this.headerView = layout.findViewById(R.id.refreshable_header);
		this.adContainer = (LinearLayout) layout.findViewById(R.id.ll_ad);
		bodyLayout = (LinearLayout) layout.findViewById(R.id.ll_top);
		this.arrowImage = (ImageView) layout
				.findViewById(R.id.refreshable_header_iv);
		this.progressBar = (ProgressBar) layout
				.findViewById(R.id.refreshable_header_progress);
		this.headerText = (TextView) layout
				.findViewById(R.id.refreshable_header_text);

		// The header takes adapter position 0, which is why click positions and onScroll2 indices
		// are shifted by one.
		this.addHeaderView(layout);

		this.headerTriggerHeight = UIUtil.dp2pxInt(getContext(),
				HEADER_HEIGHT_DP);
		// Height 0 sets the header to GONE, so it starts hidden.
		this.setHeaderHeight(0);

		this.setOnScrollListener(this);

		final ViewConfiguration configuration = ViewConfiguration
				.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Zero passes through unchanged; any other value is taken as dp and converted to pixels.
	 * bodyLayout is only set in initHeaderViews, so a header must exist before this is called.
	 */
	public void setBodyTopMargin(int pullToTopMarginDP) {
		int pullToTopMargin = pullToTopMarginDP;
		if (pullToTopMarginDP != 0) {
			pullToTopMargin = UIUtil.dp2pxInt(getContext(), pullToTopMarginDP);
		}
		// 滚动到顶部时候使用多少距离
		LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) bodyLayout
				.getLayoutParams();
		bodyTopMargin = pullToTopMargin;
		linearLayoutParams.height = bodyTopMargin;
		bodyLayout.setLayoutParams(linearLayoutParams);

	}

	/**
	 * Accepts null or any BaseAdapter subclass; any other ListAdapter is rejected with
	 * IllegalArgumentException.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (adapter == null) {
			super.setAdapter(adapter);
			return;
		}

		if (!(adapter instanceof BaseAdapter)) {
			throw new IllegalArgumentException("参数错误 使用下拉刷新ListView的所有Adapter必须继承自NTBsAdapter");
		}

		super.setAdapter(adapter);
	}

	// 是否启用下拉刷新
	public void setPullEnabled(boolean enabled) {
		this.isPullEnabled = enabled;
	}

	public void setOnPullToRefreshListener(
			OnPullToRefreshListener listener) {
		this.pullToRefreshListener = listener;
	}

	/**
	 * Registering this listener also turns on offset tracking, which onScroll needs to compute the
	 * offsets it reports.
	 */
	public void setOnScrollUpDownListener(OnScrollUpDownListener l) {
		this.scrollUpDownListener = l;
		this.setDetectionScrollY(true);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener la) {
		this.scrollChangedListener = la;
	}

	public void setOnScrollBottomListener(OnScrollBottomListener la) {
		this.scrollBottomListener = la;
	}

	/**
	 * Acts only while a refresh started by startRefresh is pending and the header is loading;
	 * otherwise nothing happens. It drops queued animation steps and starts a MSG_RESET chain from
	 * the current header height down to zero, where the handler clears isLoading.
	 */
	public void completeRefresh() {
		if (isRefreshing) {
			if (isLoading) {
				isRefreshing = false;
				progressBar.setVisibility(View.GONE);
				headerText.setText("刷新完成");

				scrollHandler.removeMessages(MSG_SCROLL_BACK);
				scrollHandler.removeMessages(MSG_RESET);
				scrollHandler.sendMessage(scrollHandler.obtainMessage(
						MSG_RESET, adContainer.getTop() - bodyTopMargin, 0));
				this.invalidateViews();
			} else {
				// do nothing
			}
		} else {
			// do nothing
		}
	}

	/**
	 * Touch origin from the latest ACTION_DOWN, used to measure travel in onTouchEvent.
	 */
	float downX = 0, downY = 0;
	/**
	 * Set once a move passes touchSlop vertically with more vertical than horizontal travel; stays
	 * set until the next down.
	 */
	boolean isMoveStarted = false;
	/**
	 * Window y that the ad container must be at or below for a pull to count: the list's window y
	 * plus bodyTopMargin.
	 */
	int dragStartY = 0;
	/**
	 * List's window y, or -1 until measured; onScroll uses it to turn item positions into offsets.
	 */
	int windowY = -1;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down position and window location are recorded here, before ListView handles the event,
		// so they are set even when onTouchEvent is not reached.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			isMoveStarted = false;
			int[] viewLocation = new int[2];
			getLocationInWindow(viewLocation);
			windowY = viewLocation[1];
			dragStartY = windowY + bodyTopMargin;
			break;
		}
		// The tracker is created lazily and gets every event; onTouchEvent recycles it on
		// ACTION_UP.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// All pull handling needs pulling enabled and a created header.
		if (this.isPullEnabled && adContainer != null) {
			int[] viewLocation = new int[2];
			// viewLocation holds adContainer's window position, compared against dragStartY in
			// ACTION_MOVE.
			adContainer.getLocationInWindow(viewLocation);
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_UP:

				isDragging = false;
				// A release while loading leaves the header alone. Past the trigger, the header
				// switches to loading and MSG_SCROLL_BACK shrinks it to the trigger height, where
				// startRefresh runs; otherwise a visible header is collapsed with MSG_RESET.
				if (!this.isLoading) {
					if (this.isReadyToRelease) {
						this.arrowImage.setVisibility(View.INVISIBLE);
						this.progressBar.setVisibility(View.VISIBLE);
						headerText.setText("loading...");
						isLoading = true;
						// 隐藏header的动画

						scrollHandler.sendMessage(scrollHandler
								.obtainMessage(
										MSG_SCROLL_BACK,
										adContainer.getTop() - bodyTopMargin,
										0));

					} else {
						if (adContainer.getTop() - bodyTopMargin >= 0) {
							scrollHandler.sendMessage(scrollHandler
									.obtainMessage(MSG_RESET,
											adContainer.getTop() - bodyTopMargin,
											0));
						}
					}
				}

				// With lastTouchY cleared, the first move of the next gesture only re-applies the
				// current height and records its y.
				isHeaderReset = false;
				lastTouchY = 0;

				break;

			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				isMoveStarted = false;

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger resets lastTouchY so its position does not cause a jump in
				// header height.
				lastTouchY = 0;

				break;
			case MotionEvent.ACTION_POINTER_UP:

				lastTouchY = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Pulling applies only while the ad container sits at or below dragStartY and no
				// refresh is loading.
				if (viewLocation[1] >= dragStartY && !isLoading) {
					float downX = ev.getX();
					float downY = ev.getY();
					int xDiff = (int) Math.abs(downX - this.downX);
					int yDiff = (int) Math.abs(downY - this.downY);
					// Example: with touchSlop 16, 30 px down and 5 px sideways is a drag; 12 px
					// down and 10 px sideways is not.
					boolean isMove = yDiff > touchSlop && xDiff < yDiff;
					if (isMove) {
						isMoveStarted = true;
						// Keeps parent views from intercepting the rest of the gesture once the
						// drag is confirmed.
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					if (isMoveStarted) {
						// On the first drag move, pending collapse steps are removed so the
						// handler does not fight the finger.
						if (!isDragging) {
							// 拖起的时候，清空消息队列
							scrollHandler.removeMessages(MSG_SCROLL_BACK);
							scrollHandler.removeMessages(MSG_RESET);
							isDragging = true;
						}

						float delta = ev.getY() - lastTouchY;
						if (yDiff > ViewConfiguration.get(getContext())
								.getScaledTouchSlop()) {
							currentHeaderTop = adContainer.getTop()
									- bodyTopMargin;
							int onMoveHeight;
							if (lastTouchY == 0) {
								onMoveHeight = currentHeaderTop;
							} else {
								// Finger travel is halved for resistance: a current height of 40
								// and a 30 px move down gives 55; moves up are clamped at 0.
								onMoveHeight = (int) (ev.getY() - lastTouchY) / 2 + currentHeaderTop;
								if (onMoveHeight < 0) {
									onMoveHeight = 0;
								}
							}

							if (delta > 0) {
								// 下拉哦
								setHeaderHeight(onMoveHeight);
								// Turning the event into a cancel keeps ListView from scrolling
								// its rows while the header is being stretched.
								ev.setAction(MotionEvent.ACTION_CANCEL);

								isHeaderReset = false;
							} else if (delta < 0) {
								// 拉起来

								this.setHeaderHeight(onMoveHeight);

								// When a move up brings the header back to zero, the event is
								// turned into a down once so ListView starts a fresh scroll from
								// here; isHeaderReset blocks repeats until a downward move or a
								// release.
								if (adContainer.getTop() - bodyTopMargin <= 0
										&& !isHeaderReset) {
									ev.setAction(MotionEvent.ACTION_DOWN);
									isHeaderReset = true;
								}
							}

						}
						lastTouchY = ev.getY();

					}

				}
				break;

			case MotionEvent.ACTION_CANCEL:
				break;
			}

		}

		// On release, a y velocity above 3000 px/s calls onScrolledUp and one below -3000 calls
		// onScrolledDown; the tracker is recycled in both cases.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			final ViewConfiguration configuration = ViewConfiguration
					.get(getContext());
			// Compute the current velocity in pixels per second.
			velocityTracker.computeCurrentVelocity(1000,
					configuration.getScaledMaximumFlingVelocity());
			int yVelocity = (int) velocityTracker.getYVelocity();

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}
			// 滑动上下判定
			if (yVelocity > 3000) {

				if (scrollUpDownListener != null) {

					scrollUpDownListener.onScrolledUp();
				}

			} else if (yVelocity < -3000) {
				if (scrollUpDownListener != null) {

					scrollUpDownListener.onScrolledDown();
				}

			}

		}

		// Exceptions from ListView's own touch handling are swallowed and reported as not handled.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Set when a move up has restarted ListView with a synthetic down; cleared on downward moves
	 * and on release.
	 */
	private boolean isHeaderReset = false;
	/**
	 * Y of the previous move event; 0 means there is none yet in this gesture or since a pointer
	 * change.
	 */
	private float lastTouchY = 0;

	// 设置header高度，表示滑动距离
	private void setHeaderHeight(int height) {
		// Heights of 0 or 1 hide the header entirely.
		if (height <= 1) {
			this.headerView.setVisibility(View.GONE);
		} else {
			this.headerView.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.headerView
					.getLayoutParams();

			if (layoutParams == null) {
				layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// Top margin equals height minus the trigger height: with a 135 px trigger, a 50 px
			// pull gives -85.
			layoutParams.topMargin = -headerTriggerHeight + height;
			headerView.setLayoutParams(layoutParams);
		}

		// Prompt and arrow change only when the height crosses the trigger and no refresh is
		// loading; a height exactly at the trigger keeps the current state.
		if (!this.isLoading) {
			if (height > headerTriggerHeight && !this.isReadyToRelease) {
				headerText.setText("释放即可刷新");
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage
						.setImageResource(R.drawable.header_refresh_buttom_release);
				this.isReadyToRelease = true;
			} else if (height < headerTriggerHeight && this.isReadyToRelease) {
				headerText.setText("下拉可以刷新");
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage
						.setImageResource(R.drawable.header_refresh_buttom_pull);
				this.isReadyToRelease = false;
			}
		}

	}

	// 刷新或者收缩动画执行Handler
	private final Handler scrollHandler = new Handler() {

		// Each message carries the current header height in arg1 and reposts itself one step lower
		// until it drops below its target, which is the trigger height for MSG_SCROLL_BACK and 0
		// for MSG_RESET.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int y = 0;

			switch (msg.what) {

			case MSG_SCROLL_BACK:
				y = headerTriggerHeight;
				// Reaching the trigger height calls startRefresh once; the next step falls below
				// the target and the chain ends, leaving the header near the trigger height until
				// completeRefresh.
				if (msg.arg1 <= y) {
					// header收缩到刷新阀值时开始刷新
					if (isRefreshing) {

					} else {
						startRefresh();
						if (!isRefreshing) {
							return;
						}
					}

				}
				break;
			case MSG_RESET:
				y = 0;
				break;
			default:
				break;

			}

			if (msg.arg1 >= y) {
				// Only a MSG_RESET chain reaches 0, so this is where loading ends after
				// completeRefresh or a collapse.
				if (msg.arg1 == 0) {
					isLoading = false;
				}
				setHeaderHeight(msg.arg1);
				// Steps are a tenth of the remaining distance, at least 1: from 200 toward 135 the
				// heights go 194, 189, 184, and so on.
				int offset = (msg.arg1 - y) / 10;

				// Messages are sent with no delay, so the whole collapse runs as fast as the main
				// looper handles them.
				if (offset == 0) {
					scrollHandler.sendMessage(scrollHandler.obtainMessage(
							msg.what, msg.arg1 - 1, 0));
				} else {
					scrollHandler.sendMessage(scrollHandler.obtainMessage(
							msg.what, msg.arg1 - offset, 0));
				}
			}

		}
	};

	// 刷新
	private void startRefresh() {
		// Both flags are set before onRefresh runs, so completeRefresh may be called from inside
		// the listener.
		this.arrowImage.setVisibility(View.INVISIBLE);
		this.progressBar.setVisibility(View.VISIBLE);
		this.headerText.setText("loading...");
		this.isLoading = true;
		this.isRefreshing = true;
		if (this.pullToRefreshListener != null) {
			this.pullToRefreshListener.onRefresh();
		}
	}

	// -------------------------------------------------------------------------------------------
	// OnScrollListener regeion
	// -------------------------------------------------------------------------------------------

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (this.scrollListener != null) {
			this.scrollListener.onScrollStateChanged2(view, scrollState);
		}
		switch (scrollState) {
		case SCROLL_STATE_IDLE:// 闲置状态，表示滑动停止
			// 当滑到底部时触发事件
			if (scrollBottomListener != null) {
				// Both positions count the header row, so this fires when the final row is on
				// screen as scrolling stops.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					scrollBottomListener.onScrollBottom();
				}
			}
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			// The index is reduced by one to skip the header row, clamped at 0 while the header
			// itself is first.
			scrollListener.onScroll2(
					view,
					(firstVisibleItem - 1) < 0 ? 0 : (firstVisibleItem - 1),
					visibleItemCount, totalItemCount);
		}

		// 未开启滚动距离记录时不记录
		if (!this.isScrollTracking) {
			return;
		}

		// 记录每个item的高度
		View item0 = view.getChildAt(0);

		if (item0 == null) {
			return;
		}

		// For each visible position, stores the cumulative height through that row: the stored
		// total of the previous position plus this row's height. Rows of 100 px give 100, 200, 300
		// at positions 0 to 2.
		for (int i = 0; i < visibleItemCount; i++) {
			View item = view.getChildAt(i);
			itemHeights
					.put(firstVisibleItem + i,
							this.getItemOffset(firstVisibleItem + i - 1)
									+ item.getHeight());
		}

		// 通过第一个item的坐标来获取列表的滚动位置
		int[] location = new int[2];

		item0.getLocationInWindow(location);
		if (this.windowY < 0) {
			int[] locationThis = new int[2];
			this.getLocationInWindow(locationThis);
			this.windowY = locationThis[1];
		}

		// Offset is the total height above the first visible row minus how far that row's top sits
		// below the list's top: first visible 3, rows 0 to 2 totalling 300 px and the row top 40
		// px above the list give 300 - (-40) = 340.
		int currentScrollY = this.getItemOffset(firstVisibleItem - 1)
				- (location[1] - this.windowY);

		// 回调接口
		if (this.scrollUpDownListener != null) {
			// Reports only after 100 px of movement in one direction since the last report, and
			// only if the offset also moved that way since the previous call.
			if (this.lastReportedScrollY + 100 <= currentScrollY
					&& this.scrollY < currentScrollY) {
				this.lastReportedScrollY = currentScrollY;
				scrollUpDownListener.onScrolledDown();
			} else if (this.lastReportedScrollY - 100 >= currentScrollY
					&& this.scrollY > currentScrollY) {
				scrollUpDownListener.onScrolledUp();
				this.lastReportedScrollY = currentScrollY;
			}
		}

		this.scrollY = currentScrollY;

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (this.scrollChangedListener != null) {
			this.scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
		}
	}

	// -------------------------------------------------------------------------------------------
	// Internal methods to scroll listener
	// -------------------------------------------------------------------------------------------

	public void setDetectionScrollY(boolean on) {
		this.isScrollTracking = on;
	}

	/**
	 * Maps position, header included, to cumulative pixel height through that row; kept across
	 * state save and restore.
	 */
	private SparseIntArray itemHeights = new SparseIntArray();
	/**
	 * Offset computed by the latest onScroll.
	 */
	private int scrollY = 0;
	private boolean isScrollTracking = false;
	/**
	 * Offset at the last up or down report.
	 */
	int lastReportedScrollY = 0;

	/**
	 * Throws unless tracking is on; the value changes only in onScroll.
	 */
	public int getListViewScrollY() {
		if (!this.isScrollTracking) {
			throw new IllegalArgumentException("没有开启滚动距离记录");
		}

		return this.scrollY;
	}

	/**
	 * 恢复记录的item高度
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Puts saved heights back by position, then hands the nested ListView state to super.
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			int[] list = bundle.getIntArray(ITEM_HEIGHT_KEY);
			for (int i = 0; i < list.length; i++) {
				itemHeights.put(i, list[i]);
			}
			super.onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_KEY));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The ListView's own state is nested under SAVED_STATE_KEY so onRestoreInstanceState can
		// unwrap it.
		bundle.putParcelable(SAVED_STATE_KEY, super.onSaveInstanceState());
		// SparseIntArray -> int[]
		int i = 0;
		// Each height is placed at its position; positions never recorded stay 0.
		int[] list = new int[itemHeights.size() == 0 ? 0
				: itemHeights.keyAt(itemHeights.size() - 1) + 1];
		for (i = 0; i < itemHeights.size(); i++) {
			list[itemHeights.keyAt(i)] = itemHeights.valueAt(i);
		}
		bundle.putIntArray(ITEM_HEIGHT_KEY, list);
		return bundle;
	}

	/**
	 * Cumulative height through position; negative positions and unrecorded ones both give 0.
	 */
	private int getItemOffset(int position) {
		if (position < 0) {
			return 0;
		}
		return itemHeights.get(position);
	}

	public void setScrollListener(OnListScrollListener l) {
		this.scrollListener = l;
	}

	// listview点击事件 减去了head的Count
	public void setOnItemClickCallback(final OnItemClickCallback callback) {
		this.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one for the header row, so the first adapter item reports 0 and the
				// header itself -1.
				callback.onItemClick2(parent, view, position - 1, id);
			}

		});
	}

	/**
	 * -1 means no scroll is pending.
	 */
	private int pendingScrollPosition = -1;

	/**
	 * Stores the target and requests a layout; the scroll itself happens in layoutChildren on the
	 * next pass.
	 */
	public void scrollToItem(int position, boolean isSmoothScroll) {
		pendingScrollPosition = position;
		this.isSmoothScroll = isSmoothScroll;
		// 当item被第一或者第二个显示时 向上滑动全部显示
		requestLayout();
		if (this.scrollUpDownListener != null) {
			if (position == 1 || position == 0) {
				this.scrollUpDownListener.onScrolledUp();
			}
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		int scroll = pendingScrollPosition;
		// curr is the first visible position plus one, skipping the header row; the target is
		// checked against curr to last.
		int curr = getFirstVisiblePosition() + 1;// 第一个可见的item
		int last = getLastVisiblePosition();
		if (scroll == -1) {
			return;
		}
		// The target is consumed here, so one scrollToItem call acts in at most one layout pass.
		pendingScrollPosition = -1;
		// Targets already on screen are left where they are.
		if (scroll >= curr && scroll <= last) {
			return;
		}

		// 目标item处于不可见区域
		int selectionTop = (int) (getHeight() * HEADER_POSITION_RATIO);
		// A direct jump puts the target a third of the height from the top and lays out again so
		// it shows in this same pass.
		if (!isSmoothScroll) {
			setSelectionFromTop(scroll, selectionTop);
			super.layoutChildren();
		} else {
			// Smooth scrolls first jump to about two screens from the target and animate the rest:
			// with curr 51, last 60 (wave 9) and target 10, the list jumps to 28 and then smooth
			// scrolls to 10.
			int wave = last - curr;// 滚动波长
			int jump;
			if (scroll < curr) {
				if (scroll + wave * 2 < getCount()) {
					jump = scroll + 2 * wave;
				} else {
					jump = getCount() - 1;
				}
				if (jump < curr) {
					setSelection(jump);
					super.layoutChildren();
				}
			} else {
				// For a target below the screen, the jump goes to the target minus two waves, or
				// 0, and is made only if that lies past the last visible row.
				if (scroll - wave * 2 > 0) {
					jump = scroll - 2 * wave;
				} else {
					jump = 0;
				}
				if (jump > last) {
					setSelection(jump);
					super.layoutChildren();
				}
			}
			smoothScrollToPosition(scroll);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/* 下拉刷新时候的监听回调 */
	public interface OnPullToRefreshListener {
		/**
		 * Called from startRefresh when a refresh begins; the header stays loading until
		 * completeRefresh.
		 */
		public void onRefresh();
	}
}
