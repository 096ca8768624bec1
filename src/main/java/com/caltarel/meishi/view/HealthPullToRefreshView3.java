/*
 * A LinearLayout that places an inflated header, with its own progress bar, above an AdapterView
 * or ScrollView from the XML layout and reveals it by changing the header's top margin as the user
 * drags down. onInterceptTouchEvent keeps the press point and, when canPull finds the scrollable
 * child at its top, takes over any downward drag beyond 20 px, with canPull leaving pullDirection
 * for onTouchEvent. onTouchEvent then shifts the margin by 0.4 of each finger step and, on
 * release, starts a refresh that shows the progress bar and calls HeaderRefreshListener, or snaps
 * the header away. Callers end a refresh with completeRefresh or resetHeader.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

public class HealthPullToRefreshView3 extends LinearLayout {

    Context context;

    private static final String TAG = "PullToRefreshView";
    // refresh states
    private static final int STATE_PULLING = 2;
    private static final int STATE_RELEASING = 3;
    private static final int STATE_REFRESHING = 4;
    // pull directions
    private static final int DIRECTION_FOOTER = 0;
    private static final int DIRECTION_HEADER = 1;

    /**
     * Both fields start at 0, a value none of the STATE_ constants use, so the first crossing into
     * either hint range writes the hint text.
     */
    private int headerState;
    private int footerState;
    /**
     * Starts at 0, equal to DIRECTION_FOOTER, until canPull stores DIRECTION_HEADER; canPull is
     * its only writer, so the value carries over from one gesture to the next.
     */
    private int pullDirection;

    /**
     * last y
     */
    private int lastTouchY;
    /**
     * header refresh listener
     */
    private HeaderRefreshListener headerListener;
    /**
     * footer refresh listener
     */
    private FooterRefreshListener footerListener;
    /**
     * header height
     */
    private int headerHeight;
    /**
     * footer height
     */
    private int footerHeight;
    /**
     * header refresh threshold, the measured height of the title bar
     */
    int refreshThreshold;
    /**
     * part of the header that stays visible while it is hidden
     */
    int extraHeaderOffset;
    /**
     * is refreshing
     */
    boolean refreshing;
    /**
     * touch handling disabled
     */
    private boolean touchLocked;
    /**
     * header view container
     */
    private View headerView;
    private View footerView;
    /**
     * A 250 ms linear half turn about the view's centre; setFillAfter(true) leaves the view in its
     * turned pose once the animation finishes.
     */
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    private TextView headerPullText;
    private TextView headerLastUpdatedText;
    private TextView footerText;
    private ImageView footerImage;
    private ProgressBar headerProgressBar;
    /**
     * last update time
     */
    long lastUpdateTime;

    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    private LayoutInflater inflater;
    View listViewHeaderView;
    private String lastUpdatedKey;

    /**
     * The XML constructor; init() adds the header here, before the inflater adds the XML children,
     * so the header takes index 0.
     */
    public HealthPullToRefreshView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public HealthPullToRefreshView3(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        inflater = LayoutInflater.from(getContext());

        initHeader();

    }

    private void initHeader() {
        // Passing this as root without attaching lets the layout's width and height attributes
        // become LinearLayout params for measureView.
        headerView = inflater.inflate(R.layout.home_refresh_header2, this, false);

        headerPullText = (TextView) headerView
                .findViewById(R.id.pull_to_refresh_text);
        headerPullText.setVisibility(INVISIBLE);
        headerLastUpdatedText = (TextView) headerView
                .findViewById(R.id.lvHeaderLastUpdatedTv);
        headerLastUpdatedText.setVisibility(INVISIBLE);
        headerLastUpdatedText.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));

        lastUpdateTime = System.currentTimeMillis();
        // The header layout must provide this id, because startHeaderRefresh and resetHeader use
        // the bar without a null check.
        headerProgressBar = (ProgressBar) headerView.findViewById(R.id.pull_to_refresh_progress);
        // No layout pass has happened in the constructor, so the header is measured directly to
        // get the height its content needs.
        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();

        // This title layout is never added; it is inflated only so its measured height can serve
        // as the top margin that triggers a refresh.
        View view = inflater.inflate(R.layout.title_common, this,false);
        measureView(view);
        refreshThreshold = view.getMeasuredHeight();

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        // For a header 120 px tall and extraHeaderOffset 0 this gives -120, putting the whole
        // header above the content; a positive offset keeps that many pixels on screen.
        params.topMargin = -(headerHeight - extraHeaderOffset);

        addView(headerView, params);

    }

    /**
     * Appends the footer with a fixed height equal to its measured height; the footer drag,
     * refresh and reset methods read footerHeight, footerImage and footerText.
     */
    private void initFooter() {
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);
        footerImage = (ImageView) footerView
                .findViewById(R.id.pull_to_load_image);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_load_text);
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                footerHeight);
        addView(footerView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The XML children exist only once inflation finishes, which is why the search happens
        // here.
        findScrollableChild();
    }

    /**
     * find scrollable child view , if is not AdapterView , just use ScrollView
     */
    private void findScrollableChild() {
        int childCount = getChildCount();
        // The header from init() is already a child, so a count below two means the layout gave no
        // content view.
        if (childCount < 2) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        } else {
            // Later matches overwrite earlier ones, so the last AdapterView and the last
            // ScrollView are kept, and both may be set together.
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child instanceof AdapterView<?>) {
                    adapterView = (AdapterView<?>) child;
                }
                if (child instanceof ScrollView) {
                    scrollView = (ScrollView) child;
                }
            }
        }
        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The parent spec 0 means UNSPECIFIED with size 0, leaving the width free of this layout's
        // own width.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        int childHeightSpec;
        // Only a positive fixed height is imposed with EXACTLY; MATCH_PARENT (-1), WRAP_CONTENT
        // (-2) and 0 measure with UNSPECIFIED so the content sets the height.
        if (height > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(height,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 是否拦截触屏事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw screen coordinates stay steady while the header margin moves the content of this
        // layout.
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press becomes the reference point for the intercept check until onTouchEvent
                // starts advancing it.
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Here deltaY runs from the press, not from the last move. canPull is evaluated
                // first and may set pullDirection before the > 20 test, which limits interception
                // to downward drags: a press at y 300 is taken over once a move reaches y 321.
                int deltaY = y - lastTouchY;
                //上拉下拉控件满足一定的拉动范围才开始继续拉
                if (canPull(deltaY) && deltaY > 20) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touch is locked the method reports every event as consumed without moving
        // anything.
        boolean flag = true;
        if (!touchLocked) {
            final int y = (int) event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    headerLastUpdatedText.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // Only the header margin decides what the release does, for either pull
                    // direction.
                    int margin = getHeaderTopMargin();
                    if (pullDirection == DIRECTION_HEADER) {

                        // With refreshThreshold 150, letting go at margin 170 begins a refresh and
                        // parks the header at 150; letting go at 170 during a running refresh
                        // hides the header at -headerHeight.
                        if (margin >= refreshThreshold) {
                            if (!refreshing)
                                startHeaderRefresh();
                            else
                                setHeaderTopMargin(-headerHeight);
                        } else {
                            // A pull released short of the threshold hides the header at
                            // -headerHeight and hides both texts; during a refresh the header
                            // returns to the threshold.
                            if (!refreshing) {
                                setHeaderTopMargin(-headerHeight);
                                headerPullText.setVisibility(INVISIBLE);
                                headerLastUpdatedText.setVisibility(INVISIBLE);
                            } else {
                                setHeaderTopMargin(refreshThreshold);
                            }

                        }
                    } else if (pullDirection == DIRECTION_FOOTER) {
                        // For a footer pull the distance is the margin's absolute value: with
                        // headerHeight 100 and footerHeight 60 the load needs a margin of -160 or
                        // lower.
                        if (Math.abs(margin) >= headerHeight + footerHeight) {
                            startFooterRefresh();
                        } else {
                            setHeaderTopMargin(-headerHeight);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    headerPullText.setVisibility(VISIBLE);
                    headerLastUpdatedText.setVisibility(VISIBLE);
                    // Right after interception lastTouchY is still the press point, so the first
                    // step includes the drag that caused it; afterwards each step runs from the
                    // previous event.
                    int deltaY = y - lastTouchY;
                    if (pullDirection == DIRECTION_HEADER) {
                        updateHeaderHint(deltaY);
                    } else if (pullDirection == DIRECTION_FOOTER) {
                        updateFooterHint(deltaY);
                    }
                    lastTouchY = y;
                    break;
            }
            // LinearLayout's own handling still sees the event and its result is returned.
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    /**
     * 判断当前是否可以下拉
     */
    private boolean canPull(int deltaY) {
        boolean flag = false;
        if (adapterView != null) {
            //对于普通ListView下拉列表的处理
            View view = adapterView.getChildAt(0);
            // An adapter view showing no children yet refuses the pull and skips the ScrollView
            // check.
            if (view == null) {
                return flag;
            }
            //top是顶部控件绘制的位置相对于parent的值，如果top为0，则表示此控件在顶部，拉到了边(此处认为拉到顶部，其实最多有几个像素的间距)，
            // 允许拉动.
            int top = view.getTop();
            int position = adapterView.getFirstVisiblePosition();
            int padding = adapterView.getPaddingTop();

            // A downward drag is allowed when the first item is shown and sits exactly at the top.
            // The direction is stored as a side effect for onTouchEvent.
            if (deltaY > 0 && view.getTop() == 0 && position == 0) {
                pullDirection = DIRECTION_HEADER;
                return true;
            } else if (deltaY < 0 && adapterView.getChildAt(adapterView.getChildCount() - 1) == null) {
                return flag;
            }

        }
        // Reached without an AdapterView or when its checks fell through; a ScrollView can still
        // grant a header pull.
        if (scrollView != null) {
            //对于ScrollView的处理
            View view = scrollView.getChildAt(0);
            // A ScrollView is treated as at its top only at a scroll offset of exactly 0.
            if (deltaY > 0 && scrollView.getScrollY() == 0) {
                pullDirection = DIRECTION_HEADER;
                flag = true;
            } else if (deltaY < 0) {
                view.getMeasuredHeight();
                getHeight();
                scrollView.getScrollY();
            }
        }

        return flag;
    }

    /**
     * update header view during pulling
     *
     * @param deltaY distance
     */
    private void updateHeaderHint(int deltaY) {
        // The header keeps following the finger during a refresh; only the text updates are held
        // back while refreshing is true.
        int margin = adjustHeaderMargin(deltaY);
        if (!refreshing) {
            // Text is rewritten only on crossing a boundary: with threshold 150 and headerHeight
            // 100, margins -99 to 149 give the pull hint, 150 and up the release hint, and -100 or
            // less keep the current text.
            if (margin >= refreshThreshold && headerState != STATE_RELEASING) {
                headerPullText.setText("松手刷新");
                headerState = STATE_RELEASING;
            } else if (margin < refreshThreshold && margin > -headerHeight
                    && headerState != STATE_PULLING) {
                headerPullText.setText("下拉刷新");
                headerState = STATE_PULLING;
            }
        }

    }

    private void updateFooterHint(int deltaY) {
        int margin = adjustHeaderMargin(deltaY);
        // The release text and flip are applied once on reaching the limit; under it the pull
        // text, state and flip are reapplied on each move.
        if (Math.abs(margin) >= headerHeight + footerHeight
                && footerState != STATE_RELEASING) {
            footerText.setText("松手可以加载...");
            footerImage.clearAnimation();
            footerImage.startAnimation(flipAnimation);
            footerState = STATE_RELEASING;
        } else if (Math.abs(margin) < headerHeight + footerHeight) {
            footerImage.clearAnimation();
            footerImage.startAnimation(flipAnimation);
            footerText.setText("上拉加载更多...");
            footerState = STATE_PULLING;
        }
    }

    /**
     * adjust header margin during pulling
     *
     * @param deltaY delta value of y
     * @return new top margin
     */
    private int adjustHeaderMargin(int deltaY) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        // Each step adds 40% of the finger movement, and the (int) cast truncates toward zero:
        // from -80 a step of 25 gives -70, and a step of 2 gives -79.
        float f = (params.topMargin) + deltaY * 0.4f;
        params.topMargin = (int) f;
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    /**
     * refresh state is refreshing
     */
    private void startHeaderRefresh() {
        // Set before the listener is called, so releases during the refresh take the refreshing
        // branches of onTouchEvent until resetHeader runs.
        refreshing = true;
        headerState = STATE_REFRESHING;
        setHeaderTopMargin(refreshThreshold);
        // The header's own progress bar is shown for the duration of the refresh and hidden again
        // by resetHeader.
        headerProgressBar.setVisibility(VISIBLE);
        headerPullText.setText("正在刷新...");
        // Runs synchronously from the release handling; the header holds at the threshold until
        // completeRefresh or resetHeader is called.
        if (headerListener != null) {
            headerListener.onRefresh(this);
        }
    }

    private void startFooterRefresh() {
        footerState = STATE_REFRESHING;
        // The margin is held at -(headerHeight + footerHeight), the release depth, while loading;
        // resetFooter restores it.
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerImage.setVisibility(GONE);
        footerImage.clearAnimation();
        footerText.setText("pull_to_refresh_footer_refreshing_label");
        if (footerListener != null) {
            footerListener.onLoad(this);
        }
    }

    /**
     * set header view's top margin
     *
     * @param topMargin top value
     */
    private void setHeaderTopMargin(int topMargin) {
        // setLayoutParams triggers a new layout, which applies the changed margin.
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * reset header view to initial state
     */
    public void resetHeader() {
        refreshing = false;
        // Returns to the initial position from initHeader, extraHeaderOffset included, unlike the
        // -headerHeight used by release paths in onTouchEvent.
        setHeaderTopMargin(-(headerHeight - extraHeaderOffset));
        headerPullText.setText("下拉刷新");
        headerPullText.setVisibility(INVISIBLE);
        // The current time is stored as the last update and shown on the next press.
        lastUpdateTime = System.currentTimeMillis();
        headerLastUpdatedText.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));
        headerLastUpdatedText.setVisibility(INVISIBLE);
        headerProgressBar.setVisibility(ProgressBar.GONE);
        headerState = STATE_PULLING;
    }

    /**
     * setLastUpdated is handed the text first, then resetHeader ends the refresh, hides the header
     * and the progress bar, and records the current time.
     */
    public void completeRefresh(final CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        resetHeader();
    }

    public void resetFooter() {
        // The margin is reset even when no footer exists, since that happens before the null
        // check.
        setHeaderTopMargin(-headerHeight);
        if (footerView == null) {
            return;
        }
        footerImage.setVisibility(VISIBLE);
        footerText.setText("上拉加载更多...");
        footerState = STATE_PULLING;
    }

    public void setLastUpdated(CharSequence lastUpdated) {

    }

    /**
     * Returns the margin that adjustHeaderMargin and setHeaderTopMargin maintain; release handling
     * judges the pull distance solely by it.
     */
    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * lock touch
     */
    private void lockTouch() {
        touchLocked = true;
    }

    private void unlockTouch() {
        touchLocked = false;
    }

    /**
     * on header refresh listener
     *
     * @param headerRefreshListener
     */
    public void setOnHeaderRefreshListener(
            HeaderRefreshListener headerRefreshListener) {
        this.headerListener = headerRefreshListener;
    }

    /**
     * on footer refresh listener
     *
     * @param footerRefreshListener
     */
    public void setOnFooterRefreshListener(
            FooterRefreshListener footerRefreshListener) {
        this.footerListener = footerRefreshListener;
    }

    /**
     * interface header refresh
     */
    public interface HeaderRefreshListener {
        /**
         * Invoked from startHeaderRefresh with this view, giving the receiver a handle to call
         * completeRefresh.
         */
        public void onRefresh(HealthPullToRefreshView3 view);
    }

    /**
     * interface footer refresh
     */
    public interface FooterRefreshListener {
        /**
         * Invoked from startFooterRefresh after an upward pull passes the footer limit;
         * resetFooter returns the header afterwards.
         */
        public void onLoad(HealthPullToRefreshView3 view);
    }

    public void setListViewHeaderView(View view) {
        this.listViewHeaderView = view;
    }
}
