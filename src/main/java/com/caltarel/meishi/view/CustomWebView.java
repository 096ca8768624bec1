/*
 * A WebView that keeps pinch zoom but hides the on-screen zoom buttons. On Honeycomb and later it
 * does this through the settings API. On older versions it gets the zoom controller by reflection
 * and hides it again after every touch. destroy detaches and hides the view before the platform
 * destroy. resume and pause call the WebView lifecycle methods directly on newer versions and by
 * reflection on older ones.
 */
package com.caltarel.meishi.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

public class CustomWebView extends WebView {
    private ZoomButtonsController zoomController = null;

    public CustomWebView(Context context) {
        super(context);
        initZoomControls();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initZoomControls();
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initZoomControls();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initZoomControls() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getSettings().setBuiltInZoomControls(true);
            // Hide the zoom controls
            getSettings().setDisplayZoomControls(false);
        } else {
            getControlls();
            if (zoomController != null)
                zoomController.setVisible(false);
        }
    }

    private void getControlls() {
        try {
            // If reflection fails, the error is only logged and zoomController stays null, which
            // the null checks elsewhere allow.
            zoomController = (ZoomButtonsController) Class.forName("android.webkit.WebView")
                    .getMethod("getZoomButtonsController").invoke(this, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs first and the controller is hidden afterwards; the event is always
        // reported as handled.
        super.onTouchEvent(event);
        if (zoomController != null)
            zoomController.setVisible(false);
        return true;
    }

    @Override
    public void destroy() {
        try {
            initZoomControls();

            // Removes the view from its parent and clears its children before the platform
            // destroy. Any exception is logged, so super.destroy still runs.
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }

            setVisibility(GONE);
            removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.destroy();
    }

    public void resume() {
        // onResume and onPause are public only from Honeycomb on, so older versions reach them by
        // reflection; failures are logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onResume();
        } else {
            try {
                Class.forName("android.webkit.WebView").getMethod("onResume").invoke(this,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.onPause();
        } else {
            try {
                Class.forName("android.webkit.WebView").getMethod("onPause").invoke(this,
                        (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
