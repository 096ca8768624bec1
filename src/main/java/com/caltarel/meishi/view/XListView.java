/*
 * Extends ListView with a pull-down refresh header, a pull-up load-more footer and an optional
 * empty or no-network placeholder header. onTouchEvent divides vertical finger movement by
 * PULL_RATIO and turns it into extra header height at the top of the list or extra footer bottom
 * margin at the end. On release it decides whether to call OnXListViewListener.onRefresh or
 * onLoadMore, then starts the Scroller, whose values computeScroll writes back into the header
 * height or footer margin. The list registers itself as its own scroll listener so it can record
 * totalItemCount, and it forwards each callback to the caller's listener. Callers end a cycle with
 * finishRefresh or finishLoadMore, which clear the refreshing and loadingMore flags that block a
 * second trigger.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.TextUtils2;
import com.caltarel.meishi.util.NetworkHelper;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * -1 means no gesture is being tracked, so the next event seeds this value before any delta is
	 * computed.
	 */
	private float lastY = -1; // save event y
	private Scroller scroller; // used for scroll back
	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private OnXListViewListener xListViewListener;
	// 扩展接口，下拉时调用
	private OnPullDownListener pullDownListener;

	// -- header view
	private XListViewHeader header;
	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private LinearLayout headerContent;
	private TextView headerTime;
	/**
	 * Read once after the first layout; it is both the height a refreshing header settles at and
	 * the divisor for the pull scale in updateHeaderHeight.
	 */
	private int headerContentHeight; // header view content的初始高度

	private boolean pullRefreshEnable = true; // enable or disable pull refresh
	/**
	 * Set by a qualifying release or by startRefresh, and cleared only by finishRefresh; while
	 * true, drags leave the header state alone and resetHeaderHeight keeps the header open.
	 */
	private boolean refreshing = false; // is refreshing.

	// -- footer view
	public XListViewFooter footer;
	/**
	 * True from startLoadMore until finishLoadMore or a re-enabling setPullLoadEnable or
	 * updateLoadState; while true, footer drags keep the footer state and a release starts no
	 * further load.
	 */
	private boolean loadingMore = false;
	private boolean pullLoadEnable = true; // enable or disable load more
	// 是否添加尾视图
	private boolean footerAdded = false;
	// 是否过滤adapter的第一次notifyDataSetChanged
	private boolean firstDataChanged = false;
	/**
	 * Only setPullLoadEnable reads this, so it must be set before loading is disabled for it to
	 * take effect.
	 */
	boolean endFooterInvalid; // 设置为true时，不显示底部的结束提示消息

	// 总的数据条数
	private int totalItemCount;

	// scroller 正在回滚的对象：头部或尾部
	private int scrollingTarget;
	/**
	 * Values for scrollingTarget, which tells computeScroll whether the scroller's y is a header
	 * height or a footer bottom margin.
	 */
	private static final int SCROLL_BACK_HEADER = 0;
	private static final int SCROLL_BACK_FOOTER = 1;
	/**
	 * Milliseconds for each scroll-back, and also the delay before the header animation stops
	 * after a full collapse.
	 */
	private static final int SCROLL_DURATION = 400;
	// 底部上拉阀值
	private static final int LOAD_THRESHOLD = 50;
	// 拖动距离与实际移动距离的比例
	private static final float PULL_RATIO = 1.8f;
	// 是否需要显示“无内容/无网络”状态布局，默认为false
	private boolean showNoContentState = false;
	/**
	 * Built in init only when the styled attribute enabled it; while it is null, showEmptyState,
	 * showNetworkError and hideNoContent do nothing.
	 */
	private View noContentView;
	private ImageView noContentImage;
	private TextView noContentText;

	public XListView(Context context) {
		super(context);
		init(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public XListViewHeader getHeaderView() {
		return header;
	}

	/**
	 * The header is added here, but the footer is only added in the first setAdapter call, so
	 * footer methods work on a view that is not yet in the list until then.
	 */
	private void init(Context context, AttributeSet attrs) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		// 自己监听滚动事件，再转发给外部设置的监听器
		super.setOnScrollListener(this);
		// init header view
		// 添加头布局
		header = new XListViewHeader(context);
		headerContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Added before any adapter, so the refresh header is at position 0, which is why
		// onTouchEvent tests getFirstVisiblePosition() == 0.
		addHeaderView(header);

		// init footer view
		footer = new XListViewFooter(context);
		// 获得头部内容的高度
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// The content height is only known after layout, so it is read on the first global
			// layout, and the listener then removes itself.
			@Override
			public void onGlobalLayout() {
				// 初始化高度
				headerContentHeight = headerContent.getHeight();
				// 只需获取一次，移除监听
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// 读取是否显示无内容状态的属性
		if (attrs != null) {
			// Index 0 of the R.styleable.XListView array decides whether the placeholder header is
			// built.
			TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.XListView);
			showNoContentState = ta.getBoolean(0, false);
		}
		if (showNoContentState) {
			// Added after the refresh header, so the placeholder becomes the second header row.
			initNoContentView(context);
		}
		setSelector(new ColorDrawable(android.R.color.transparent));
		setCacheColorHint(android.R.color.transparent);
	}

	/**
	 * 通知Adapter的数据是否为第一次设置。
	 */
	public void setIsFirstDataChanged(boolean isFirstSetAdapter) {
		// When true, the next placeholder check in setAdapter or in the data observer is skipped
		// once and the flag is cleared.
		firstDataChanged = isFirstSetAdapter;
	}

	/**
	 * 设置Adapter，并根据数据情况显示或隐藏无内容状态布局。
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {

		// 判断是否忽略第一个数据变化的通知
		if (firstDataChanged) {
			firstDataChanged = false;
		} else if (showNoContentState) {
			// A non-empty adapter hides the placeholder; a null or empty one shows the network
			// error when NetworkHelper reports no network, and otherwise shows the empty message.
			if (adapter != null && adapter.getCount() > 0) {
				hideNoContent();
			} else {
				if (!NetworkHelper.isNetworkAvailable(getContext())) {
					showNetworkError();
				} else {
					showEmptyState();
				}
			}

		}
		// The footer is added only once even if setAdapter is called again, and before
		// super.setAdapter so that ListView includes it in the adapter it wraps.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
		
		// 监听数据适配器的数据变化
		if(adapter != null){
			//观察者设计模式
			adapter.registerDataSetObserver(new DataSetObserver() {

				@Override
				public void onChanged() {
					// Each data change repeats the placeholder check against the adapter's new
					// count, sharing the one-time firstDataChanged skip with setAdapter.
					super.onChanged();
					// 判断是否忽略第一个数据变化的通知
					if (firstDataChanged) {
						firstDataChanged = false;
					} else if (showNoContentState) {
						if (adapter.getCount() > 0) {
							hideNoContent();
						} else {
							if (!NetworkHelper.isNetworkAvailable(getContext())) {
								showNetworkError();
							} else {
								showEmptyState();
							}
						}
					}
				}
			});
		}
	}

	/**
	 * enable or disable pull down refresh feature.
	 * 
	 * @param enable
	 */
	public void setPullRefreshEnable(boolean enable) {
		// Disabling only hides the header content: drags can still open the empty header and it
		// snaps back, but no state change, pull-down callback or refresh happens.
		pullRefreshEnable = enable;
		// 是否显示headerContent...
		if (!pullRefreshEnable) {
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏脚布局底部的divider线条
	 */
	public void hideFooterDivider() {
		// Uses INVISIBLE, which keeps the line's space, while XListViewFooter.hideDivider sets the
		// same id to GONE.
		if (footer != null) {
			View viewLine = footer.findViewById(R.id.line);
			viewLine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 * 
	 * @param enable
	 */
	public void setPullLoadEnable(boolean enable) {
		// Disabling shows either a collapsed content area or the end-of-list image, chosen by
		// endFooterInvalid, and drops the click listener. Enabling clears loadingMore, restores
		// the hint and lets a tap start loading as a pull would.
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			// 不显示结束提示时，隐藏尾布局内容
			if (endFooterInvalid) {
				footer.hideContent();
			} else { // 否则显示列表结束的提示图片
				footer.showContent();
				footer.findViewById(R.id.xlistview_footer_content).setVisibility(GONE);
				footer.findViewById(R.id.iv_list_end).setVisibility(View.VISIBLE);
			}
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.showContent();
			footer.findViewById(R.id.xlistview_footer_content).setVisibility(VISIBLE);
			footer.findViewById(R.id.iv_list_end).setVisibility(View.GONE);
			footer.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * @param enable 是否允许上拉加载更多
	 * @param test 不允许加载时，为true显示列表结束提示，否则隐藏尾布局内容
	 */
	public void updateLoadState(boolean enable, boolean test) {
		// Works like setPullLoadEnable, except that the end image choice comes from test instead
		// of endFooterInvalid, and the collapsed branch also hides the end image.
		pullLoadEnable = enable;
		if (!pullLoadEnable) {
			if (test) {
				footer.showContent();
				footer.findViewById(R.id.xlistview_footer_content).setVisibility(GONE);
				footer.findViewById(R.id.iv_list_end).setVisibility(View.VISIBLE);
			} else {
				footer.hideContent();
				footer.findViewById(R.id.iv_list_end).setVisibility(GONE);
			}
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.showContent();
			footer.findViewById(R.id.xlistview_footer_content).setVisibility(View.VISIBLE);
			footer.findViewById(R.id.iv_list_end).setVisibility(View.GONE);
			footer.setState(XListViewFooter.STATE_NORMAL);
			// both "pull up" and "click" will invoke load more.
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * stop refresh, reset header view.
	 */
	public void finishRefresh() {
		// Clearing refreshing before resetHeaderHeight makes the header collapse to 0 rather than
		// stay at its content height.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void finishLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/**
	 * set last refresh time
	 * 
	 * @param time
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * Only a scroll listener that also implements OnPositionChangedListener is told when the
	 * header or footer size changes.
	 */
	private void notifyPositionChanged() {
		if (scrollListener instanceof OnPositionChangedListener) {
			((OnPositionChangedListener) scrollListener).onPositionChanged(this);
		}
	}

	/**
	 * Adds delta to the last laid-out header height (setVisiableHeight clamps it at 0), then maps
	 * that height to a scale when a new pull may start. Example: with headerContentHeight 100 and
	 * a new height of 130, scale = 130 / 100 / 1.3 = 1.0, so the header turns READY and the
	 * indicator reaches the full size that isReadyToRelease checks.
	 */
	private void updateHeaderHeight(float delta) {
		int newHeaderHeight = (int) delta + header.getVisiableHeight();
		header.setVisiableHeight((int) delta + header.getVisiableHeight());
		// 当pullRefreshEnable为true ，并且refreshing为false
		if (pullRefreshEnable && !refreshing) {
			// 比率为：newHeaderHeight / headerContentHeight / 1.3
			double scale = newHeaderHeight * 1.0f / headerContentHeight / 1.3;
			header.setPullRefreshImage(scale);
			if (scale >= 1) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		setSelection(0); // scroll to top each time
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		
		// 获得进行重置的header View 的高度
		int height = header.getVisiableHeight();
		
		if (height == 0) // not visible.
			return;
		// refreshing and header not fully visible.
		// 如果处于刷新过程中，并且header height 不大于其定义的初始高度
		if (refreshing && height <= headerContentHeight)
			return;
		
		// Example: while refreshing with a content height of 100, a header pulled to 160 animates
		// by -60 to 100; when not refreshing, it animates by -160 to 0.
		int finalHeight = 0; // default: scroll back to dismiss header.
		// is refreshing, just scroll back to show all the header.
		// 正处于刷新过程中，只将 header view 重置到其头部高度。
		
		if (refreshing && height > headerContentHeight) {
			finalHeight = headerContentHeight;
		}
		scrollingTarget = SCROLL_BACK_HEADER;
		// The scroller's y stands for header height; computeScroll copies it into the header while
		// scrollingTarget is SCROLL_BACK_HEADER.
		scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		// 判断是否要重置状态下图片
		if (!refreshing && finalHeight <= 0) {
			header.setPullRefreshImage(0.0);
			header.stopAnimationDelayed(SCROLL_DURATION);
		}
		// trigger computeScroll
		invalidate();
	}

	// 更新脚布局内容的底部margin
	private void updateFooterMargin(float delta) {
		// delta is positive for upward finger moves because the caller negates the y delta.
		// Example: a margin of 40 plus a pull of 30 gives 70, which is above LOAD_THRESHOLD 50, so
		// the footer shows READY.
		int boMargin = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnable && !loadingMore) {
			if (boMargin > LOAD_THRESHOLD) { // 是否完全划出LOAD_THRESHOLD长度
				footer.setState(XListViewFooter.STATE_READY);
			} else {
				footer.setState(XListViewFooter.STATE_NORMAL);
			}
		}
		// setBottomMargin ignores negative values, so pushing down past 0 leaves the previous
		// margin.
		footer.setBottomMargin(boMargin);
	}

	/**
	 * Animates the margin back to 0 over SCROLL_DURATION, with scrollingTarget set so that
	 * computeScroll writes into the footer.
	 */
	private void resetFooterMargin() {
		int bottomMargin = footer.getBottomMargin();// 获得margin字段的值
		if (bottomMargin > 0) {
			scrollingTarget = SCROLL_BACK_FOOTER;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Sets loadingMore, shows the progress view and calls onLoadMore; the release path checks
	 * loadingMore before calling this.
	 */
	public void startLoadMore() {
		loadingMore = true;
		footer.setState(XListViewFooter.STATE_LOADING);
		if (xListViewListener != null) {
			xListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		
		// Seeds lastY when no gesture is tracked, so the first delta is 0 instead of being
		// measured from -1.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// lastY 记录每次事件move最后获取的y坐标
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Positive deltaY means the finger moved down since the previous event.
			final float deltaY = ev.getRawY() - lastY;
			
			// After lastY is updated, a move at the top resizes the header, and otherwise a move
			// with the last row visible resizes the footer. When both apply, as in a list shorter
			// than the screen, the header wins.
			lastY = ev.getRawY();
			// 如果开启了下拉刷新功能，并且正在向下滑动
			if (pullRefreshEnable && deltaY > 0) {
				// Fires on every downward move while refresh is enabled, even when the list is not
				// at its top.
				if (pullDownListener != null) {
					pullDownListener.onPullDown();
				}
			}

			// 如果当前是在listview第一个item ，并且header已划出或正在向下滑动
			// 通过监听事件手动修改header 布局的高度，实现下拉效果
			if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				// refresh, just update the height.
				updateHeaderHeight(deltaY / PULL_RATIO);
				// 通知位置变化的监听器
				notifyPositionChanged();
			} else if (getLastVisiblePosition() == totalItemCount - 1
					&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// load more, just update the bottom margin.
				updateFooterMargin(-deltaY / PULL_RATIO);
			}

			break;

		// 抬起手时，并且headerView已经被拖出来
		default:
			// Every action other than DOWN and MOVE, including UP and CANCEL, is treated as a
			// release.
			lastY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnable) {
					// Refresh starts only if the indicator reached full size during the drag, that
					// is, only if the scale reached 1 in updateHeaderHeight.
					if (header.isReadyToRelease()) {
						refreshing = true;
						header.setState(XListViewHeader.STATE_REFRESHING);
						if (xListViewListener != null) {
							xListViewListener.onRefresh();
						}
					}
				} 
				
				// Runs even when no refresh started, so the header either collapses or settles at
				// its content height.
				resetHeaderHeight();
				
			}
			// totalItemCount comes from onScroll and counts the header and footer rows, so this
			// test means the footer row is visible.
			if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more. 脚布局的高度 大于阀值，开始载入更多
				if (pullLoadEnable && footer.getBottomMargin() > LOAD_THRESHOLD && !loadingMore) {
					startLoadMore();
				}
				resetFooterMargin();
			}
		
			break;
		}
		// The event is always passed on, so the list still scrolls normally alongside the header
		// and footer handling.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {

		// On each frame while the scroller runs, its y is applied as a header height or footer
		// margin and another redraw is posted, which keeps the animation going until the scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			if (scrollingTarget == SCROLL_BACK_HEADER) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyPositionChanged();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the listener instead of registering it, because the list stays registered as its
		// own listener and forwards each callback.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	/**
	 * Caches totalItemCount for the footer checks in onTouchEvent before forwarding.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// send to user's listener
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public void setXListViewListener(OnXListViewListener l) {
		xListViewListener = l;
	}

	/**
	 * 扩展接口，手指向下拉动时回调。
	 * 
	 * @param l
	 */
	public void setIXListViewListenerExtend(OnPullDownListener l) {
		pullDownListener = l;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onPositionChanged when the header or footer is dragged or scrolls back.
	 */
	public static interface OnPositionChangedListener extends OnScrollListener {
		public void onPositionChanged(View v);
		
	}
	// 当手指向下拉的时候调用。
	public static interface OnPullDownListener {
		public void onPullDown();
	}

	public interface OnXListViewListener {
		public void onRefresh();
		public void onLoadMore();
	}

	/**
	 * Opens the header to its content height without a drag, sets REFRESHING, which starts the
	 * header animation, and calls onRefresh; finishRefresh ends the cycle.
	 */
	public void startRefresh() {
		header.setVisiableHeight(headerContentHeight);
		if (pullRefreshEnable && !refreshing) {
			if (header.getVisiableHeight() > headerContentHeight) {
				header.setState(XListViewHeader.STATE_READY);
			} else {
				header.setState(XListViewHeader.STATE_NORMAL);
			}

		}
		// 进入刷新状态
		refreshing = true;
		header.setState(XListViewHeader.STATE_REFRESHING);
		if (xListViewListener != null) {
			xListViewListener.onRefresh();
		}
	}

	public void setEndFooterInvalid(boolean isEndInvalid) {
		endFooterInvalid = isEndInvalid;
	}

	/**
	 * Builds the placeholder once and adds it as a list header; tapping its text starts a refresh,
	 * so the no-network message also works as a retry.
	 */
	private void initNoContentView(Context context) {

		if (null == noContentView) {
			noContentView = View.inflate(context, R.layout.xlistview_nocon_header, null);

			noContentImage = (ImageView) noContentView.findViewById(R.id.iv_no_content);

			noContentText = (TextView) noContentView.findViewById(R.id.xlistview_nonte_proprt);
			noContentText.setVisibility(View.VISIBLE);
			noContentText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startRefresh();
				}
			});

			addHeaderView(noContentView);
		}

	}

	public void showEmptyState() {

		if (null != noContentView) {
			noContentImage.setImageResource(R.drawable.lv_noicon);
			noContentImage.setVisibility(View.VISIBLE);
			noContentText.setVisibility(View.VISIBLE);
			noContentText.setText("空空如也～");
		}
	}

	/**
	 * highlightText receives the TextView after its text is set, and its result replaces that
	 * text.
	 */
	public void showNetworkError() {
		if (null != noContentView) {
			noContentImage.setImageResource(R.drawable.lv_nonet);
			noContentImage.setVisibility(View.VISIBLE);
			noContentText.setVisibility(View.VISIBLE);
			noContentText.setText("请检查网络，或点击重新加载");
			CharSequence builder = TextUtils2.highlightText(noContentText);
			noContentText.setText(builder);
		}
	}

	/**
	 * Hides only the image and text; the placeholder header row itself stays in the list.
	 */
	public void hideNoContent() {

		if (null != noContentView) {
			noContentImage.setVisibility(View.GONE);
			noContentText.setVisibility(View.GONE);
		}
	}

	public void finishAll() {
		finishRefresh();
		finishLoadMore();
		hideNoContent();
	}

	/**
	 * Only changes whether setAdapter and the observer update the placeholder; it does not build
	 * the placeholder, so turning it on for a list created without the attribute shows nothing.
	 */
	public void setIsShowNoconState(boolean isShowNoconState) {
		showNoContentState = isShowNoconState;
	}
}
