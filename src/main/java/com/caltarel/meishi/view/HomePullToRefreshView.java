/*
 * Adds a pull-to-refresh header above a list or scroll view child, moving it by changing the
 * header's negative top margin as the finger moves. onInterceptTouchEvent records where the touch
 * starts. Once isAtTop finds the child scrolled to its top and the finger has moved more than 20px
 * down, it takes over the gesture. onTouchEvent then passes each move delta through
 * updateHeaderState or updateFooterState into moveHeader, and on release it either starts a
 * refresh or snaps the margin back. isRefreshing, headerState and the header margin are shared
 * between touch handling and the public completion methods, and a started header refresh stays
 * open until onHeaderRefreshComplete is called.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

public class HomePullToRefreshView extends LinearLayout{
	
	/**
	 * refreshMode holds FOOTER_MODE or HEADER_MODE; the state constants below have distinct values
	 * so headerState and footerState can share them.
	 */
	private static final int FOOTER_MODE = 0;
	private static final int HEADER_MODE = 1;
	
	private static final int PULL_DOWN_STATE = 2;
	/**
	 * Pixels of the header left showing while it is collapsed, since initHeader and
	 * onHeaderRefreshComplete set the margin to -(headerHeight - pullOffset).
	 */
	int pullOffset;
	
	private View headerView;
	private View footerView;
	private TextView headerTipText;
	private TextView headerTimeText;
	private ImageView footerArrow;
	private TextView footerText;
	/**  列表的头部View */
	View listViewHeader;
	private ProgressBar footerProgress;
	
	/**
	 * Each holds one of the *_STATE constants; both start at 0, which matches none of them.
	 */
	private int headerState;
	private int footerState;
	/**  正在刷新的状态 */
	private static final int REFRESHING_STATE = 4;
	/**  松开刷新的状态 */
	private static final int RELEASE_STATE = 3;

	
	private static final String TAG = "PullToRefreshView";
	
	private LayoutInflater inflater;
	

	/** 头部下拉刷新的高度 */
	private int headerHeight;
	/** 尾部上拉加载更多的高度 */
	private int footerHeight;
	
	/** 是否正在刷新 */
	boolean isRefreshing;
	/** 下拉刷新的监听器 */
	private OnHeaderRefreshListener headerListener;
	/** 上拉加载更多的监听器*/
	private OnFooterRefreshListener footerListener;
	private String lastUpdatedText;
	/** 上次更新时间 */
	long lastUpdateTime;
	/** 子View中的ScrollView或AdapterView */
	private ScrollView scrollView;
	private AdapterView<?> adapterView;
	/** 当前是头部还是尾部刷新 */
	private int refreshMode;
	/** 上次触摸的Y坐标 */
	private int lastTouchY;
	/** 是否屏蔽触摸事件 */
	private boolean touchDisabled;

	Context context;
	/**
	 * Used when inflating from XML; the header is added here, before the XML children are
	 * attached, so it is child 0 when initChildViews counts children.
	 */
	public HomePullToRefreshView(Context c, AttributeSet attrs) {
		super(c,attrs);
		context = c;
		init();
	}
	public HomePullToRefreshView(Context c ) {
		super(c);
		context = c;
		init();
	}
	
	private void init() {
		inflater = LayoutInflater.from(getContext());
		initHeader();
	}
	
	/**
	 * Inflates the header without attaching it and measures it to learn its natural height. It is
	 * then added as the first child with a negative top margin so it sits above the visible area;
	 * e.g. a 120px header with pullOffset 0 gets topMargin -120.
	 */
	private void initHeader() {
		headerView = inflater.inflate(R.layout.home_refresh_header, this, false);
		headerTipText = (TextView)headerView.findViewById(R.id.pull_to_refresh_text);
		headerTipText.setVisibility(View.INVISIBLE);
		headerTimeText = (TextView)headerView.findViewById(R.id.lvHeaderLastUpdatedTv);
		headerTimeText.setVisibility(View.INVISIBLE);
		headerTimeText.setText("上次更新:"+CommonUtils.formatRecentTime(lastUpdateTime));
		lastUpdateTime = System.currentTimeMillis();
		
		/* 测量headerView的高度 */
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		params.topMargin = -(headerHeight - pullOffset );
		addView(headerView, params);
	}
	
	/**
	 * Appends the footer after the existing children at its measured height; footerView,
	 * footerArrow and footerText stay null until this runs.
	 */
	private void initFooter() {
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerArrow = (ImageView) footerView.findViewById(R.id.pull_to_load_image);
		footerText = (TextView)footerView.findViewById(R.id.pull_to_load_text);
		
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
		addView(footerView, params);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		//获得PuchToRefreshView下的直接子view
		initChildViews();
	}
	
	/**
	 * Requires at least two children (the header plus content) and picks out the AdapterView or
	 * ScrollView among them; if several of one kind match, the last one wins.
	 */
	private void initChildViews() {
		int childCount = getChildCount();
		if(childCount < 2) {
			throw new IllegalArgumentException("this layout must contain 3 child views,and " +
					"AdapterView or ScrollView must in the second position!");
		}
		for(int i=0;i<childCount;i++) {
			View child = getChildAt(i);
			if(child instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) child;
			}
			if(child instanceof ScrollView) {
				scrollView = (ScrollView)child;
			}
		}
		if(adapterView == null && scrollView == null) {
			throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
		}
	}
	
	/**
	 * Measures a view before it is attached. Height is exact when the layout gives a positive
	 * height and unbounded otherwise, so a WRAP_CONTENT header reports its content height.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if(p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
		    childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
		} else {
		    childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	
	/**
	 * Only decides whether to take over the gesture. lastTouchY is set here only on DOWN, so the
	 * delta counts from the press; e.g. DOWN at 400 and MOVE at 425 gives deltaY 25, which
	 * intercepts.
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		int y = (int)ev.getRawY();
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = y;
			break;
		
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - lastTouchY;
			if(isAtTop(deltaY)) {
				if(deltaY > 20) {
					intercept = true;
				}
			}
			break;
		}
		return intercept;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		// While touch is disabled, every event is consumed without moving the header.
		if(touchDisabled) {
			return true;
		}
		int y = (int)event.getRawY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			headerTimeText.setText("上次更新:"+CommonUtils.formatRecentTime(lastUpdateTime));
			break;
		case MotionEvent.ACTION_MOVE:
			headerTipText.setVisibility(View.VISIBLE);
			headerTimeText.setVisibility(View.VISIBLE);
			// Each MOVE applies only the delta since the previous event and then stores y, so the
			// header follows the finger step by step.
			int deltaY = y - lastTouchY;
			if(refreshMode == HEADER_MODE) {
				updateHeaderState(deltaY);	
			}else if(refreshMode == FOOTER_MODE) {
				updateFooterState(deltaY);
			}
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// At release the margin decides the outcome. At 0 or more the header is fully out and
			// a refresh starts. Short of that it snaps back to -headerHeight, or to 0 if a refresh
			// is already running, so the running header stays visible.
			int topMargin = getHeaderTopMargin();
			if(refreshMode == HEADER_MODE) {
				if(topMargin >= 0) {
					if(!isRefreshing)
						startHeaderRefresh();
					else
						setHeaderTopMargin(-headerHeight);
				}else {
					if(!isRefreshing) {
						setHeaderTopMargin(-headerHeight);
						headerTipText.setVisibility(View.INVISIBLE);
						headerTimeText.setVisibility(View.INVISIBLE);
					}else
						setHeaderTopMargin(0);
				}
				
				
			}else if(refreshMode == FOOTER_MODE) {
				// Footer loading needs the layout pushed up by at least header plus footer height,
				// e.g. 120 + 80 = 200px.
				if(Math.abs(topMargin) >= headerHeight + footerHeight) {
					startFooterRefresh();
				}else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			break;
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * As a side effect, sets refreshMode to HEADER_MODE when the move is downward and the child is
	 * at its top. An AdapterView with no laid-out children never counts as at top.
	 */
	private boolean isAtTop(int deltaY) {
		if(adapterView != null) {
			View firstChild = adapterView.getChildAt(0);
			if(firstChild == null) {
				return false;
			}
			int firstVisiblePosition = adapterView.getFirstVisiblePosition();
			int paddingTop = adapterView.getPaddingTop();
			// Only the first item at an exact top of 0 counts.
			if(deltaY > 0 && firstVisiblePosition == 0 && firstChild.getTop() == 0) {
				refreshMode = HEADER_MODE;
				return true;
			}else if(deltaY < 0 && adapterView.getChildAt(adapterView.getChildCount() - 1) == null) {
				return false;
			}
		}
		if(scrollView != null) {
			View firstChild= scrollView.getChildAt(0);
			// For a ScrollView the only test is scrollY of 0 on a downward move.
			if(deltaY > 0 && scrollView.getScrollY() == 0) {
				refreshMode = HEADER_MODE;
				return true;
			}else if(deltaY < 0) {
				int deltaChild = firstChild.getMeasuredHeight() - getHeight();
				int scrollY = scrollView.getScrollY();
			}
		}
		return false;
	}
	
	/**
	 * Changes the tip text only when the state changes. A margin of 0 or more is the release zone,
	 * and a margin between -headerHeight and 0 is the pull zone. During a refresh the label is
	 * left alone.
	 */
	private void updateHeaderState(int deltaY) {
		int topMargin = moveHeader(deltaY);
		
		if(!isRefreshing) {
			if(topMargin >= 0 && headerState != RELEASE_STATE) {
				headerTipText.setText("松开刷新");
				headerState = RELEASE_STATE;
			}else if(topMargin < 0 && topMargin > -headerHeight && headerState != PULL_DOWN_STATE) {
				headerTipText.setText("下拉刷新");
				headerState = PULL_DOWN_STATE;
			}
		}
	}
	
	private void updateFooterState(int deltaY) {
		int topMargin = moveHeader(deltaY);
		
		if(Math.abs(topMargin) >= headerHeight + footerHeight && footerState != RELEASE_STATE) {
			footerText.setText("松手可以加载...");
			footerArrow.clearAnimation();
			footerState = RELEASE_STATE;
		}else if(Math.abs(topMargin) < headerHeight + footerHeight) {
			footerArrow.clearAnimation();
			footerText.setText("上拉加载更多...");
			footerState = PULL_DOWN_STATE;
		}
		
	}
	
	/**
	 * Applies 40% of the finger movement as damping. The compound assignment truncates toward
	 * zero, e.g. margin -100 with deltaY 3 gives -98.8, stored as -98.
	 */
	private int moveHeader(int deltaY) {
		LinearLayout.LayoutParams headerLP = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		int topMargin = headerLP.topMargin;
		topMargin += deltaY*0.4f;
		headerLP.topMargin = topMargin;
		headerView.setLayoutParams(headerLP);
		invalidate();
		return topMargin;
	}
	
	/**
	 * Marks the view refreshing before calling the listener and pins the header fully open at
	 * margin 0, so later releases keep it shown until onHeaderRefreshComplete.
	 */
	private void startHeaderRefresh() {
		isRefreshing = true;
		headerState = REFRESHING_STATE;
		setHeaderTopMargin(0);
		if(footerProgress != null) {
			footerProgress.setVisibility(View.VISIBLE);
		}
		headerTipText.setText("正在刷新...");
		
		if(headerListener != null) {
			headerListener.onRefresh(this);
		}
	}
	
	/**
	 * Holds the layout shifted up by header plus footer height so the footer stays visible while
	 * the listener loads; onFooterRefreshComplete moves it back.
	 */
	private void startFooterRefresh() {
		footerState = REFRESHING_STATE;
		setHeaderTopMargin(-(headerHeight + footerHeight));
		footerArrow.setVisibility(View.GONE);
		footerArrow.clearAnimation();
		footerText.setText("pull_to_refresh_footer_refreshing_label");
		if(footerListener != null) {
			footerListener.onRefresh(this);
		}
	}
	
	private void setHeaderTopMargin(int topMargin) {
		LinearLayout.LayoutParams headerLP = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		headerLP.topMargin = topMargin;
		headerView.setLayoutParams(headerLP);
		invalidate();
	}
	
	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams headerLP = (LinearLayout.LayoutParams) headerView.getLayoutParams();
		return headerLP.topMargin;
	}
	
   private void disableTouchEvents() {
	   touchDisabled = true;
   }
   
   private void enableTouchEvents() {
	   touchDisabled = false;
   }
	/**下拉刷新的监听器接口*/
	public interface OnHeaderRefreshListener {
		public void onRefresh(HomePullToRefreshView view);
	}
	
	/**上拉加载的监听器接口*/
	public interface OnFooterRefreshListener {
		public void onRefresh(HomePullToRefreshView view);
	}
	
	
	//下拉刷新操作相关方法
	/**标识头部刷新完成*/
	public void onHeaderRefreshComplete() {
		// Returns to the same resting margin as initHeader, hides both texts and records the
		// current time, so the next DOWN shows how long ago this refresh finished.
		isRefreshing = false;
		setHeaderTopMargin(-(headerHeight - pullOffset));
		headerTipText.setText("下拉刷新");
		headerTipText.setVisibility(View.INVISIBLE);
		lastUpdateTime = System.currentTimeMillis();
		headerTimeText.setText("上次更新:"+CommonUtils.formatRecentTime(lastUpdateTime));
		headerTimeText.setVisibility(View.INVISIBLE);
		if(footerProgress != null) {
			footerProgress.setVisibility(View.GONE);
		}
		headerState = PULL_DOWN_STATE;
	}
	
	/**
	 * setLastUpdated has an empty body, so the argument has no effect and this behaves like
	 * onHeaderRefreshComplete.
	 */
	public void onRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated);
		onHeaderRefreshComplete();
	}
	
	/**
	 * 上次更新时间，目前不做处理
	 * @param lastUpdated 上次更新时间
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
	}
	
	//上拉加载更多操作相关方法
	public void onFooterRefreshComplete() {
		// The margin is reset before the null check, so the header collapses even when no footer
		// has been added.
		setHeaderTopMargin(-headerHeight);
		if(footerView == null) {
			return;
		}
		footerArrow.setVisibility(View.VISIBLE);
		footerText.setText("上拉加载更多...");
		footerState = PULL_DOWN_STATE;
	}
	
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerListener) {
		this.headerListener= headerListener;
	}
	
	public void setOnFooterRefreshListener(OnFooterRefreshListener footerListener) {
		this.footerListener = footerListener;
	}
	
	public void setListViewHeaderView(View headerView) {
		this.listViewHeader = headerView;
	}
}
