/*
 * Adds a floating pair of buttons over a ListView: one opens UserTrackActivity, and one jumps the
 * list back to its first row. attachToListView installs a ScrollListener that calls show() on
 * onScrollUp and hide() on onScrollDown, while still forwarding every scroll callback to the
 * caller's own listener. Both paths go through updateVisibility, which fades both buttons together
 * and sets their clickability. The historyVisible flag is shared state: it blocks repeat show or
 * hide calls and makes the click listener ignore taps while the buttons are hidden.
 */
package com.caltarel.meishi.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.caltarel.meishi.R;
import com.caltarel.meishi.analytics.StatisticsHelper;
import com.caltarel.meishi.ui.UserTrackActivity;
import com.caltarel.meishi.util.DensityUtils;

/**
 * Its constructors all run init, so both buttons and their click listener exist before any other
 * method is called.
 */
public class TrackTopGroupView extends FrameLayout {
    /**
     * Length in milliseconds of each button's fade in updateVisibility.
     */
    private static final int ANIMATION_DURATION = 400;
    private Button historyButton, backTopButton;
    private Interpolator interpolator;
    /**
     * Starts true because the buttons are inflated fully visible. Only updateVisibility changes
     * it.
     */
    private boolean historyVisible = true;
    private ListView listView;
    /**
     * Passed as the second argument to StatisticsHelper.logEvent on each click. setUmengEvent can
     * replace it.
     */
    private String umengEvent = "TrackTopGroupView";

    /**
     * Changes only the history button's VISIBLE or GONE state. It leaves historyVisible and the
     * back-top button alone, so a later show() still fades this button's alpha even when it is
     * GONE.
     */
    public void setHistoryVisiable(boolean isVisiable){
        if (historyButton != null){
            historyButton.setVisibility(isVisiable? VISIBLE : GONE);
        }
    }
    /**
     * One listener serves both buttons and tells them apart by view id. Both branches do nothing
     * while historyVisible is false, that is, after hide() has faded the buttons out.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_history) {
                if (historyVisible){
                    Context context = v.getContext();
                    StatisticsHelper.logEvent(context, umengEvent,"zuji_click");
                    context.startActivity(new Intent(context, UserTrackActivity.class));
                }
            } else if (v.getId() == R.id.iv_back_top) {
                if (historyVisible){
                    StatisticsHelper.logEvent(v.getContext(), umengEvent,"backtop_click");
                    // listView stays null until attachToListView runs, so before that the tap only
                    // logs the event. setSelection(0) jumps to the first row without smooth
                    // scrolling.
                    if (listView != null)
                        listView.setSelection(0);
                }
            }
        }
    };

    public void setUmengEvent(String umengEvent){
        this.umengEvent = umengEvent;
    }

    public TrackTopGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackTopGroupView(Context context) {
        super(context);
        init(context);
    }

    public TrackTopGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The casts to Button assume the list_floating_buttons layout has both ids as Buttons.
     * Otherwise init throws while the view is being built.
     */
    private void init(Context context) {
        interpolator = new AnticipateOvershootInterpolator(2);
        View root = View.inflate(context, R.layout.list_floating_buttons, this);
        historyButton = (Button) root.findViewById(R.id.iv_history);
        backTopButton = (Button) root.findViewById(R.id.iv_back_top);
        historyButton.setOnClickListener(clickListener);
        backTopButton.setOnClickListener(clickListener);
    }

    /**
     * Keeps touch handling in step with the fade, so buttons that are fading to alpha 0 stop
     * taking clicks at once.
     */
    private void setEvent(boolean isEvent){
        if (isEvent){
            backTopButton.setClickable(true);
            historyButton.setClickable(true);
        }else{
            backTopButton.setClickable(false);
            historyButton.setClickable(false);
        }
    }

    /**
     * This replaces any scroll listener already set on the list. The caller's listener is wrapped,
     * so it still gets every callback. Setting another listener on the list afterwards would
     * remove the show and hide behavior.
     */
    public void attachToListView(ListView listView,
            AbsListView.OnScrollListener listener) {
        this.listView = listView;
        ScrollListener scrollListener = new ScrollListener();
        scrollListener.setListView(listView);
        scrollListener.setWrappedListener(listener);
        // The threshold is DensityUtils.dpToPx(context, 20), computed with the list's own context.
        scrollListener.setScrollThreshold(DensityUtils.dpToPx(listView.getContext(), 20));
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * Hides the top group view.
     */
    public void hide() {
        updateVisibility(false, true, false);
    }

    /**
     * Shows the top group view.
     */
    public void show() {
        updateVisibility(true, true, false);
    }

    /**
     * The force flag skips both the unchanged-state check and the wait for layout. Only the
     * deferred pre-draw callback passes true.
     */
    private void updateVisibility(final boolean visiable,
            boolean animate, boolean force) {
        // historyVisible is updated before any deferral. Calls with the same value that arrive
        // while a deferred update is pending therefore do nothing.
        if (historyVisible != visiable || force) {
            historyVisible = visiable;
            // A height of 0 means the view has not been laid out yet, so the update waits for the
            // next pre-draw. If the observer is no longer alive, the code falls through and
            // applies the change right away.
            if (getHeight() == 0 && !force) {
                ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            // force must be true here: historyVisible already equals visiable, so
                            // a normal call would be skipped.
                            updateVisibility(visiable, animate, true);
                            // Returning true lets the current frame go on drawing.
                            return true;
                        }
                    });
                    return;
                }
            }
            float finalValue = visiable ? 1 : 0;
            if (animate) {
                if (visiable) {
                    // Resetting alpha to the start value makes each animation run the full 0 to 1
                    // (or 1 to 0) range, even if an earlier fade was cut off partway.
                    ViewHelper.setAlpha(historyButton, 0);
                    ViewHelper.setAlpha(backTopButton, 0);
                } else {
                    ViewHelper.setAlpha(historyButton, 1);
                    ViewHelper.setAlpha(backTopButton, 1);
                }
                // The AnticipateOvershootInterpolator with tension 2 makes the alpha first move
                // away from its target, then pass it, then settle.
                ViewPropertyAnimator.animate(historyButton).setInterpolator(interpolator).setDuration(ANIMATION_DURATION)
                        .alpha(finalValue);
                ViewPropertyAnimator.animate(backTopButton).setInterpolator(interpolator).setDuration(ANIMATION_DURATION)
                .alpha(finalValue);
            } else {
                ViewHelper.setAlpha(historyButton, finalValue);
                ViewHelper.setAlpha(backTopButton, finalValue);
            }
            setEvent(visiable);
        }
    }

    /**
     * Returns the bottom margin when the layout params are MarginLayoutParams. Otherwise it
     * returns 0, which includes null params before the view is attached.
     */
    private int getMarginBottom() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int p;
        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginParams = (MarginLayoutParams) layoutParams;
            p = marginParams.bottomMargin;
        } else
            return 0;
        return p;
    }

    private boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Maps the base class's onScrollUp and onScrollDown hooks to show() and hide().
     */
    private class ScrollListener extends PageScrollListener {

        private AbsListView.OnScrollListener wrappedListener;

        public void setWrappedListener(
                AbsListView.OnScrollListener listener) {
            wrappedListener = listener;
        }

        @Override
        public void onScrollUp() {
            show();
        }

        @Override
        public void onScrollDown() {
            hide();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            // The caller's listener is called before the base class handles the same event.
            if (wrappedListener != null) {
                wrappedListener.onScroll(view, firstVisibleItem, visibleItemCount,
                        totalItemCount);
            }
            super.onScroll(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (wrappedListener != null) {
                wrappedListener.onScrollStateChanged(view, scrollState);
            }
            super.onScrollStateChanged(view, scrollState);
        }
    }
}
