/*
 * Adds pull-to-refresh to a ListView: a caller-supplied header is measured, mostly hidden with
 * negative top padding, and revealed as the finger drags down. onTouchEvent runs a state machine
 * over idle, pull, release and refreshing. onScroll feeds it isAtTop and headerOffsetY, and
 * updateHeaderState redraws tips, progress bar and padding after each change. Lifting the finger
 * in the release state calls OnRefreshListener.onRefresh, and the header stays open until
 * onRefreshComplete returns it to idle. setHeaderView must come before setAdapter, scrolling or
 * touches, because they all use the header views.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caltarel.meishi.R;
import com.caltarel.meishi.util.CommonUtils;

public class RecipeRefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * State codes for the drag state machine; updateHeaderState has cases for RELEASE, PULL,
     * REFRESHING and IDLE, and onTouchEvent ignores moves and releases while REFRESHING or LOCKED.
     */
    private static final int STATE_RELEASE = 0;// 松开刷新的状态
    private static final int STATE_PULL = 1;// 下拉刷新的状态
    private static final int STATE_REFRESHING = 2;// 正在刷新的状态
    private static final int STATE_IDLE = 3;// 什么都不做的状态
    private static final int STATE_LOCKED = 4;// 锁定状态
    private static final int STATE_HIDDEN = 3;// 隐藏状态
    private int state;
    private OnRefreshListener refreshListener;
    /**
     * True once startY holds the anchor of the current gesture; cleared on up or cancel whether or
     * not the list is at the top.
     */
    private boolean isRecording;
    private int startY;
    /**
     * Gates all drag handling in onTouchEvent; onScroll sets it from whether adapter position 0,
     * the header, is the first visible item.
     */
    private boolean isAtTop;
    /**
     * Set when the drag crosses into RELEASE and cleared on up or cancel, or when
     * updateHeaderState next enters PULL.
     */
    private boolean releaseFlag;
    private int headerHeight;// 顶部布局的高度
    public int titleHeight = 80;// 标题栏的高度
    private TextView tipsView;
    private TextView lastUpdatedView;
    private ProgressBar progressBar;
    private LayoutInflater inflater;
    private View headerView;
    private OnScrollCallBack scrollCallback;
    int headerOffset;
    int footerOffset;
    int listScreenY;
    /**
     * Header's on-screen Y minus listScreenY, refreshed in onScroll; a drag only starts or
     * advances while this is zero or more, that is, while the header top is not above that
     * reference.
     */
    float headerOffsetY;
    /**
     * Damped drag distance needed to reach RELEASE, and also how much further the header stays
     * open while refreshing.
     */
    int pullThreshold;
    long lastUpdateTime;

    public RecipeRefreshListView(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    public RecipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    /**
     * Needs headerView already set; the padding math uses titleHeight, headerOffset and
     * footerOffset as they stand at this point.
     */
    private void initHeader() {
        tipsView = (TextView) headerView.findViewById(R.id.lvHeaderTipsTv);
        lastUpdatedView = (TextView) headerView.findViewById(R.id.lvHeaderLastUpdatedTv);
        progressBar = (ProgressBar) headerView.findViewById(R.id.lvHeaderProgressBar);

        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        // Resting padding leaves titleHeight + headerOffset + footerOffset pixels visible.
        // Example: header 300, title 80, offset 20, footer 0 gives padding -200, showing the
        // bottom 100 px.
        headerView.setPadding(0, -(headerHeight - titleHeight - headerOffset - footerOffset), 0, 0);
        headerView.invalidate();

        // Added as a non-selectable header with no data; this view also takes its own scroll
        // listener slot, so outside code receives scroll events through OnScrollCallBack instead.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);
        View contentLayout = headerView.findViewById(R.id.head_contentLayout);
        measureView(contentLayout);
        int contentHeight = contentLayout.getMeasuredHeight();
        // Threshold is the larger of the content block's height and the title height: content 120
        // with title 80 gives 120, content 60 gives 80.
        pullThreshold = contentHeight <= titleHeight ? titleHeight : contentHeight;

        state = STATE_IDLE;
        isAtTop = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isAtTop) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first down of a gesture anchors startY.
                if (!isRecording) {
                    isRecording = true;
                    startY = (int) event.getY();
                }
                lastUpdatedView.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A drag let go in PULL snaps back to idle; one let go in RELEASE switches to
                // REFRESHING, opens the header and calls the listener.
                if (state != STATE_REFRESHING && state != STATE_LOCKED) {
                    if (state == STATE_PULL) {
                        state = STATE_IDLE;
                        updateHeaderState();
                    }
                    if (state == STATE_RELEASE) {
                        state = STATE_REFRESHING;
                        updateHeaderState();
                        triggerRefresh();
                    }
                }
                isRecording = false;
                releaseFlag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) event.getY();
                // If the gesture began while the list was not at the top there is no anchor yet,
                // so the first move seen here becomes it.
                if (!isRecording) {
                    isRecording = true;
                    startY = tempY;
                }
                if (state == STATE_REFRESHING || !isRecording || state == STATE_LOCKED)
                    break;
                // The branches run in sequence on the same event, so a state changed in one is
                // tested again by the next; for example IDLE turning into PULL below then sets the
                // padding in the same move.
                if (state == STATE_RELEASE) {
                    setSelection(0);
                    // Finger travel is divided by 3. With pullThreshold 120, a travel of 359 px
                    // (119 damped) stays in or returns to PULL, and 360 px (120) reaches RELEASE.
                    if ((tempY - startY) / 3 < pullThreshold && headerOffsetY >= 0 && tempY - startY > 0) {
                        state = STATE_PULL;
                        updateHeaderState();
                    } else if (tempY - startY <= 0) {
                        state = STATE_IDLE;
                        updateHeaderState();
                    }
                }
                if (state == STATE_PULL) {
                    // Keeps the list pinned at its first row so the drag reveals the header
                    // instead of scrolling content.
                    setSelection(0);
                    if ((tempY - startY) / 3 >= pullThreshold && headerOffsetY >= 0) {
                        state = STATE_RELEASE;
                        releaseFlag = true;
                        updateHeaderState();
                    } else if (tempY - startY <= 0) {
                        state = STATE_IDLE;
                        updateHeaderState();
                    }
                }
                if (state == STATE_IDLE) {
                    if (tempY - startY > 0 && headerOffsetY >= 0) {
                        state = STATE_PULL;
                        updateHeaderState();
                        // Re-anchoring here measures the pull from where it actually began, so the
                        // header starts moving from its resting padding.
                        startY = tempY;
                    }
                }
                if (state == STATE_PULL) {
                    // Adds the damped travel to the resting padding: resting -200 with 150 px of
                    // travel gives -150. The RELEASE line below computes the same value.
                    headerView.setPadding(0, -(headerHeight - titleHeight - headerOffset - footerOffset) + (tempY - startY) / 3, 0, 0);
                }
                if (state == STATE_RELEASE) {
                    headerView.setPadding(0, (tempY - startY) / 3 - (headerHeight - titleHeight - headerOffset - footerOffset), 0, 0);
                }
                break;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isRecording = false;
            releaseFlag = false;
        }
        // The list's own handling always runs, so scrolling and item clicks keep working alongside
        // the header drag.
        return super.onTouchEvent(event);
    }

    /**
     * Updates only the header's views; PULL and RELEASE leave padding to the move handler, and any
     * other state changes nothing.
     */
    private void updateHeaderState() {
        switch (state) {
        case STATE_RELEASE:
            progressBar.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            lastUpdatedView.setVisibility(View.VISIBLE);
            tipsView.setText("松开刷新");
            break;
        case STATE_PULL:
            progressBar.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            lastUpdatedView.setVisibility(View.VISIBLE);
            if (releaseFlag) {
                releaseFlag = false;
                tipsView.setText("下拉刷新");
            } else {
                tipsView.setText("下拉刷新");
            }
            break;
        case STATE_REFRESHING:
            // Opens the header pullThreshold pixels beyond its resting padding: resting -200 with
            // threshold 120 gives -80.
            headerView.setPadding(0, -(headerHeight - (pullThreshold + titleHeight) - headerOffset - footerOffset), 0, 0);
            progressBar.setVisibility(View.VISIBLE);
            tipsView.setText("正在刷新...");
            lastUpdatedView.setVisibility(View.VISIBLE);
            break;
        case STATE_IDLE:
            headerView.setPadding(0, -(headerHeight - titleHeight - headerOffset - footerOffset), 0, 0);
            progressBar.setVisibility(View.GONE);
            tipsView.setText("下拉刷新");
            tipsView.setVisibility(View.INVISIBLE);
            lastUpdatedView.setVisibility(View.INVISIBLE);
            break;
        }
    }

    /**
     * 测量view的尺寸
     */
    private void measureView(View view) {
        // Views without layout params are measured as fill-width, wrap-height.
        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // With zero padding and a zero parent spec, only an exact width in the params gives a
        // fixed width; a positive height is measured exactly, while wrap or fill height is
        // measured unspecified and yields the content's natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 设置onRefreshListener接口函数
     * 
     * @param listener
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        // Also marks the list as at the top so drags work before any scroll event; initHeader
        // resets this flag, so calling setHeaderView afterwards undoes it until onScroll runs.
        this.refreshListener = listener;
        isAtTop = true;
    }

    /**
     * 刷新完毕
     */
    public void onRefreshComplete() {
        // Called by the owner when its refresh finishes; stamps the time, shows it, and closes the
        // header back to resting padding.
        state = STATE_IDLE;
        lastUpdateTime = System.currentTimeMillis();
        lastUpdatedView.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));
        updateHeaderState();
    }

    private void triggerRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the header added in initHeader.
        if (firstVisibleItem == 0) {
            isAtTop = true;
        } else {
            isAtTop = false;

        }
        int[] pos = new int[2];
        headerView.getLocationOnScreen(pos);
        // listScreenY stays as passed to setHeaderView.
        headerOffsetY = pos[1] - listScreenY;
        if (scrollCallback != null) {
            scrollCallback.onScroll2(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * Overload for BaseAdapter; needs the header set first because it writes to lastUpdatedView.
     * The label shows the previously stored time, and the current time is then stored for the next
     * display.
     */
    public void setAdapter(BaseAdapter adapter) {
        lastUpdatedView.setText("上次更新:" + CommonUtils.formatRecentTime(lastUpdateTime));
        lastUpdateTime = System.currentTimeMillis();
        super.setAdapter(adapter);
    }

    /**
     * 定义下拉刷新接口
     * 
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Call before setAdapter: it adds the header view, and the adapter setter uses the header's
     * text view.
     */
    public void setHeaderView(View headerView, int headerOffset, int listScreenY) {
        this.headerView = headerView;
        this.headerOffset = headerOffset;
        this.listScreenY = listScreenY;

        initHeader();
    }

    public void setTitleHeight(View titleView) {
        // initHeader applies titleHeight to the first padding and to pullThreshold, which is not
        // recomputed, so call this before setHeaderView; later padding updates read titleHeight
        // afresh.
        measureView(titleView);
        // 标题栏的高度
        titleHeight = titleView.getMeasuredHeight();
    }

    public interface OnScrollCallBack {
        public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Lets outside code observe scrolls, since this view occupies its own OnScrollListener slot.
     */
    public void setOnScrollCallBack(OnScrollCallBack callback) {
        scrollCallback = callback;
    }
}
