/*
 * Adds pull-to-refresh to a ListView: a header with an arrow, tip text, last-updated text and a
 * progress bar rests mostly hidden above the list, and dragging down while the first row shows
 * pulls it into view. onTouchEvent moves a state machine between DONE, PULL and RELEASE as the
 * drag distance divided by 3 crosses headerHeight, and lifting in RELEASE enters REFRESHING and
 * calls the listener. updateHeaderView sets the header's padding, visibility and text for each
 * state. The caller ends a refresh with onRefreshComplete, while canRefresh, set by onScroll and
 * setonRefreshListener, decides whether touches drive the header at all.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

public class MyRefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * RELEASE means pulled far enough that lifting starts a refresh, PULL means pulled but not far
	 * enough, and DONE is the hidden resting state.
	 */
	private static final int STATE_RELEASE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;
	private static final int STATE_EXTRA = 4;
	private static final int STATE_DEFAULT = STATE_DONE;

	/**
	 * Pixels of header left showing at rest, as the top padding is -(headerMeasuredHeight -
	 * minHeight): a 200 px header with 80 gets -120. headerHeight uses the value present when
	 * initView runs in the constructor, while the paddings read it each time.
	 */
	public int minHeight = 80;
	/**
	 * Pull threshold: the content layout's measured height, never less than minHeight; REFRESHING
	 * also keeps this much extra header open.
	 */
	int headerHeight;
	private OnRefreshListener onRefreshListener;
	private LinearLayout headerView;
	private boolean canRefresh;
	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private LayoutInflater inflater;
	/**
	 * Full height of the header, measured once in initView and used by every padding formula.
	 */
	private int headerMeasuredHeight;
	private int state;
	/**
	 * True once a drag's start Y is recorded, so later events measure from the same startY;
	 * cleared on lift.
	 */
	private boolean isRecording;
	/**
	 * Set on entering RELEASE, so a drop back to PULL plays the reverse arrow animation.
	 */
	private boolean isFlipped;
	private RotateAnimation flipAnimation;
	private RotateAnimation reverseFlipAnimation;
	private int startY;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyRefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public MyRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		setCacheColorHint(context.getResources().getColor(
				R.color.color_transparent));
		inflater = LayoutInflater.from(context);
		headerView = (LinearLayout) inflater.inflate(
				R.layout.header_listview_refresh, null);
		tipsTextView = (TextView) headerView
				.findViewById(R.id.lvHeaderTipsTv);
		lastUpdatedTextView = (TextView) headerView
				.findViewById(R.id.lvHeaderLastUpdatedTv);
		arrowImageView = (ImageView) headerView
				.findViewById(R.id.lvHeaderArrowIv);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);
		progressBar = (ProgressBar) headerView
				.findViewById(R.id.lvHeaderProgressBar);
		// 测量Header
		measureHeader(headerView);
		// 获取headerView的实际高度
		headerMeasuredHeight = headerView.getMeasuredHeight();
		// Hides all but minHeight of the header: measured 200 and minHeight 80 give padding -120,
		// leaving 80 px visible.
		headerView.setPadding(0, -(headerMeasuredHeight-minHeight), 0, 0);
		headerView.invalidate();
		// Added with null data and as not selectable, so the header does not act as a clickable
		// item.
		addHeaderView(headerView, null, false);
		// Listens to its own scrolling, so canRefresh follows whether the first row is at the top.
		setOnScrollListener(this);
		
		View contentLayout = headerView.findViewById(R.id.head_contentLayout);
		// 测量headerView内容高度
		measureHeader(contentLayout);
		// E.g. content 60 with minHeight 80 gives 80; content 120 gives 120.
		headerHeight = contentLayout.getMeasuredHeight() <= minHeight ? minHeight : contentLayout.getMeasuredHeight();

		// 箭头翻转动画
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250);
		// fillAfter keeps the arrow at its end angle once the animation stops, so it stays flipped
		// while in RELEASE.
		flipAnimation.setFillAfter(true);

		// 箭头反向翻转动画
		reverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(200);
		reverseFlipAnimation.setFillAfter(true);

		// Starts hidden; touches do not drive the header until a listener is set or onScroll
		// reports the first row at the top.
		state = STATE_DEFAULT;
		canRefresh = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When refreshing is not possible, a lift only resets the recording flag, so a drag begun
		// mid-list carries no stale startY.
		if (canRefresh) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A DOWN inside an already recorded drag keeps the original start point.
				if (!isRecording) {
					isRecording = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting in PULL hides the header again, and lifting in RELEASE starts a refresh;
				// while REFRESHING, a lift changes nothing, so the header stays open until
				// onRefreshComplete.
				if (state != STATE_REFRESHING && state != STATE_EXTRA) {
					if (state == STATE_PULL) {
						state = STATE_DONE;
						updateHeaderView();
					}
					if (state == STATE_RELEASE) {
						state = STATE_REFRESHING;
						updateHeaderView();
						callRefreshListener();
					}
				}
				isRecording = false;
				isFlipped = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// A MOVE can come without a recorded DOWN, for example when canRefresh was false
				// at the DOWN and onScroll turned it on mid-drag, so the start point is taken
				// here.
				if (!isRecording) {
					isRecording = true;
					startY = tempY;
				}
				if (state != STATE_REFRESHING && isRecording
						&& state != STATE_EXTRA) {
					// The state checks run in turn on the same event, so one MOVE can pass through
					// several states; from DONE a downward drag becomes PULL and then gets its
					// padding set below.
					if (state == STATE_RELEASE) {
						// Keeps the list pinned at its first row while the header is pulled.
						setSelection(0);
						if ((tempY - startY) / 3 < headerHeight
								&& (tempY - startY) > 0) {
							state = STATE_PULL;
							updateHeaderView();
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderView();
						}
					}
					if (state == STATE_PULL) {
						setSelection(0);
						// The drag counts at a third of its distance: with headerHeight 100 and
						// startY 200, a finger at 450 gives 250 / 3 = 83 and stays PULL, and at
						// 500 gives 100 and becomes RELEASE.
						if ((tempY - startY) / 3 >= headerHeight) {
							state = STATE_RELEASE;
							isFlipped = true;
							updateHeaderView();
						} else if (tempY - startY <= 0) {
							state = STATE_DONE;
							updateHeaderView();
						}
					}
					if (state == STATE_DONE) {
						if (tempY - startY > 0) {
							state = STATE_PULL;
							updateHeaderView();
						}
					}
					if (state == STATE_PULL) {
						// Measured 200, minHeight 80, drag 150: padding is -120 + 50 = -70, so 130
						// px of the header shows.
						headerView.setPadding(0, -(headerMeasuredHeight-minHeight)+ (tempY - startY) / 3, 0, 0);
					}
					if (state == STATE_RELEASE) {
						headerView.setPadding(0, (tempY - startY) / 3-(headerMeasuredHeight-minHeight), 0, 0);
					}
				}
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			isRecording = false;
		}
		// The event still reaches ListView, so scrolling and item clicks work as usual.
		return super.onTouchEvent(event);
	}

	private void updateHeaderView() {
		switch (state) {
		case STATE_PULL:
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The reverse animation plays only when coming back from RELEASE; entering from DONE
			// shows the arrow unrotated.
			if (isFlipped) {
				isFlipped = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseFlipAnimation);
				tipsTextView.setText("下拉刷新");
			} else {
				tipsTextView.setText("下拉刷新");
			}
			break;
		case STATE_DONE:
			// Back to the resting padding set in initView.
			headerView.setPadding(0, -(headerMeasuredHeight-minHeight), 0, 0);
			progressBar.setVisibility(View.INVISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextView.setText("下拉刷新");
			tipsTextView.setVisibility(View.INVISIBLE);
			lastUpdatedTextView.setVisibility(View.INVISIBLE);
			break;

		case STATE_RELEASE:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			// The arrow turns from 0 to -180 degrees and holds there through fillAfter.
			arrowImageView.startAnimation(flipAnimation);
			tipsTextView.setText("松开刷新");
			break;
		case STATE_REFRESHING:
			// Leaves headerHeight more than the resting amount open: measured 200, headerHeight
			// 100 and minHeight 80 give -(200 - 180) = -20.
			headerView.setPadding(0, -(headerMeasuredHeight-(headerHeight+minHeight)), 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.INVISIBLE);
			tipsTextView.setText("正在刷新...");
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * 测量HeaderView内容视图
	 */
	private void measureHeader(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		// A view with no layout params yet, such as the header before it is added, is measured as
		// match-parent width and wrap-content height.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A fixed positive height is measured exactly; match-parent, wrap-content or 0 are
		// measured without a bound, so the view reports the height its content needs.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec
					.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Setting a listener also turns pulling on at once, before any scroll callback.
	 */
	public void setonRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
		canRefresh = true;

	}

	/**
	 * Until this is called after a refresh, the state stays REFRESHING and further pulls are
	 * ignored; it also stamps the current time into the header.
	 */
	public void onRefreshComplete() {
		state = STATE_DEFAULT;
		lastUpdatedTextView.setText("最近更新:" + CommonUtils.getCurrentDateTime());
		updateHeaderView();
	}

	private void callRefreshListener() {
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * This overloads rather than overrides ListView.setAdapter(ListAdapter), so only calls whose
	 * argument is typed as BaseAdapter arrive here and stamp the time.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText("最近更新:" + CommonUtils.getCurrentDateTime());
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The header counts as position 0, so pulling works only while the header row is the first
		// visible one.
		if (firstVisibleItem == 0) {
			canRefresh = true;
		} else {
			canRefresh = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
