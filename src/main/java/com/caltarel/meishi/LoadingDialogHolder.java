/*
 * Wraps one LoadingDialog, created for the given activity with the mydialog style, and forwards
 * show and dismiss to that same instance.
 */
package com.caltarel.meishi;

import android.app.Activity;

import com.caltarel.meishi.view.LoadingDialog;

public class LoadingDialogHolder {
	private int index;
	LoadingDialog dialog;
	private int count;
	private Activity activity;
	
	public LoadingDialogHolder(Activity activity){
		this.activity=activity;
		dialog = new LoadingDialog(activity,R.style.mydialog);
	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	
}
