/*
 * Toast helpers whose overloads choose short or long duration, text or a string resource, and an
 * explicit Context or the application instance. All of them end in showToast, which builds a new
 * centred toast with the toast_layout view on every call. showToastWithBackground and
 * showToastOnUiThread are separate entry points, for a background-only toast and for calls from
 * off the main thread.
 */
package com.caltarel.meishi.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;
import com.caltarel.meishi.UILApplication;

public class ToastUtils {

    /**
     * Variants without a Context pass UILApplication.getInstance() as the context, so no Activity
     * is needed.
     */
    public static void showShortRes(int textResId) {
        showToastRes(UILApplication.getInstance(),Toast.LENGTH_SHORT, textResId);
    }
    public static void showShortText(String text) {
        showToast(UILApplication.getInstance(),Toast.LENGTH_SHORT, text);
    }
    public static void showShortRes(Context context,int textResId) {
        showToastRes(context,Toast.LENGTH_SHORT, textResId);
    }

    public static void showShortText(Context context,String text) {
        showToast(context,Toast.LENGTH_SHORT, text);
        
    }

    public static void showLongRes(Context context,int textResId) {
        showToastRes(context,Toast.LENGTH_LONG, textResId);
    }
    public static void showLongRes(int textResId) {
        showToastRes(UILApplication.getInstance(),Toast.LENGTH_LONG, textResId);
    }

    public static void showLongText(Context context,String text) {
        showToast(context,Toast.LENGTH_LONG, text);
    }

    public static void showLongText(String text) {
        showToast(UILApplication.getInstance(),Toast.LENGTH_LONG, text);
    }
    public static void showToastRes(Context context, int duration, int textResId) {
        showToast(context, duration, context.getString(textResId));
    }

    public static Toast showToastWithBackground(Context context, int backgroundResId) {
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        View layout = toast.getView();
        // When getView returns null the background is skipped, but the empty toast is still shown
        // and returned.
        if (layout != null)
            layout.setBackgroundResource(backgroundResId);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        return toast;
    }


    public static void showToast(Context context, int duration, String text) {
        // makeText only supplies the duration and a toast object. Its default view is replaced by
        // the inflated layout, whose toast_name TextView carries the text.
        Toast toast = Toast.makeText(context, text, duration);
        View toastRoot = RelativeLayout.inflate(context, R.layout.toast_layout, null);
        TextView nameTxt = (TextView) toastRoot.findViewById(R.id.toast_name);
        toast.setView(toastRoot);
        nameTxt.setText(text);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

    }

    public static void showToastOnUiThread(final Activity activity, final String text){
        if(activity != null){
            // A null activity does nothing. runOnUiThread runs the toast at once when already on
            // the UI thread, and posts it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortText(activity, text);
                }
            });
        }
    }
}
