/*
 * Shows login and registration error text in a custom toast layout, either at the default position
 * or centred. Each variant is built once on first use and cached in a static field. Later calls
 * only replace the text of label_error_message and show the same toast again.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.caltarel.meishi.R;

/**
 * 用于显示登录以及注册页面对应的Toast。
 *
 */
public class LoginErrorToast {
	static Toast toast;
	static Toast centeredToast;
	
	public static void showLoginError(Context context, String message) {
		View view;
		// Only the first call's context inflates the view; later calls ignore their context
		// argument.
		if(toast == null) {
			toast = new Toast(context);
			toast.setDuration(Toast.LENGTH_SHORT);
			view = View.inflate(context, R.layout.toast_login_register_error, null);
			toast.setView(view);
		} else {
			view = toast.getView();
		}
		TextView label_error_message = (TextView)view.findViewById(R.id.label_error_message);
		label_error_message.setText(message);
		toast.show();
	}
	
	public static void showCenteredLoginError(Context context, String message) {
		View view;
		if(centeredToast == null) {
			centeredToast = new Toast(context);
			centeredToast.setDuration(Toast.LENGTH_SHORT);
			centeredToast.setGravity(Gravity.CENTER, 0, 0);
			view = View.inflate(context, R.layout.toast_login_register_error, null);
			centeredToast.setView(view);
		} else {
			view = centeredToast.getView();
		}
		TextView label_error_message = (TextView)view.findViewById(R.id.label_error_message);
		label_error_message.setText(message);
		centeredToast.show();
	}
}
