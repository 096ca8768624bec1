/*
 * A ListView that adds pull-to-refresh through a caller-supplied header view and lets rows be
 * swiped sideways to reveal a delete button. onTouchEvent first runs a small state machine (done,
 * pull, release, refreshing) that moves the header by changing its top padding by one third of the
 * finger travel. It calls the OnRefreshListener when the finger lifts in release state, and
 * onRefreshComplete hides the header again. onScroll allows refresh only while the top row is
 * visible and records the header's screen offset, which the move transitions check. When
 * swipeEnabled is set, the same event then goes to handleDown, handleMove and handleUp, which
 * slide and fade the touched row and settle it. setHeaderView must run before touch, setAdapter or
 * refresh, because they use the header's views.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.caltarel.meishi.util.CommonUtils;
import com.caltarel.meishi.mode.LocalRecipeInfo;

/**
 * The list is its own OnScrollListener: initHeaderView registers it, so onScroll can follow the
 * top row and the header's position.
 */
public class CollectionRefreshListView2 extends ListView implements
		AbsListView.OnScrollListener {

	/**
	 * Values held in state. In onTouchEvent a move checks release, then pull, then done in turn,
	 * so a single event can pass through more than one transition.
	 */
	private final static int STATE_RELEASE_TO_REFRESH = 0;
	private final static int STATE_PULL_TO_REFRESH = 1;
	private final static int STATE_REFRESHING = 2;
	private final static int STATE_DONE = 3;
	private final static int STATE_FINISHING = 4;

	// 当前主状态
	private int state;
	// 最新一次触摸的位置
	private int startY;
	// 记录touch标识
	private boolean isRecorded;
	// 从松开刷新回到下拉刷新的标识
	private boolean isBack;
	// 用来做滚动动画
	private Scroller scroller;

	// 头部View
	private View headerView;
	// UI绑定
	private TextView tipsTextView, lastUpdatedTextView;
	private ProgressBar progressBar;

	// 默认状态
	private static final int STATE_DEFAULT = 3;
	// 向上翻转动画
	private RotateAnimation flipAnimation;
	// 向下翻转动画
	private RotateAnimation reverseFlipAnimation;

	// 记录最后一次更新时间
	long lastUpdateTime;

	// 记录整个头的内容高度
	int headerContentHeight;
	// 记录头的高度
	private int headerHeight;
	// 刷新监听
	private OnRefreshListener refreshListener;
	// 是否可以刷新
	private boolean refreshable;
	// 正在滚动刷新
	private boolean isScrollingToRefresh;

	// 滚动回调
	private OnScrollCallback onScrollCallback;
	// Y轴位移
	float offsetY;
	// 原始偏移Y轴
	int listOffset;

	public CollectionRefreshListView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		inflater = LayoutInflater.from(context);
		scroller = new Scroller(context);

		ViewConfiguration vc = ViewConfiguration.get(context);
		// A move must exceed this many pixels sideways before handleMove treats it as a swipe.
		touchSlop = vc.getScaledTouchSlop();

		// Twenty times the platform's minimum fling speed.
		minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 20;
		maxFlingVelocity = vc.getScaledMaximumFlingVelocity();

	}

	public CollectionRefreshListView2(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CollectionRefreshListView2(Context context) {
		this(context, null);

	}

	/**
	 * Used for both the row settle animation in handleUp and the height collapse in
	 * animateDismiss.
	 */
	protected long animationDuration = 150; // in milliseconds
	/**
	 * When false, onTouchEvent skips the row-swipe handlers. animateDismiss sets it back to true
	 * when its collapse ends.
	 */
	public boolean swipeEnabled = true;

	/**
	 * Measures the header and hides all of it except a strip titleHeight pixels tall, using a
	 * negative top padding. For example, a 200 px header with titleHeight 80 gets padding -120.
	 * headerContentHeight is the inner content height, but at least titleHeight, and it is the
	 * pull distance needed to reach release state.
	 */
	private void initHeaderView() {

		tipsTextView = (TextView) headerView
				.findViewById(com.caltarel.meishi.R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(com.caltarel.meishi.R.id.lvHeaderLastUpdatedTv);
		progressBar = (ProgressBar) headerView
				.findViewById(com.caltarel.meishi.R.id.lvHeaderProgressBar);

		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -(headerHeight - titleHeight), 0, 0);
		headerView.invalidate();

		// Added as a non-selectable header, so it is list position 0. setSelection(0) keeps that
		// position in view during a pull.
		addHeaderView(headerView, null, false);
		// Any later setOnScrollListener call would replace this listener, so outside code should
		// hook in through setOnScrollCallBack.
		setOnScrollListener(this);

		View view = headerView
				.findViewById(com.caltarel.meishi.R.id.head_contentLayout);

		measureView(view);
		int height = view.getMeasuredHeight();
		headerContentHeight = height > titleHeight ? height : titleHeight;
		state = STATE_DEFAULT;

		refreshable = false;
	}

	/**
	 * Pixels of the header that stay visible while it is hidden. initHeaderView reads this value,
	 * so change it through setTitleHeight before setHeaderView.
	 */
	public int titleHeight = 80;

	/**
	 * 响应触摸事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pull-to-refresh logic runs only while refreshable is set. onScroll sets it when the
		// first item is at the top.
		if (refreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// startY is taken once per gesture. isRecorded is cleared on up, so a move that
				// arrives without a down still records its own start.
				if (!isRecorded) {
					isRecorded = true;
					startY = (int) event.getY(); // 按下屏幕触点的位置
				}

				lastUpdatedTextView.setText("上次更新:"
						+ CommonUtils.formatRecentTime(lastUpdateTime));
				break;
			case MotionEvent.ACTION_UP:
				// When the finger lifts, a pull that never reached release state springs back to
				// hidden. Release state moves to refreshing, opens the header and calls the
				// listener. Refreshing stays as it is until onRefreshComplete.
				if (state != STATE_REFRESHING && state != STATE_FINISHING) {
					if (state == STATE_PULL_TO_REFRESH) {
						// 下拉刷新释放后
						state = STATE_DONE;
						updateHeaderState();
					}
					if (state == STATE_RELEASE_TO_REFRESH) {
					
						// 松开刷新
						state = STATE_REFRESHING;
						updateHeaderState();
						notifyRefresh();

					}
				}
				isRecorded = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// The header moves by one third of the finger travel, so a 300 px drag shifts it
				// 100 px.
				int tempY = (int) event.getY();

				if (!isRecorded) {
					isRecorded = true;
					startY = tempY;
				}
				// 正在刷新中
				if (state == STATE_REFRESHING) {

				} else {
					// 准备刷新中
					if (isRecorded && state != STATE_FINISHING) {

						// In release state, moving back so that a third of the drag falls below
						// headerContentHeight returns to pull. Moving back above the start point
						// hides the header.
						if (state == STATE_RELEASE_TO_REFRESH) {
							// Keeps the list at position 0, so the drag stretches the header
							// instead of scrolling the rows.
							setSelection(0);
							if ((((tempY - startY) / 3 < headerContentHeight) && // 小于一定的高度，进入下一阶段
									(offsetY >= 0) && (tempY - startY > 0))) { // 向上滑动,且headerview可完全显示
								state = STATE_PULL_TO_REFRESH;

								updateHeaderState();
							} else if (tempY - startY <= 0) { // 一下子推到顶了
							
								// 返回到初始化状态
								state = STATE_DONE;
							
								updateHeaderState();
							}

						}
						// 下拉刷新中
						if (state == STATE_PULL_TO_REFRESH) {
							setSelection(0);
							// Example with headerContentHeight 100: a 300 px drag gives 100, which
							// is enough to switch to release. isBack marks that a later return to
							// pull came from release.
							if ((((tempY - startY) / 3 >= headerContentHeight) && // 达到一定高度
									(offsetY >= 0))) { // 向下,且headerview完全显示
								state = STATE_RELEASE_TO_REFRESH;
								isBack = true;
								updateHeaderState();
							} else if (tempY - startY <= 0) { // 下拉到初始位置
								// 返回到初始化状态
								state = STATE_DONE;
							
								updateHeaderState();
							}

						}

						// 等待
						if (state == STATE_DONE) {
							// From done, a downward move with the header at or below listOffset
							// starts a pull. startY is reset, so the pull is measured from here
							// rather than from the down point.
							if (tempY - startY > 0 && (offsetY >= 0)) { // 向下拉动
								state = STATE_PULL_TO_REFRESH;
							
								updateHeaderState();
								startY = tempY;
							}
						}

						// 改变headerview的padding
						if (state == STATE_PULL_TO_REFRESH) {

							// Pull and release set the same padding: the hidden value plus a third
							// of the drag. With headerHeight 200, titleHeight 80 and a 150 px
							// drag, the padding is -120 + 50 = -70.
							headerView.setPadding(0, -(headerHeight - titleHeight)
									+ (tempY - startY) / 3, 0, 0);
						
						}
						if (state == STATE_RELEASE_TO_REFRESH) {
							headerView.setPadding(0, (tempY - startY) / 3
									- (headerHeight - titleHeight), 0, 0);
							
						}
					}
				}
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Even with refresh off, isRecorded is cleared at the end of a gesture so the next
			// pull starts fresh.
			isRecorded = false;
		}

		// Swipe handling sees the same event after the refresh logic. A move returns whatever
		// handleMove returns, so the list scrolls only when the move is not a swipe.
		if (swipeEnabled) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				touched = true;
				handleDown(event);

				break;
			}
			case MotionEvent.ACTION_UP: {
				touched = false;
				handleUp(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				touched = true;
				return handleMove(event);
			}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Public flag, set by a down or move and cleared by the next up. A cancel leaves it as it is.
	 */
	public boolean touched;

	/**
	 * 更新状态
	 */
	private void updateHeaderState() {
		// Maps state to header visuals. Only refreshing and done change the padding; pull and
		// release leave it to the move handler.
		switch (state) {
		case STATE_RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			tipsTextView.setText("松开刷新");

			break;
		case STATE_PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			// 由松开刷新转换为下拉刷新
			if (isBack) {

				// Clears isBack when coming back from release state.
				isBack = false;

				tipsTextView.setText("下拉刷新");

			} else {

				tipsTextView.setText("下拉刷新");

			}
			break;
		case STATE_REFRESHING:
			// With headerHeight 200, headerContentHeight 100 and titleHeight 80, the padding is
			// -20, leaving 180 px of the header shown.
			headerView.setPadding(0, -(headerHeight - (headerContentHeight + titleHeight)),
					0, 0);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			break;
		case STATE_DONE:
			headerView.setPadding(0, -(headerHeight - titleHeight), 0, 0);

			progressBar.setVisibility(View.GONE);
			tipsTextView.setText("下拉刷新");
			tipsTextView.setVisibility(View.INVISIBLE);
			lastUpdatedTextView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * 初始化view.measure(xx,xx)的参数
	 */
	private void measureView(View child) {
		// Measures a view before layout so its height can be read. With no layout params, it
		// assumes full width and wrapped height.
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, lp.width);
		int lpHeight = lp.height;
		int childHeightSpec;
		// A positive fixed height is measured exactly. A wrap or match height is measured
		// unbounded, so the view reports its natural height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/******************************************************************************
	 * 4 * 手动刷新
	 *
	 */
	public void refresh() {

		// Refresh started from code: touch refresh is turned off and the refreshing header is
		// shown. The list jumps down by titleHeight and scrolls back to 0 over 2000 ms, and
		// computeScroll calls the listener when it reaches 0.
		refreshable = false;

		isScrollingToRefresh = true;

		tipsTextView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		lastUpdatedTextView.setVisibility(View.VISIBLE);
		tipsTextView.setText("正在刷新...");

		state = STATE_REFRESHING;
		updateHeaderState();

		scrollTo(0, titleHeight);

		int scrollY = getScrollY();
		// The scroll starts at the current scrollY and moves by -titleHeight, for example from 80
		// to 0. computeScroll advances it frame by frame.
		scroller.startScroll(0, scrollY, 0, -titleHeight, 2000);

		invalidate();

	}

	/******************************************************************************
	 * 5 * 复写computeScroll方法以完成向上刷新
	 *
	 */
	@Override
	public void computeScroll() {
		// Advances the scroller and redraws until it finishes. The check for i == 0 together with
		// isScrollingToRefresh fires the callback once, and only for scrolls started by refresh.
		if (scroller.computeScrollOffset()) {
			int i = this.scroller.getCurrY();
			this.scrollTo(0, i);
			if (i == 0 && isScrollingToRefresh) {
				notifyRefresh();
				isScrollingToRefresh = false;
			}
			invalidate();
		}
	}

	/******************************************************************************
	 * 6 * 刷新监听器
	 *
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/******************************************************************************
	 * 7 * 设置监听器
	 *
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Also turns refresh on at once; onScroll may turn it off later when the list leaves the
		// top.
		this.refreshListener = refreshListener;
		refreshable = true;
	}

	/******************************************************************************
	 * 8 * 刷新完毕.结束后调用
	 *
	 */
	public void onRefreshComplete() {
		// Call this when the listener's work ends. It stamps the current time as the last update
		// and hides the header, which ends the refreshing state that ignores releases.
		state = STATE_DONE;
		lastUpdateTime = System.currentTimeMillis();
		lastUpdatedTextView.setText("上次更新:"
				+ CommonUtils.formatRecentTime(lastUpdateTime));
		updateHeaderState();

	}

	/******************************************************************************
	 * 9 * 通知作用
	 *
	 */
	private void notifyRefresh() {
		if (refreshListener != null)
			refreshListener.onRefresh();
	}

	/******************************************************************************
	 * 10 * 设置适配器
	 *
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// This overloads the ListView method rather than overriding it, so it runs only when the
		// argument's static type is BaseAdapter. It shows the stored time first and then replaces
		// it with the current time. It needs setHeaderView first.
		lastUpdatedTextView.setText("上次更新:"
				+ CommonUtils.formatRecentTime(lastUpdateTime));
		lastUpdateTime = System.currentTimeMillis();
		super.setAdapter(adapter);
	}

	/******************************************************************************
	 * 11 * 设置头视图.
	 *
	 */
	public void setHeaderView(View headerView, int listOffset) {
		this.headerView = headerView;
		// Screen y at which the header counts as fully shown; onScroll subtracts it to get
		// offsetY.
		this.listOffset = listOffset;
		initHeaderView();
	}

	public void setTitleHeight(View head) {
		// Uses the natural measured height of the given view.
		measureView(head);
		titleHeight = head.getMeasuredHeight();
	}

	public void setTitleHeight(int height) {
		this.titleHeight = height;
	}

	/******************************************************************************
	 * 12 * 监听滚动.
	 *
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// Refresh gestures are allowed only while adapter position 0, the header, is the first
		// visible item.
		if (firstVisibleItem == 0) {
			refreshable = true;

		} else {
			refreshable = false;

		}

		int[] location = new int[2];
		headerView.getLocationOnScreen(location);

		// The move transitions in onTouchEvent require this value to be zero or more, that is, the
		// header at or below listOffset.
		offsetY = location[1] - listOffset;

		if (onScrollCallback != null)
			onScrollCallback.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/******************************************************************************
	 * 13 * 滚动回调
	 *
	 */
	public interface OnScrollCallback {
		void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/******************************************************************************
	 * 14 * 设置滚动回调.
	 *
	 * @param mOnScrollCallback
	 */
	public void setOnScrollCallBack(OnScrollCallback mOnScrollCallback) {
		this.onScrollCallback = mOnScrollCallback;

	}

	private LayoutInflater inflater;

	/******************************************************************************
	 * 15 * 删除回调
	 *
	 */
	public interface OnDismissCallback {
		/**
		 * 条目删除动画结束后调用
		 */
		void onDismiss(int position);
	}

	/******************************************************************************
	 * 16 * 删除监听
	 *
	 */
	private OnDismissCallback dismissListener;
	private int touchSlop;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float downX;
	private float downY;
	private boolean swiping;
	private VelocityTracker velocityTracker;
	/**
	 * Adapter position under the down point, or INVALID_POSITION. handleMove uses it to look up
	 * the item.
	 */
	int swipePosition;
	View swipeView;
	private int deleteButtonWidth;
	private int swipeViewWidth;
	/**
	 * Set by setDistance. handleUp compares it with deleteButtonWidth to choose where the row
	 * settles.
	 */
	private int distance;
	/**
	 * Reset to true on each down and up. handleMove clears it for items whose item_type or is_mine
	 * is negative.
	 */
	boolean deletable = true;

	/******************************************************************************
	 * 17 * 设置删除监听
	 *
	 * @param dismissListener
	 */
	public void setOnDismissCallback(OnDismissCallback dismissListener) {
		this.dismissListener = dismissListener;
	}

	/******************************************************************************
	 * 18 * 设置删除按钮宽度
	 *
	 * @param deleteButtonWidth
	 */
	public void setDeleteButtonWidth(int deleteButtonWidth) {
		this.deleteButtonWidth = deleteButtonWidth;
	}

	/******************************************************************************
	 * 19 * 设置滚动的距离
	 *
	 * @param distance
	 */
	public void setDistance(int distance) {
		this.distance = distance;
	}

	/****************************************************************************** 
	 * 21    *   处理按下
	 *
	 * @param event
	 */
	private void handleDown(MotionEvent event) {
		// Records the down point and the row under it. A velocity tracker is obtained only when
		// the point is on a row; without one, handleMove and handleUp do no swipe work.
		this.deletable = true;

		downX = event.getX();
		downY = event.getY();

		swipePosition = pointToPosition((int) downX, (int) downY);
		if (swipePosition != AdapterView.INVALID_POSITION) {

			// getChildAt takes an index among the visible children, so the adapter position is
			// offset. For example, position 7 with first visible position 5 is child 2.
			swipeView = getChildAt(swipePosition - getFirstVisiblePosition());

			if (swipeView != null) {
				swipeViewWidth = swipeView.getWidth();

			}

			velocityTracker = VelocityTracker.obtain();
			velocityTracker.addMovement(event);
		}
	}

	/****************************************************************************** 
	 * 22    *   处理移动
	 *
	 * @param event
	 */
	private boolean handleMove(MotionEvent event) {
		// Looks up the touched item. A LocalRecipeInfo with a negative item_type or is_mine is
		// marked as not deletable.
		LocalRecipeInfo item = null;
		if (swipePosition >= 0 && swipePosition < getAdapter().getCount()) {
			Object obj = getAdapter().getItem(swipePosition);
			if (obj instanceof LocalRecipeInfo) {
				item = (LocalRecipeInfo) obj;
			}
			if (item != null && (item.item_type < 0 || item.is_mine < 0)) {
				this.deletable = false;

			}

		}
		// With no tracker or row, the move goes to normal list scrolling.
		if (velocityTracker == null || swipeView == null
				|| swipePosition < 0) {
			return super.onTouchEvent(event);
		}
		velocityTracker.addMovement(event);
		float deltaX = event.getX() - downX;
		float deltaY = event.getY() - downY;
		// A swipe starts once horizontal travel exceeds touchSlop while vertical travel stays
		// under it. swiping then stays true until handleUp.
		if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < touchSlop) {
			swiping = true;
			// A cancel copy, keeping the pointer index bits, goes back through onTouchEvent. The
			// swipe switch has no cancel case, so the copy reaches ListView and ends its own press
			// and scroll handling.
			MotionEvent obtain = MotionEvent.obtain(event);

			obtain.setAction(MotionEvent.ACTION_CANCEL
					| (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
			onTouchEvent(obtain);
		}

		// 不可删除的条目限制滑动距离
		if (!deletable && item != null) {
			// Rows with a negative item_type cannot move. Other rows that are not deletable move
			// at one tenth, so a 100 px drag shifts them 10 px.
			if (item.item_type < 0) {
				deltaX = 0;
			} else {
				deltaX = deltaX * 0.1f;
			}

		}

		if (swiping) {
			ViewHelper.setTranslationX(swipeView, deltaX);
			// Alpha falls by twice the drag's share of the row width and reaches 0 at half the
			// width. A 100 px drag on a 400 px row gives 0.5.
			ViewHelper
					.setAlpha(
							swipeView,
							Math.max(0f,
									Math.min(1f, 1f - 2f * Math.abs(deltaX)
											/ swipeViewWidth)));

			// Consumes the move so the list does not scroll while a row is being swiped.
			return true;
		}
		return super.onTouchEvent(event);

	}

	/****************************************************************************** 
	 * 23    *   处理松开
	 *
	 * @param event
	 */
	private void handleUp(MotionEvent event) {
		if (velocityTracker == null || swipeView == null || !swiping) {
			return;
		}
		velocityTracker.addMovement(event);
		float deltaX = event.getX() - downX;
		// Velocities are in pixels per second.
		velocityTracker.computeCurrentVelocity(1000);
		float velocityX = Math.abs(velocityTracker.getXVelocity());
		float velocityY = Math.abs(velocityTracker.getYVelocity());
		// The row settles at deleteButtonWidth, showing the button, when distance is below it;
		// otherwise it returns to 0. Both paths restore full alpha.
		if (distance < deleteButtonWidth) {
			int left = deleteButtonWidth;

			ViewPropertyAnimator.animate(swipeView).translationX(left)
					.alpha(1f).setDuration(animationDuration)
					.setListener(null);
		} else {
			ViewPropertyAnimator.animate(swipeView).translationX(0).alpha(1f)
					.setDuration(animationDuration).setListener(null);
		}

		if (velocityTracker != null) {
			// Cleared so the next down obtains a fresh tracker.
			velocityTracker.recycle();
			velocityTracker = null;
		}
		swiping = false;
		deletable = true;
	}

	/****************************************************************************** 
	 * 24    *   Animation关闭
	 *
	 */
	class DismissAnimationListener extends AnimatorListenerAdapter {
		/**
		 * The list whose swipeView and swipePosition are read when the animation ends, so the row
		 * dismissed is whichever was touched last.
		 */
		final CollectionRefreshListView2 outerView;

		DismissAnimationListener(CollectionRefreshListView2 outerView) {
			this.outerView = outerView;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			outerView.animateDismiss(outerView.swipeView, outerView.swipePosition);
		}
	}

	final void animateDismiss(final View view, final int position) {

		// Collapses the row from its current height to 0 over animationDuration. It then reports
		// the position to dismissListener and restores the row's alpha, translation and height so
		// the view can be shown at full size again.
		final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		final int height = view.getHeight();
		ValueAnimator xAnimator = ValueAnimator.ofInt(new int[] { height, 0 }).setDuration(
				animationDuration);

		xAnimator.start();

		xAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(
					Animator animation) {
				if (dismissListener != null) {
					dismissListener.onDismiss(position);
				}
				ViewHelper.setAlpha(view, 1f);
				ViewHelper.setTranslationX(view, 0f);
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = height;
				view.setLayoutParams(lp);
				swipeEnabled = true;
			}
		});
		xAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(
							ValueAnimator animation) {
						// Each frame writes the animated height into the shared layout params and
						// reapplies them, so the list lays out the shrinking row again.
						layoutParams.height = (Integer) animation.getAnimatedValue();
						view.setLayoutParams(layoutParams);
					}
				});
	}
}
