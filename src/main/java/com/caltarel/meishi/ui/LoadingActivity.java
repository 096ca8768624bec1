/*
 * Shows a loading dialog as soon as the activity is created. The dialog is hidden when a broadcast
 * with the loading.out action arrives, or when dismissLoading is called, for example through the
 * static instance. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.caltarel.meishi.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.caltarel.meishi.R;
import com.caltarel.meishi.view.LoadingDialog;

public class LoadingActivity extends Activity{
	public static LoadingActivity instance;
	
	LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Points at the most recently created instance, through which other code can reach
		// dismissLoading.
		instance = this;

		loadingDialog = new LoadingDialog(this, R.style.mydialog);
		loadingDialog.show();
		
		registerDismissReceiver();
	}
	
	public void dismissLoading() {
		loadingDialog.dismiss();
	}
	
	BroadcastReceiver dismissReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadingDialog.dismiss();
			overridePendingTransition(R.anim.my_alpha_in, R.anim.my_alpha_out);
		}
	};
	
	public void registerDismissReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.caltarel.meishi.action.loading.out");
        registerReceiver(dismissReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(dismissReceiver);
		super.onDestroy();
	}

}
